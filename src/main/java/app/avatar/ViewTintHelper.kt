/*
 * Serves three separate roles chosen by constructor, keeping each role's state in the same untyped
 * fields and casting them back inside each method, so a method works only on an instance built for
 * its role. Built on a View, loadAttributes and the setters record TintState values that applyTint
 * merges onto the background drawable. Built on a Wt, enqueueFrame copies incoming Ho buffers into
 * pooled copies grouped by timestamp in a priority queue, and trimQueue passes head groups to the
 * view's j and recycles them. Built on a GameRenderer, it sets up three ViewProjection cameras
 * read through the projection getters.
 */
package app.avatar

import tint.TintState
import compat.ViewTintCompat
import app.core.ResourceHelper
import app.game.ColoredTexturedShader
import app.game.GameRenderer
import app.game.ViewProjection
import res.Styleable
import drawable.ModeConverter
import drawable.TintResolver
import com.google.android.gms.internal.ads.Ho
import com.google.android.gms.internal.ads.Pf
import com.google.android.gms.internal.ads.Wt
import com.google.android.gms.internal.ads.tu
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import java.util.ArrayDeque
import java.util.PriorityQueue

typealias PreviewCameras = ViewTintHelper

class ViewTintHelper {
    val view: Any
    /**
     * Holds the tint resource id in the View role. In the Wt role it is the queue limit: -1 means
     * no limit and 0 bypasses the queue. In the GameRenderer role it is 256/detailLevel, so
     * detailLevel 2 gives 128.
     */
    var tintResId: Int = -1
    /**
     * Holds a TintResolver (View role), the pool of spare Ho copies (Wt role) or a
     * ColoredTexturedShader (GameRenderer role).
     */
    val tintResolver: Any
    /**
     * In the View role these three hold TintState or null, with pendingTint used as scratch by
     * applyTint. In the Wt role they are the spare-group pool, the priority queue of groups and
     * the most recently opened group.
     */
    var backgroundTint: Any? = null
    var supportBackgroundTint: Any? = null
    var pendingTint: Any? = null
    // With GameRenderer the views look at heights 0.6, 0.7 and 0.3 on the figure: decorations,
    // hair and dress.
    val decorProjection get() = backgroundTint
    val hairProjection get() = supportBackgroundTint
    val dressProjection get() = pendingTint

    constructor(view: Wt) {
        this.view = view
        this.tintResolver = ArrayDeque<Any>()
        this.backgroundTint = ArrayDeque<Any>()
        this.supportBackgroundTint = PriorityQueue<Any>()
        tintResId = -1
    }

    constructor(view: View) {
        this.view = view
        this.tintResolver = TintResolver.create()
        tintResId = -1
    }

    /**
     * All three cameras share one position, zoom 20 and scale 1, and differ only in z rotation and
     * pivotY; both dirty flags are raised before each update.
     */
    constructor(myRenderer: GameRenderer) {
        this.view = myRenderer
        this.tintResId = 256/myRenderer.app.detailLevel
        this.tintResolver = ColoredTexturedShader(myRenderer)
        val eye = ViewProjection()
        val decorView = ViewProjection()
        val hairView = ViewProjection()
        val dressView = ViewProjection()
        backgroundTint = decorView
        supportBackgroundTint = hairView
        pendingTint = dressView
        eye.transform.apply {
            position.setVector(0f, -5f, 2f)
            rotation.setVector(0f, 0f, 0.3f)
        }
        eye.camera.apply {
            zoom = 20f
            scale = 1f
        }
        eye.update()
        decorView.transform.apply {
            position.setVector(0f, -5f, 2f)
            rotation.setVector(0f, 0f, 0.6f)
        }
        decorView.camera.apply {
            zoom = 20f
            scale = 1f
            pivotY = 0.2f
            dirty = true
            viewProjection.dirty = true
        }
        decorView.update()
        hairView.transform.apply {
            position.setVector(0f, -5f, 2f)
            rotation.setVector(0f, 0f, 0.7f)
        }
        hairView.camera.apply {
            zoom = 20f
            scale = 1f
            pivotY = 0.15f
            dirty = true
            viewProjection.dirty = true
        }
        hairView.update()
        dressView.transform.apply {
            position.setVector(0f, -5f, 2f)
            rotation.setVector(0f, 0f, 0.3f)
        }
        dressView.camera.apply {
            zoom = 20f
            scale = 1f
            pivotY = 0.5f
            dirty = true
            viewProjection.dirty = true
        }
        dressView.update()
    }

    /**
     * When backgroundTint is set, a tint or mode stored on the view itself wins. Otherwise the
     * support state is used, and only then the plain background tint. The scratch state is reset
     * on every call so earlier values never carry over, and nothing happens while the view has no
     * background.
     */
    fun applyTint() {
        val host = view as View
        val background = host.background ?: return
        if (backgroundTint != null) {
            if (pendingTint == null) {
                pendingTint = TintState()
            }
            val state = pendingTint as TintState
            state.tintList = null
            state.hasTint = false
            state.tintMode = null
            state.hasMode = false

            val fieldTint: ColorStateList? = ViewTintCompat.getTintField(host)
            if (fieldTint != null) {
                state.hasTint = true
                state.tintList = fieldTint
            }
            val mode = ViewTintCompat.getTintModeField(host)
            if (mode != null) {
                state.hasMode = true
                state.tintMode = mode
            }
            if (state.hasTint || state.hasMode) {
                TintResolver.applyTintToDrawable(background, state, host.drawableState)
                return
            }
        }
        val supportTint = supportBackgroundTint as TintState?
        if (supportTint != null) {
            TintResolver.applyTintToDrawable(background, supportTint, host.drawableState)
            return
        }
        val baseTint = backgroundTint as TintState?
        if (baseTint != null) {
            TintResolver.applyTintToDrawable(background, baseTint, host.drawableState)
        }
    }

    fun loadAttributes(attrs: AttributeSet, defStyleAttr: Int) {
        val host = view as View
        // Index 0 is a tint resource resolved through the resolver, index 1 a colour list written
        // onto the view, and index 2 a mode int converted with null as fallback. The finally block
        // recycles the array even when a read throws.
        val wrapper = ResourceHelper.fromAttributes(host.context, attrs, Styleable.viewBackground, defStyleAttr)
        val attr = wrapper.primary as TypedArray
        try {
            if (attr.hasValue(0)) {
                tintResId = attr.getResourceId(0, -1)
                val tintList = (tintResolver as TintResolver).resolveTint(host.context, tintResId)
                if (tintList != null) {
                    setBackgroundTintList(tintList)
                }
            }
            if (attr.hasValue(1)) {
                val colors = wrapper.getColorStateList(1)
                ViewTintCompat.setTintField(host, colors)
            }
            if (attr.hasValue(2)) {
                val modeId = attr.getInt(2, -1)
                val mode = ModeConverter.toMode(modeId, null)
                ViewTintCompat.setTintModeField(host, mode)
            }
        } finally {
            wrapper.recycleArray()
        }
    }

    /**
     * A missing resolver or an unresolved id yields null, which clears backgroundTint.
     */
    fun setTintResource(resId: Int) {
        tintResId = resId
        val tint = (tintResolver as TintResolver?)?.resolveTint((view as View).context, resId)
        setBackgroundTintList(tint)
        applyTint()
    }

    /**
     * A null list drops the whole state, whereas the support setter keeps its state and stores
     * null with hasTint still true.
     */
    fun setBackgroundTintList(tint: ColorStateList?) {
        if (tint != null) {
            if (backgroundTint == null) {
                backgroundTint = TintState()
            }
            val state = backgroundTint as TintState
            state.tintList = tint
            state.hasTint = true
        } else {
            backgroundTint = null
        }
        applyTint()
    }

    fun setSupportBackgroundTintList(tint: ColorStateList?) {
        if (supportBackgroundTint == null) {
            supportBackgroundTint = TintState()
        }
        val state = supportBackgroundTint as TintState
        state.tintList = tint
        state.hasTint = true
        applyTint()
    }

    /**
     * The mode goes into the same support state as setSupportBackgroundTintList, so a support list
     * and this mode are applied together.
     */
    fun setBackgroundTintMode(mode: PorterDuff.Mode) {
        if (supportBackgroundTint == null) {
            supportBackgroundTint = TintState()
        }
        val state = supportBackgroundTint as TintState
        state.tintMode = mode
        state.hasMode = true
        applyTint()
    }

    /**
     * The buffer goes straight to the view's j, uncopied, when the limit is 0. It does the same
     * when the queue is at its limit and timeUs is below the head group's time.
     */
    fun enqueueFrame(timeUs: Long, srcBuffer: Ho) {
        val queue = supportBackgroundTint as PriorityQueue<tu>
        if (tintResId == 0) {
            val fallback = view as Wt
            fallback.j(timeUs, srcBuffer)
            return
        }
        if (tintResId != -1 && queue.size >= tintResId) {
            val head = queue.peek()
            if (timeUs < head.b) {
                val fallback = view as Wt
                fallback.j(timeUs, srcBuffer)
                return
            }
        }
        val pool = tintResolver as ArrayDeque<Ho>
        val buffer = if (pool.isEmpty()) {
            Ho()
        } else {
            pool.pop()
        }
        // Copies the elements of srcBuffer.a starting at srcBuffer.b into a pooled or new Ho, so
        // the caller's buffer is not kept.
        buffer.g(srcBuffer.s())
        System.arraycopy(srcBuffer.a, srcBuffer.b, buffer.a, 0, buffer.s())
        // A buffer with the same timeUs as the last opened group joins that group, so one group
        // collects every buffer for a timestamp.
        var group = pendingTint as tu?
        if (group != null && timeUs == group.b) {
            group.a.add(buffer)
            return
        }
        val groupPool = backgroundTint as ArrayDeque<tu>
        group = if (groupPool.isEmpty()) {
            tu()
        } else {
            groupPool.pop()
        }
        // A recycled group arrives with an empty list because trimQueue clears the list before
        // pooling the group; Pf.L receives that emptiness check.
        val validTime = timeUs != -9223372036854775807L
        Pf.B(validTime)
        val buffers = group.a
        Pf.L(buffers.isEmpty())
        group.b = timeUs
        buffers.add(buffer)
        queue.add(group)
        pendingTint = group
        // With limit 3, adding a fourth group makes trimQueue flush one head group.
        if (tintResId != -1) {
            trimQueue(tintResId)
        }
    }

    /**
     * Polls head groups until at most targetQueueSize remain, passing each buffer with its group's
     * time to the view's j before pooling the buffer and the emptied group. pendingTint is cleared
     * when it matches the flushed time, so a later buffer with that time opens a fresh group.
     */
    fun trimQueue(targetQueueSize: Int) {
        val queue = supportBackgroundTint as PriorityQueue<tu>
        while (queue.size > targetQueueSize) {
            val group = queue.poll()
            var i = 0
            val buffers = group.a
            while (i < buffers.size) {
                val fallback = view as Wt
                fallback.j(group.b, buffers[i])
                val pool = tintResolver as ArrayDeque<Ho>
                pool.push(buffers[i])
                i++
            }
            buffers.clear()
            val pending = pendingTint as tu?
            if (pending != null && pending.b == group.b) {
                pendingTint = null
            }
            val groupPool = backgroundTint as ArrayDeque<tu>
            groupPool.push(group)
        }
    }
}

/**
 * The styled attributes attrs of context for the attribute set (androidx TintTypedArray-style):
 * primary is the TypedArray, released by recycleArray.
 */
fun ResourceHelper.Companion.fromAttributes(context: Context, set: AttributeSet, attrs: IntArray, defStyleAttr: Int) =
    StyledAttributes(context.obtainStyledAttributes(set, attrs, defStyleAttr, 0))

/**
 * recycleArray must be called once, after the last read, because a recycled TypedArray must not be
 * used again.
 */
class StyledAttributes(val primary: TypedArray) {
    fun getColorStateList(index: Int): ColorStateList? = primary.getColorStateList(index)

    fun recycleArray() {
        primary.recycle()
    }
}
