/*
 * Makes a sprite that acts as one row of a vertical list owned by a ColorTarget group, laying
 * itself out from its index in the group's children. On construction it appends itself to the
 * group's children and to the screen's input listeners, so its place in that list fixes its row.
 * Dragging moves the shared group.weight offset and re-runs updateMatrices on every sibling.
 * Drawing and hit-testing only happen while the owning screen's current fragment is this group.
 */
package app.game

import android.graphics.PointF
import app.avatar.UnlockCheck
import app.function.Action
import app.scene.PaintScreen
import listeners.FloatsListener

class ListItemNode(
    screen: PaintScreen,
    texture: RenderTexture,
    index: Int,
    otherScreen: PaintScreen,
    @JvmField
    val group: ColorTarget
) : Sprite(screen, otherScreen.host.renderer), DragListener {
    val owner: PaintScreen = screen
    @JvmField var primaryAction: Action = PaintAction(this, index)
    @JvmField var secondaryAction: Action = ScoreToastAction(otherScreen, screen, this, index)
    var onSelect: Action = PaintAction(this)
    var hoverState: FloatsListener = ActionCallback(2, this, screen)
    @JvmField
    var unlockCheck: Action
    // The name DressUpScene gives the press listener.
    var label by this::hoverState
    val layers get() = nodes

    init {
       register()

        this.addFlippedTexture(texture, true)
        val children = this.group.children
        // Row order comes from this list: updateMatrices and the log line both read indexOf(this),
        // and onDrag's ref[0] relies on the list holding at least this node.
        children.add(this)
        Logger.info(this.group.label + " spended " + children.indexOf(this))
        screen.items.add(this)
        this.unlockCheck = UnlockCheck(this, index, 2)
    }

    override fun onDrag(dx: Float, dy: Float, point: PointF, time: Long) {
        if (!this.group.active && this.owner.currentFragment === this.group && this.containsPoint(point.x, point.y)) {
            this.group.weight = this.group.weight + dy
            var minWeight = -this.group.children.size.toFloat()
            val ref = this.group.children

            // With 4 rows of scaleY 0.5, minWeight is -4*0.5+1 = -1, so the clamps below keep
            // weight within [-1, 0].
            minWeight = minWeight * ref[0].scaleY + 1

            if (this.group.weight < minWeight) {
                this.group.weight = minWeight
            }
            if (this.group.weight > 0f) {
                this.group.weight = 0f
            }

            for (item in this.group.children) {
                item.updateMatrices()
            }
        }
    }

    override fun onInit() {
        onSelect.invoke()
    }

    override fun flushNodes() {
        // Draws only while the centre posY lies in [-scaleY/2, 1+scaleY/2]; with scaleY 0.5 that
        // is [-0.25, 1.25], so rows scrolled far out are skipped.
        if (this.owner.currentFragment == this.group && (!(this.posY < -(this.scaleY / 2f)) && !(this.posY > this.scaleY / 2f + 1))) {
            super.flushNodes()
        }
    }

    override var listener: FloatsListener
        get() = this.hoverState
        set(value) {
            this.hoverState = value
        }

    override fun updateMatrices() {
        this.scaleX = this.group.scale
        if (this.group.active) {
            // The active layout fits all rows into one unit: with 4 children scaleY is 0.25, and
            // the row at index 2 is centred at 0.125+0.5 = 0.625.
            this.scaleY = 1f / this.group.children.size.toFloat()
            this.posY = this.scaleY / 2f + this.group.children.indexOf(this).toFloat() * this.scaleY
        } else {
            this.scaleY = this.group.scale / this.group.owner.host.renderer.getScaleY()
            this.posY = this.scaleY * this.group.children.indexOf(this).toFloat() + this.scaleY / 2f + this.group.weight
        }
        // Right-aligns the row so its right edge sits at x = 1.
        this.posX = 1 - this.scaleX / 2f
        this.hoverState.invoke(false)
        super.updateMatrices()
    }

    /**
     * true once the option's score threshold is reached (unlockCheck is an UnlockCheck).
     */
    fun unlocked(): Boolean = unlockCheck.invoke() as Boolean

    override fun containsPoint(x: Float, y: Float): Boolean {
        if (this.owner.currentFragment == this.group) {
            return super.containsPoint(x, y)
        }
        return false
    }


}

// The screen's drag listeners, as ListItemNode names them.
private val PaintScreen.items get() = inputListeners
