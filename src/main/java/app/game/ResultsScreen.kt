/*
 * Builds a results view in which every element's portrait and landscape bounds are fractions of
 * one frame, then animates those bounds from updateAll. A progress value rises by 0.5 per update,
 * and its integer part selects one stage at a time. The stages widen the two labels, count the
 * panel up to scale, grow and reveal the five cells, grow the level buttons and animate slots
 * while fading the backdrop. At 271 the backdrop alpha is restored and one button is tinted green.
 * Stages write bounds and call relayout, spawn particles into effects for draw to render, and
 * saveState sends the app back to homeScreen.
 */
package app.game

import app.core.ResourceHelper
import app.effect.ParticleEffect
import app.particle.ParticleCurve
import app.scene.SceneHost
import app.util.Interpolator
import kotlin.math.PI
import kotlin.math.sin

/**
 * Results screen that plays a fixed animation timeline over labels, a counter, five cells and two
 * level buttons.
 */
class ResultsScreen(gameScene: SceneAppConfig) : GameState2(gameScene) {
    /**
     * Read as a List of ToggleButton by group index in the 171..270 stage, so it must hold at
     * least as many entries as slots; init sets it empty.
     */
    var items: Any
    /**
     * Only its size is read: zero skips the slot stage, and otherwise it splits that stage's 100
     * progress units into equal groups.
     */
    var slots: Any
    var scale = 0
    var range = 0
    /**
     * Gates the particle burst at the end of the count; init sets it true before the timeline
     * starts.
     */
    var ready = false
    /**
     * Timeline position: it starts at 0, gains 0.5 per update, and is pushed forward to 161 or 271
     * when a stage has nothing to show.
     */
    var progress = 0.0f
    /**
     * When true, the right button grows in stage 151..160 and is the one tinted green at 271; when
     * false, that stage is skipped and the left button is tinted. It starts false and nothing in
     * this class sets it.
     */
    var altSlotActive = false
    val frameRoot: ToggleButton
    val leftLabel: ToggleButton
    val rightLabel: ToggleButton
    val counterPanel: ToggleButton
    val selectedTexture: GlTexture
    val dimTexture: GlTexture
    val cells: List<ToggleButton>
    val leftButton: LevelButtonControl
    val rightButton: LevelButtonControl
    val effects: ParticleEffect?
    val savedColors: List<FloatArray>?

    init {
        val context = gameScene.context
        // Every other element's bounds derive from this frame, so it is built first: x and y are
        // 0.5, with w 0.8 and h 0.5 in portrait, swapped in landscape.
        this.frameRoot = ToggleButton(this, context).apply {
            this.setFrame(gameScene.ramka0)
            portraitBounds = Button3DParams(0.5f, 0.5f, 0.8f, 0.5f)
            landscapeBounds = Button3DParams(0.5f, 0.5f, 0.5f, 0.8f)
        }
        // Placed 0.42 frame heights toward smaller y from the frame centre: portrait gives y = 0.5
        // - 0.21 = 0.29, width 0.4 and height 0.05. Stage 0..10 rewrites its width on every
        // update.
        this.leftLabel = ToggleButton(this, context).apply {
            val text = context.textures.textTexture(gameScene.androidContext.getString(2131492981))
            this.setTexture(text, true)
            portraitBounds = Button3DParams(
                frameRoot.portraitBounds!!.x,
                frameRoot.portraitBounds!!.y - frameRoot.portraitBounds!!.h * 0.42f,
                frameRoot.portraitBounds!!.w * 0.5f,
                frameRoot.portraitBounds!!.h * 0.1f,
            )
            landscapeBounds = Button3DParams(
                frameRoot.landscapeBounds!!.x,
                frameRoot.landscapeBounds!!.y - frameRoot.landscapeBounds!!.h * 0.42f,
                frameRoot.landscapeBounds!!.w * 0.5f,
                frameRoot.landscapeBounds!!.h * 0.1f,
            )
        }
        // Offset 0.15 frame widths and heights toward smaller x and y: portrait centre (0.38,
        // 0.425), size 0.48 by 0.1. Stage 11..20 rewrites its width.
        this.rightLabel = ToggleButton(this, context).apply {
            val text = context.textures.textTexture(gameScene.androidContext.getString(2131492907))
            this.setTexture(text, true)
            portraitBounds = Button3DParams(
                frameRoot.portraitBounds!!.x - frameRoot.portraitBounds!!.w * 0.15f,
                frameRoot.portraitBounds!!.y - frameRoot.portraitBounds!!.h * 0.15f,
                frameRoot.portraitBounds!!.w * 0.6f,
                frameRoot.portraitBounds!!.h * 0.2f,
            )
            landscapeBounds = Button3DParams(
                frameRoot.landscapeBounds!!.x - frameRoot.landscapeBounds!!.w * 0.15f,
                frameRoot.landscapeBounds!!.y - frameRoot.landscapeBounds!!.h * 0.15f,
                frameRoot.landscapeBounds!!.w * 0.6f,
                frameRoot.landscapeBounds!!.h * 0.2f,
            )
        }
        // Reads rightLabel's y, so it must be built after that label. It sits on the label's line
        // at x = 0.5 + 0.35 w, which is 0.78 in portrait.
        this.counterPanel = ToggleButton(this, context).apply {
            // Starts at 0; stage 21..100 replaces this texture with the running count on every
            // update.
            val text = context.textures.textTexture("0")
            this.setTexture(text, true)
            portraitBounds = Button3DParams(
                frameRoot.portraitBounds!!.x + frameRoot.portraitBounds!!.w * 0.35f,
                rightLabel.portraitBounds!!.y,
                frameRoot.portraitBounds!!.w * 0.25f,
                frameRoot.portraitBounds!!.h * 0.2f,
            )
            landscapeBounds = Button3DParams(
                frameRoot.landscapeBounds!!.x + frameRoot.landscapeBounds!!.w * 0.35f,
                rightLabel.landscapeBounds!!.y,
                frameRoot.landscapeBounds!!.w * 0.25f,
                frameRoot.landscapeBounds!!.h * 0.2f,
            )
        }
        // Textures for revealed and unrevealed cells, swapped per cell in stage 101..150.
        this.selectedTexture = context.textures.loadTexture(2131099850)
        this.dimTexture = context.textures.loadTexture(2131099851)
        // Five cells step 0.2 of the frame width apart from -0.4w to +0.4w about its centre. At
        // 0.2w each, they tile the frame's width.
        this.cells = (0..4).map {
            // Every cell starts with the selected texture at grey 0.5 and a height of 0.1 frame
            // heights, and keeps that until its own row of stage 101..150 begins.
            ToggleButton(this, context).apply {
                this.setTexture(this@ResultsScreen.selectedTexture, true)
                portraitBounds = Button3DParams(
                    frameRoot.portraitBounds!!.x - frameRoot.portraitBounds!!.w * 0.4f + frameRoot.portraitBounds!!.w * 0.2f * it,
                    frameRoot.portraitBounds!!.y + frameRoot.portraitBounds!!.h * 0.05f,
                    frameRoot.portraitBounds!!.w * 0.2f,
                    frameRoot.portraitBounds!!.h * 0.1f,
                )
                landscapeBounds = Button3DParams(
                    frameRoot.landscapeBounds!!.x - frameRoot.landscapeBounds!!.w * 0.4f + frameRoot.landscapeBounds!!.w * 0.2f * it,
                    frameRoot.landscapeBounds!!.y + frameRoot.landscapeBounds!!.h * 0.05f,
                    frameRoot.landscapeBounds!!.w * 0.2f,
                    frameRoot.landscapeBounds!!.h * 0.1f,
                )
                (this.nodes.first() as ColoredSprite).color[0] = 0.5f
                (this.nodes.first() as ColoredSprite).color[1] = 0.5f
                (this.nodes.first() as ColoredSprite).color[2] = 0.5f
            }
        }
        // Sits 0.35 frame heights toward larger y from the centre and is half the frame wide. Its
        // height stays zero until stage 161..170 grows it.
        this.leftButton = LevelButtonControl(this, context, 1).apply {
            prepare()
            val text = context.textures.textTexture(gameScene.androidContext.getString(2131492955))
            this.setTexture(text, true)
            this.onClick = Action(gameScene, 0)
            // Only the two level buttons receive touches.
            this@ResultsScreen.touchTargets.add(this)
            this@ResultsScreen.children.add(this)
            portraitBounds = Button3DParams(
                frameRoot.portraitBounds!!.x,
                frameRoot.portraitBounds!!.y + frameRoot.portraitBounds!!.h * 0.35f,
                frameRoot.portraitBounds!!.w * 0.5f,
                0.0f,
            )
            landscapeBounds = Button3DParams(
                frameRoot.landscapeBounds!!.x,
                frameRoot.landscapeBounds!!.y + frameRoot.landscapeBounds!!.h * 0.35f,
                frameRoot.landscapeBounds!!.w * 0.5f,
                0.0f,
            )
        }
        // Same row as leftButton but offset 0.15 frame widths in x and 0.6 wide. Its height stays
        // 0 unless altSlotActive lets stage 151..160 grow it.
        this.rightButton = LevelButtonControl(this, context, 0).apply {
            prepare()
            val text = context.textures.textTexture(gameScene.androidContext.getString(2131492904))
            this.setTexture(text, true)
            this.onClick = Action(gameScene, 1)
            this@ResultsScreen.touchTargets.add(this)
            this@ResultsScreen.children.add(this)
            portraitBounds = Button3DParams(
                frameRoot.portraitBounds!!.x + frameRoot.portraitBounds!!.w * 0.15f,
                frameRoot.portraitBounds!!.y + frameRoot.portraitBounds!!.h * 0.35f,
                frameRoot.portraitBounds!!.w * 0.6f,
                0.0f,
            )
            landscapeBounds = Button3DParams(
                frameRoot.landscapeBounds!!.x + frameRoot.landscapeBounds!!.w * 0.15f,
                frameRoot.landscapeBounds!!.y + frameRoot.landscapeBounds!!.h * 0.35f,
                frameRoot.landscapeBounds!!.w * 0.6f,
                0.0f,
            )
        }
        this.items = emptyList<Any>()
        // The screen must be a SceneHost or this cast throws. A null backdrop leaves savedColors
        // null, and step 271 then restores no alpha.
        val scene = (gameScene.screen() as SceneHost).backdrop
        // Copies each colour so that later alpha writes on the backdrop leave the saved values
        // intact. Null when the screen has no backdrop.
        this.savedColors = scene?.sprites?.map { (it as ColoredSprite).color.clone() }
        this.ready = true
        // Final count, compared against range for the cell threshold and the counter colour.
        this.scale = 150
        this.range = 155
        this.slots = emptyList<Any>()
        // Texture the particles use, passed to ParticleEffect together with its own
        // ParticleProgram.
        val sprite = context.textures.loadTexture(2131099804)
        // (0..0) maps to exactly one Model3D, allocated with 100, and the last argument is a zero
        // Vector3.
        effects = ParticleEffect(
            sprite,
            ParticleProgram(context),
            (0..0).map {
                Model3D(context).apply { allocate(100) }
            },
            ParticleCurve(2),
            ParticleCurve(3),
            Vector3(0.0f, 0.0f, 0.0f),
        )
    }

    // Animation timeline: each update advances progress by half a step and animates one stage.
    override fun updateAll() {
        // The base update runs before the timeline on every call, including after the last stage.
        super.updateAll()
        // Two updates share each integer index, so every stage lasts twice as many frames as its
        // index range.
        progress += 0.5f
        val index = progress.toInt()
        val root = frameRoot
        when (index) {
            in 0..10 -> {
                val panel = this.leftLabel
                // Width scales with wave(progress / 10): about 0.09 at progress 0.5, a peak of 1
                // at 8.75, then 0.95 at 10.5. Portrait width therefore tops out at 0.4.
                panel.portraitBounds!!.w = root.portraitBounds!!.w * 0.5f * wave(progress / 10f)
                panel.landscapeBounds!!.w = root.landscapeBounds!!.w * 0.5f * wave(progress / 10f)
                panel.relayout()
                return
            }
            in 11..20 -> {
                // Same shape as the left label, shifted by 10: progress 11 gives wave(0.1), about
                // 0.18, times 0.6 frame widths.
                val panel = this.rightLabel
                panel.portraitBounds!!.w = root.portraitBounds!!.w * 0.6f * wave((progress - 10) / 10f)
                panel.landscapeBounds!!.w = root.landscapeBounds!!.w * 0.6f * wave((progress - 10) / 10f)
                panel.relayout()
                return
            }
            in 21..100 -> {
                val panel = this.counterPanel
                // Height grows linearly with progress / 100, so when the stage starts at 21 it is
                // already 0.21 of its final 0.2 frame heights.
                panel.portraitBounds!!.h = root.portraitBounds!!.h * 0.2f * (progress / 100f)
                panel.landscapeBounds!!.h = root.landscapeBounds!!.h * 0.2f * (progress / 100f)
                // Runs from 0.0125 at progress 21 to 1.0 at 100, so the counter ends at scale
                // (150).
                val fraction = (progress - 20) / 80f
                // toInt truncates: progress 60 gives fraction 0.5 and a count of 75, and the green
                // channel set below is 75 / 155 * 1.5, about 0.73.
                val displayCount = (fraction * scale).toInt()
                (panel.nodes.first() as ColoredSprite).texture = this.settings.context.textures.textTexture(displayCount.toString())
                (panel.nodes.first() as ColoredSprite).color[0] = maxOf(1.0f, fraction * scale / range * 1.5f)
                (panel.nodes.first() as ColoredSprite).color[1] = fraction * scale / range * 1.5f
                (panel.nodes.first() as ColoredSprite).color[2] = 0.0f
                // Prepares the textures of the next counter values ahead of time.
                val startItem = displayCount
                // Covers the 11 values from the current count upward.
                for (num in startItem..startItem + 10) {
                    this.settings.context.textures.textTexture(num.toString()).preload()
                }
                panel.relayout()
                // Index 100 covers progress 100.0 and 100.5, so this spawns on both of those
                // updates.
                if (ready && index == 100) {
                    // Wider-than-tall screens use the landscape bounds.
                    val button = (if (this.settings.context.aspectRatio() > 1.0f) panel.landscapeBounds else panel.portraitBounds)!!
                    // Maps the panel centre from 0..1 layout space to -1..1 with y flipped:
                    // portrait x 0.78 and y 0.425 become 0.56 and 0.15. The third argument is
                    // -0.99 and the last is a random entry of cubeVertices.
                    effects?.spawnParticle(
                        button.x * 2.0f - 1.0f,
                        1.0f - 2.0f * button.y,
                        -0.99f,
                        0.1f,
                        GeometryConstants.cubeVertices[GeometryConstants.random.nextInt(GeometryConstants.cubeVertices.size)],
                    )
                }
                return
            }
            in 101..150 -> {
                // Phase 0 to 49 splits into five rows of ten sub-steps, one row per cell.
                val phase = (index - 101).toInt()
                val subPhase = phase % 10
                // fade runs from 0.0 to 0.9 within a row; at 0, wave collapses the cell to zero
                // height at the start of its row.
                val fade = subPhase / 10f
                val row = phase / 10
                val cell = cells[row]
                // Row 0 divides by zero in float arithmetic, which gives Infinity, so the first
                // cell is always revealed. Row r is revealed while scale * 5 / range > r; with 150
                // and 155 that ratio is about 4.84, so rows 0 to 4 all pass.
                val revealed = scale * 5.0f / row / range > 1.0f
                cell.portraitBounds!!.h = root.portraitBounds!!.h * 0.2f * wave(fade)
                cell.landscapeBounds!!.h = root.landscapeBounds!!.h * 0.2f * wave(fade)
                cell.relayout()
                // Revealed cells' colour channels climb from 0 to 1.8 as fade rises; unrevealed
                // cells switch to the dim texture at a fixed 0.7 grey.
                if (revealed) {
                    (cell.nodes.first() as ColoredSprite).texture = selectedTexture
                    (cell.nodes.first() as ColoredSprite).color[0] = 2.0f * fade
                    (cell.nodes.first() as ColoredSprite).color[1] = 2.0f * fade
                    (cell.nodes.first() as ColoredSprite).color[2] = 2.0f * fade
                    // Sub-step 1 spans two updates, so each revealed cell spawns two particles.
                    if (subPhase == 1) {
                        // Same layout-to-clip mapping as the counter's burst, with 0.05 instead of
                        // 0.1 as the fourth argument.
                        val button = (if (this.settings.context.aspectRatio() > 1.0f) cell.landscapeBounds else cell.portraitBounds)!!
                        effects?.spawnParticle(
                            button.x * 2.0f - 1.0f,
                            1.0f - 2.0f * button.y,
                            -0.99f,
                            0.05f,
                            GeometryConstants.cubeVertices[GeometryConstants.random.nextInt(GeometryConstants.cubeVertices.size)],
                        )
                    }
                } else {
                    (cell.nodes.first() as ColoredSprite).texture = dimTexture
                    (cell.nodes.first() as ColoredSprite).color[0] = 0.7f
                    (cell.nodes.first() as ColoredSprite).color[1] = 0.7f
                    (cell.nodes.first() as ColoredSprite).color[2] = 0.7f
                }
                return
            }
            in 151..160 -> {
                val button = rightButton
                if (altSlotActive) {
                    // Grows from wave(0.1) at progress 151 to wave(1.05) at 160.5, reaching up to
                    // 0.2 frame heights.
                    button.portraitBounds!!.h = root.portraitBounds!!.h * 0.2f * wave((progress - 150) / 10f)
                    button.landscapeBounds!!.h = root.landscapeBounds!!.h * 0.2f * wave((progress - 150) / 10f)
                    button.relayout()
                } else {
                    // Without the alternate slot, the right button's stage is skipped entirely.
                    progress = 161.0f
                }
                return
            }
            in 161..170 -> {
                val button = this.leftButton
                // The left button grows here from its initial zero height whatever altSlotActive
                // is, ending at 0.2 frame heights times wave(1.05), about 0.095 in portrait.
                button.portraitBounds!!.h = root.portraitBounds!!.h * 0.2f * wave((progress - 160) / 10f)
                button.landscapeBounds!!.h = root.landscapeBounds!!.h * 0.2f * wave((progress - 160) / 10f)
                button.relayout()
                return
            }
            in 171..270 -> {
                // Nothing to animate, so jump straight to the restore step at 271.
                if ((slots as List<*>).isEmpty()) {
                    progress = 271.0f
                    return
                }
                // Offset into the stage: 0 at progress 171, up to 99.5 at 270.5.
                val numerator = progress - 171
                // Integer division: 3 slots give perSlot 33, so offsets 0 to 98 cover groups 0 to
                // 2. Offset 99 gives group 3, which the check below skips. More than 100 slots
                // makes perSlot 0, and the modulo then throws.
                val perSlot = 100 / (slots as List<*>).size
                // Fraction of the current group's span. With 3 slots, progress 190 gives offset
                // 19, slotIndex 19 / 33 (about 0.58) and group 0, so that slot is in its shrinking
                // half.
                val slotIndex = (numerator.toInt() % perSlot).toFloat() / perSlot
                val groupIndex = numerator.toInt() / perSlot
                if (groupIndex < (slots as List<*>).size) {
                    // items must hold a ToggleButton for every group index below the size of
                    // slots, or this lookup or cast throws.
                    val slot = (items as List<*>)[groupIndex] as ToggleButton
                    if (slotIndex < 0.5f) {
                        // First half: slotIndex * 2 runs from 0 to just under 1, so the slot grows
                        // toward the frame's full size less 0.05, eased by wave.
                        slot.portraitBounds!!.w = root.portraitBounds!!.w * wave(slotIndex * 2) - 0.05f
                        slot.landscapeBounds!!.w = root.landscapeBounds!!.w * wave(slotIndex * 2) - 0.05f
                        slot.portraitBounds!!.h = root.portraitBounds!!.h * wave(slotIndex * 2) - 0.05f
                        slot.landscapeBounds!!.h = root.landscapeBounds!!.h * wave(slotIndex * 2) - 0.05f
                    } else {
                        // Goes from 1 down to 0 over the second half of each slot's span. Sizes
                        // are clamped so they never go negative.
                        val fadeProgress = 2.0f - 2 * slotIndex
                        slot.portraitBounds!!.w = maxOf(0.0f, root.portraitBounds!!.w * fadeProgress - 0.05f)
                        slot.landscapeBounds!!.w = maxOf(0.0f, root.landscapeBounds!!.w * fadeProgress - 0.05f)
                        slot.portraitBounds!!.h = maxOf(0.0f, root.portraitBounds!!.h * fadeProgress - 0.05f)
                        slot.landscapeBounds!!.h = maxOf(0.0f, root.landscapeBounds!!.h * fadeProgress - 0.05f)
                        slot.portraitBounds!!.x = Interpolator.blend(root.portraitBounds!!.x, 0.2f, fadeProgress, 0.2f)
                        slot.portraitBounds!!.y = Interpolator.blend(root.portraitBounds!!.y, 0.01f, fadeProgress, 0.01f)
                        slot.landscapeBounds!!.x = Interpolator.blend(root.landscapeBounds!!.x, 0.2f, fadeProgress, 0.2f)
                        slot.landscapeBounds!!.y = Interpolator.blend(root.landscapeBounds!!.y, 0.01f, fadeProgress, 0.01f)
                        // The backdrop is fetched fresh on each update; when it is absent the fade
                        // is skipped but the slot still shrinks.
                        val scene = (this.settings.screen() as SceneHost).backdrop
                        // Triangle ramp over the shrink half: alpha is 0 at slotIndex 0.5, 1 at
                        // 0.75 and back to 0 at 1.
                        val alpha = (0.25f - Math.abs(0.25f - maxOf(0.0f, slotIndex - 0.5f))) * 4.0f
                        scene?.sprites?.forEach { node ->
                            (node as ColoredSprite).color[3] = alpha
                        }
                        scene?.refresh()
                    }
                    slot.relayout()
                }
            }
            // Puts back the backdrop alpha saved at construction, undoing the fade above. Past
            // progress 271.5 no branch matches, so the timeline stops.
            271 -> {
                (this.settings.screen() as SceneHost).backdrop?.sprites?.forEachIndexed { count, node ->
                    savedColors?.get(count)?.let { saved ->
                        (node as ColoredSprite).color[3] = saved[3]
                    }
                }
                // Replaces the whole colour array of the first node with opaque green. Index 271
                // can cover both 271.0 and 271.5, so this may run twice with the same result.
                if (altSlotActive) {
                    (rightButton.nodes[0] as ColoredSprite).color = floatArrayOf(0.0f, 1.0f, 0.0f, 1.0f)
                } else {
                    (leftButton.nodes[0] as ColoredSprite).color = floatArrayOf(0.0f, 1.0f, 0.0f, 1.0f)
                }
            }
        }
    }

    /**
     * Renders only the particle effect; uiProgram's boundTexture must be a ViewProjection or the
     * cast throws.
     */
    override fun draw() {
        this.effects?.render(this.settings.context.uiProgram.boundTexture as ViewProjection)
    }

    override fun layoutAll() {
        // Base layout runs first; a backdrop sprite that is not a ColoredSprite makes the cast
        // below throw.
        super.layoutAll()
        (this.settings.screen() as SceneHost).backdrop?.sprites?.forEach {
            it as ColoredSprite
            // Reapplies a copy of every backdrop colour after layout.
            it.applyColor(it.color.clone())
        }
    }

    override fun saveState() {
        val settings = this.settings
        // Leaving always returns to the home screen.
        settings.nextScreen = settings.homeScreen
    }

    /**
     * wave(0) is 0, and the result stays between 0 and 1 for f from 0 to 1.75. Every call here
     * passes values from 0 to 1.05, so its factor never goes negative.
     */
    companion object {
        // Sine pulse used to ease sizes in and out.
        @JvmStatic
        fun wave(f: Float): Float {
            // One full sine cycle spans f = 3.5, so the value peaks at 1 when f = 0.875 and eases
            // back to about 0.975 at f = 1. Sizes overshoot slightly, then settle.
            return sin(f * PI.toFloat() * 2 * 2 / 7)
        }
    }
}

