/*
 * A Runnable that, when run, hands its layer, scene and visibility, together with the renderer's
 * application, to RenderUtils.loadModel.
 */
package app.game

import velravan.alexey.princess2.GameApplicationSDK16

class RenderTask(
    val layer: Int,
    val scene: Model3D,
    val visible: Boolean,
    val renderer: SceneContext
) : Runnable {

    override fun run() {

        val app: GameApplicationSDK16 = renderer.app

        RenderUtils.loadModel(
            layer,
            scene,
            visible,
            app,
            5
        )
    }
}
