package app.game

class Logger {
    companion object {
        @JvmStatic()
        fun info(msg : String) {
            // Printed with an empty tag, so the line starts with ":".
            print("", msg)
        }

        @JvmStatic()
        fun print(tag : String, msg : String) {
            System.out.println("$tag:$msg")
        }

        @JvmStatic()
        fun logThrowable(logger : Logger, e : Throwable) {
            e.printStackTrace()
        }

        @JvmStatic()
        fun debug(tag : String, msg : String) {}
    }
}
