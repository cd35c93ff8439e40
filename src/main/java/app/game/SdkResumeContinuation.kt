package app.game

import velravan.alexey.princess2.GameApplicationSDK16

class SdkResumeContinuation(
    val sdk: GameApplicationSDK16,
    completion: c2.d_2<Any?>?,
) : e2.c_2(completion) {

    var appSdk: GameApplicationSDK16? = null
    var stateRef: kotlin.jvm.internal.o_2<*>? = null
    var result: Any? = null
    var resultState = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Sets the sign bit of resultState, then re-enters loadAll with this continuation.
        resultState = resultState or Integer.MIN_VALUE
        return GameApplicationSDK16.loadAll(sdk, this)
    }
}
