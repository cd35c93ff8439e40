/*
 * Camera state whose combined matrix is cached in one array. The transform and the OrthoCamera
 * receive this object as owner, and viewProjectionMatrix rebuilds through updater only when this
 * object or either part is flagged dirty. Every call returns the same array, so callers see it
 * change after later rebuilds.
 */
package app.game

import app.game.dispatch.LambdaDispatcher

/**
 * One camera: the look-at transform, the projection, and their product in matrix, rebuilt on use
 * when any of the three is dirty.
 */
class ViewProjection {
    @JvmField val matrix = FloatArray(16)
    @JvmField var dirty = true
    @JvmField val transform = Transform3(this)
    @JvmField val camera = OrthoCamera(this)
    @JvmField val updater = LambdaDispatcher(9, this)

    fun update() {
        // All rebuilding is delegated to updater, which was built with this object.
        updater.invoke()
    }

    fun viewProjectionMatrix(): FloatArray {
        if (dirty || transform.dirty || camera.dirty) update()
        return matrix
    }

    fun matrix(): FloatArray = viewProjectionMatrix()
    fun getMatrix(): FloatArray = viewProjectionMatrix()
    val view: Transform3 get() = transform
    val eyeTransform: Transform3 get() = transform
    val projection: OrthoCamera get() = camera
    val orthoCamera: OrthoCamera get() = camera

    /** Marks every part dirty, so the next use rebuilds all three matrices. */
    fun resetState() {
        transform.dirty = true
        camera.dirty = true
        dirty = true
    }
}

typealias CameraView = Transform3
