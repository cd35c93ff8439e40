/*
 * Describes one drawable instance: a Model3D with an optional texture, a 16-float model matrix, an
 * RGBA color, an animation frame range with progress, and optional bounds. The secondary
 * constructor allocates the matrix and fills it through applyTransform, which rebuilds it from
 * identity on every call. Extra per-node data lives in a PropertyKey map that is created only on
 * the first write. RenderNode is another name for the same class.
 */
package app.game

import android.opengl.Matrix
import app.game.GeometryConstants.white
import java.util.ArrayList
import java.util.HashMap

open class SceneNode(var model: Model3D, @JvmField var texture: GlTexture?, val modelMatrix: FloatArray) {
    var startFrame = 0
    var endFrame = 0
    var progress = 0f
    @JvmField
    var speed = 0f
    @JvmField
    var minBounds: Vector3? = null
    var maxBounds: Vector3? = null
    @JvmField
    var color: FloatArray = white.copyOf(4)
    private var properties: HashMap<PropertyKey, Any?>? = null


    fun setColor(color: FloatArray) {
        this.color = color
    }

    /**
     * Returns null both for an unset key and when no property has ever been set.
     */
    fun getProperty(propertyKey: PropertyKey): Any? {
        val hashMap = properties
        return hashMap?.get(propertyKey)
    }

    fun setProperty(propertyKey: PropertyKey, value: Any?) {
        if (properties == null) {
            properties = HashMap()
        }
        properties!!.put(propertyKey, value)
    }

    /**
     * X rotation is fixed at 0, so this constructor offers only rotation about Z.
     */
    constructor(model: Model3D, texture: GlTexture?, xOffset: Float, yOffset: Float, zOffset: Float, scaleX: Float, scaleY: Float, scaleZ: Float, zRotation: Float) : this(model, texture, FloatArray(16)) {
        applyTransform(xOffset, yOffset, zOffset, scaleX, scaleY, scaleZ, 0.0f, zRotation)
    }

    fun applyTransform(x: Float, y: Float, z: Float, scaleX: Float, scaleY: Float, scaleZ: Float, rotationX: Float, rotationZ: Float) {

        // Matrix post-multiplies, so a vertex is scaled first, then rotated about X, then about Z
        // (angles in degrees), then translated.
        Matrix.setIdentityM(modelMatrix, 0)
        Matrix.translateM(modelMatrix, 0, x, y, z)
        if (rotationZ != 0.0f) {
            Matrix.rotateM(modelMatrix, 0, rotationZ, 0.0f, 0.0f, 1.0f)
        }
        if (rotationX != 0.0f) {
            Matrix.rotateM(modelMatrix, 0, rotationX, 1.0f, 0.0f, 0.0f)
        }
        // Skipping the call when all factors are 1 gives the same matrix with less work.
        if (scaleX != 1.0f || scaleY != 1.0f || scaleZ != 1.0f) {
            Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, scaleZ)
        }
    }

    private var cachedString: String? = null
    override fun toString(): String {
        // Built anew each call: frames, progress and color change after the first one.
        val modelInfo = StringBuilder(model.name).append(", ").append(this.model.path).toString()
        this.cachedString = "Node:\n" +
                "frame0=" + this.startFrame
                .toString() + "\n" +
                "frame1=" + this.endFrame.toString() + "\n" +
                "progressFrom_0_to_1=" + this.progress.toString() + "\n" +
                "model3D_0=" + modelInfo + "\n" +
                "texture=" + this.texture.toString() + "\n" +
                "color=" + color[0].toString() + "," + color[1].toString() + "," + color[2].toString() + "," + color[3].toString()
        return this.cachedString!!

    }

    var children: ArrayList<FloatArray>? = null
}

typealias RenderNode = SceneNode
