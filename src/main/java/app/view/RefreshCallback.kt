/*
 * Packs one of three small jobs into a function object. invoke dispatches on id, casts first and
 * second to the types its branch needs, and returns Unit; any other id does nothing. Branch 1
 * rebuilds a camera's projection matrix and flags the view-projection. Branches 2 and 3 copy a
 * score into a label.
 */
package app.view

import android.opengl.Matrix
import app.game.NumberLabel
import app.game.OrthoCamera
import app.game.ProjectionType
import app.game.ViewProjection
import app.scene.MenuScreen
import app.scene.LevelScene

/**
 * Zero-argument callback chosen by id; the args must be of the types the branch casts to.
 */
class RefreshCallback(@JvmField val id: Int, @JvmField val first: Any?, @JvmField val second: Any?) : () -> Any? {

    override fun invoke(): Any? = when (id) {
        // Rebuilds the camera's projection: the half extents at the near plane are aspect and
        // scale times zoom, the far plane is viewSize.
        1 -> {
            val camera = first as OrthoCamera
            val owner = second as ViewProjection
            // Example: aspect 1.5, scale 1 and zoom 2 give half extents of 3 across and 2 up.
            val halfWidth = camera.aspect * camera.zoom
            val halfHeight = camera.scale * camera.zoom
            // Only Persp gives a frustum; every other projection type takes the orthographic
            // branch.
            if (camera.projection == ProjectionType.Persp) {
                Matrix.frustumM(camera.matrix, 0, -halfWidth, halfWidth, -halfHeight, halfHeight, camera.near, camera.viewSize)
            } else {
                Matrix.orthoM(camera.matrix, 0, -halfWidth, halfWidth, -halfHeight, halfHeight, camera.near, camera.viewSize)
            }
            // The camera's matrix is now current, while the owner is flagged because its combined
            // matrix was built from the old one.
            camera.dirty = false
            owner.dirty = true
            Unit
        }
        // Menu score label: the summed stored scores of all reached levels.
        2 -> {
            val label = first as NumberLabel
            val menu = second as MenuScreen
            // Read afresh each time the callback runs.
            label.value = menu.host.app.getLevelProgress().totalLevels
            Unit
        }
        // Level score label: the bonuses collected so far in the level being played.
        3 -> {
            val label = first as NumberLabel
            val level = second as LevelScene
            // Shows 0 while the level has no state.
            label.value = level.state?.collectedBonuses ?: 0
            Unit
        }
        else -> Unit
    }
}
