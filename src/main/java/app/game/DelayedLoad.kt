/*
 * Waits a random 100 to 599 ms, then reloads the model with one fewer retry remaining.
 */
package app.game

import android.content.Context
import kotlinx.coroutines.delay
import kotlin.random.Random

suspend fun delayedLoad(startIndex: Int, model: Model3D, backFaces: Boolean, context: Context, retries: Int) {
    delay(Random.nextInt(500) + 100L)

    RenderUtils.loadModel(
        startIndex,
        model,
        backFaces,
        context,
        retries - 1
    )
}
