/*
 * Supplies Gson with new objects, choosing the strategy by type. Type 1 calls the no-argument
 * Constructor held in target. Any other value allocates the Class held in target through
 * UnsafeAllocator, without running a constructor. Each failure is rethrown as a RuntimeException
 * that names the constructor or class.
 */
package app.scene

import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import com.google.gson.internal.reflect.ReflectionHelper
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException

/**
 * Tạo instance mới
 */
class InstanceFactory(val type: Int, val target: Any) : ObjectConstructor<Any> {
    override fun construct(): Any {
        when (type) {
            1 -> {
                // If target is not a Constructor, the cast throws here, outside the try, so none
                // of the handlers below wraps it.
                val constructor = target as Constructor<*>
                try {
                    return constructor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionHelper.constructorToString(
                            constructor
                        ) + "' with no args",
                        e
                    )
                } catch (e2: InvocationTargetException) {
                    // Passes on the cause, so the exception thrown inside the constructor itself
                    // is what gets reported.
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionHelper.constructorToString(
                            constructor
                        ) + "' with no args",
                        e2.cause
                    )
                } catch (e3: IllegalAccessException) {
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.13.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        e3
                    )
                }
            }
            else -> {
                // target must be a Class for any type other than 1, or this cast throws before the
                // allocation.
                val clazz = target as Class<*>
                try {
                    return UnsafeAllocator.INSTANCE.newInstance(clazz)
                } catch (e: Exception) {
                    throw RuntimeException(
                        "Unable to create instance of " + clazz +
                                ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                        e
                    )
                }
            }
        }
    }
}
