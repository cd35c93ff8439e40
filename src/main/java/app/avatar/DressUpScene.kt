/*
 * Builds the whole dress-up scene once, in the constructor. It loads meshes, textures and shaders
 * and packs them into a six-entry decoration table and a twelve-entry dress table. It then creates
 * the main ModelPreview, which shares the scene's hair and dress selection cells and its
 * decoration flags. Every dress item and the preview node are given the same pendingUpdates list.
 * Current choices live in one-element IntArrays handed by reference to pickers and previews, so
 * everything holding one array sees one value. When the renderer state has a PaintScreen, the
 * constructor also builds dress, hair and decoration selectors through createSelector, plus a
 * colour palette.
 */
package app.avatar

import android.opengl.GLES20
import app.core.ResourceHelper
import app.game.ColorGrid
import app.game.ColorPalette
import app.game.ColorPicker
import app.game.ColorTarget
import app.game.GameRenderer
import app.game.GlTexture
import app.game.ListItemNode
import app.game.MaskedTexture
import app.game.Model3D
import app.game.SubframeShader
import app.game.TexturedNode
import app.game.Vector3
import app.game.VertexTransform
import app.game.ViewProjection
import app.game.logger
import app.scene.Achievements
import app.scene.PaintScreen
import app.scene.setTransform
import velravan.alexey.princess2.GameApplicationSDK16

class DressUpScene(val renderer: GameRenderer) {
    var achievements: Achievements? = Achievements(renderer.app)
    var angle: Float = 0f
    /**
     * Integer division of 256 by the application's detail level: level 2 gives 128 and level 3
     * gives 85; in this class the value is only written to the log.
     */
    val paintIconsSize: Int
    /**
     * Holds the same four values as iconColor but is a separate array, so changing one leaves the
     * other as it is.
     */
    val greyColor: FloatArray
    val lightColor: FloatArray
    val program: SubframeShader
    val greenColor: FloatArray
    val redColor: FloatArray
    val whiteColor: FloatArray
    /**
     * Chosen index into bottomGroups, starting at 0; the same array goes to the main preview, the
     * dress and hair label previews and the dress picker.
     */
    val dressSelection: IntArray
    /**
     * Chosen index into hairItems, starting at 1; because of the duplicated list entries, index 1
     * still resolves to hairModel0.
     */
    val hairSelection: IntArray
    val unitStep: Float
    /**
     * Assigned as updates on every bottomGroups item and on the main preview node, and exposed as
     * bonusMarks; this class only creates the list and hands it out.
     */
    val pendingUpdates: ArrayList<FloatArray>
    /**
     * Eight entries over two meshes: indices 0 and 1 are hairModel0 and 2 to 7 are hairModel1. The
     * hair icon count and hair scales follow the list length, not the number of meshes.
     */
    val hairItems: List<Model3D>
    val headItem: Model3D
    val faceItem: Model3D
    val shadowTexture: GlTexture
    /**
     * Eight textures: indices 0 and 1 are plain and 2 to 7 are base-plus-mask MaskedTextures.
     * Entries 2 to 7 are also the bases of iconTextures 2 to 7, so both lists must keep the same
     * order.
     */
    val skinTextures: List<GlTexture>
    /**
     * One flag per topGroups entry. The main preview and the decoration selector receive this
     * array itself, not a copy.
     */
    val decorFlags: BooleanArray
    /**
     * Six decoration groups with one item each; index i matches decorFlags[i] and the decoration
     * icon whose flag i is set.
     */
    val topGroups: Array<ItemGroup>
    /**
     * Twelve dress groups indexed by dressSelection. Meshes and textures are shared among groups,
     * so changing a shared Model3D such as frontBody1 or paintModel shows in every group that
     * holds it.
     */
    val bottomGroups: Array<ItemGroup>
    val previewModel: ModelPreview
    val iconColor: FloatArray
    /**
     * Eight icon textures kept parallel to skinTextures by index.
     */
    val iconTextures: List<GlTexture>

    // The names scene/GameRenderer gives these members for the in-level girl.
    val bonusMarks get() = pendingUpdates
    val model get() = previewModel
    val scale get() = unitStep
    val context get() = renderer
    val animation get() = previewModel

    /**
     * Builds one selector: a ColorTarget bound to selectionTarget and propertyKey, a ColorPalette
     * showing label's texture, and one ListItemNode per option whose size comes from maxScales at
     * the same index. maxScales therefore needs at least as many entries as options. The picker is
     * returned so callers can replace handlers on its items.
     */
    fun createSelector(screen: PaintScreen,
                       selectionTarget: IntArray,
                       propertyKey: String,
                       label: PreviewTexture,
                       options: ArrayList<PreviewTexture>,
                       maxScales: ArrayList<Int>): ColorTarget {
        val picker: ColorTarget = ColorTarget(selectionTarget, propertyKey, screen)
        picker.scale = 0.2f
        picker.active = true
        // The caption is a string resource looked up through the application.
        picker.caption = renderer.application.getString(2131492911)
        val palette: ColorPalette = ColorPalette(screen, label.renderTexture, screen, picker)
        (palette.children.last() as TexturedNode).maxScale = 0.85f
        options.forEachIndexed { optionIndex, opt ->
            val swatch: ListItemNode = ListItemNode(screen, opt.renderTexture, maxScales[optionIndex], screen, picker)
            (swatch.nodes.last() as TexturedNode).maxScale = 0.95f
            // Each handler receives the swatch, the scene, the picker and the option's position in
            // options.
            swatch.label = OptionClickHandler(swatch, this, picker, optionIndex)
        }
        // Load the persisted selection, reset if out of range.
        val storedIndex: Int = picker.screen.host.renderer.application.getPreferences().getIntOrNull(picker.label) ?: 0
        // With 12 dress items, a stored 4 is kept, while a stored 15 falls back to 0.
        picker.selection[0] = if (storedIndex < picker.items.size) storedIndex else 0
        return picker
    }

    init {
        val application: GameApplicationSDK16 = renderer.application
        // With a detail level of 1 the icons stay at 256.
        paintIconsSize = 256 / application.detailLevel
        greyColor = floatArrayOf(0.4f, 0.4f, 0.4f, 0.4f)
        lightColor = floatArrayOf(1.0f, 1.0f, 1.0f, 1.0f)
        val lightDirection: Vector3 = Vector3(1.0f, -0.2f, -0.6f)
        // (1, -0.2, -0.6) has length sqrt(1.4) ≈ 1.183, so after normalize() it is about (0.845,
        // -0.169, -0.507).
        lightDirection.normalize()
        // This single transform is passed to every Model3D below except the four meshes of
        // dressItems9 and dressItems10, which get null.
        val normalModifier = VertexTransform(lightDirection, 1.6f, 0.7f)
        program = SubframeShader(renderer)
        // Each special shader built here serves specific dress groups: flashShader group 2,
        // maskedShader0 group 3, maskedShader1 group 4, spotShader0 group 8, spotShader1 groups 9
        // and 11, spotShader2 group 10, and pointSpriteProgram group 11. Every other item uses
        // program.
        val flashMaskTexture = ResourceHelper.obtainTexture(renderer.resources, 2131099780, 0, 0, 0, 0, 62)
        val flashShader = FlashMaskShader(renderer, flashMaskTexture)
        val dressMaskTexture = ResourceHelper.obtainTexture(renderer.resources, 2131099782, 0, 0, 0, 0, 62)
        val maskedShader1 = MaskedTextureShader(renderer, dressMaskTexture, 1)
        val spotShader1 = SpotLightShader(renderer, 1)
        val spotShader2 = SpotLightShader(renderer, 2)
        val jacketMaskTexture = ResourceHelper.obtainTexture(renderer.resources, 2131099784, 0, 0, 0, 0, 62)
        val maskedShader0 = MaskedTextureShader(renderer, jacketMaskTexture, 0)
        val spotShader0 = SpotLightShader(renderer, 0)
        val pointSpriteProgram = PointSpriteProgram(renderer)
        // All three views share position (0, -5, 2), zoom 20 and scale 1, and differ only in
        // rotation z: 0.3, 2.7 and 1.5.
        val topView = ViewProjection()
        val sideView = ViewProjection()
        val bottomView = ViewProjection()
        greenColor = floatArrayOf(0.0f, 1.0f, 0.0f, 0.8f)
        redColor = floatArrayOf(1.0f, 0.0f, 0.0f, 0.8f)
        whiteColor = floatArrayOf(1.0f, 1.0f, 1.0f, 1.0f)
        dressSelection = intArrayOf(0)
        hairSelection = intArrayOf(1)
        unitStep = 0.013f
        pendingUpdates = ArrayList()

        val paintModel = Model3D(renderer, 2131427353, 0.0f, normalModifier, 52)
        val paintOverlayModel = Model3D(renderer, 2131427363, 0.0f, normalModifier, 52)
        val hairModel0 = Model3D(renderer, 2131427348, 0.0f, normalModifier, 52)
        val hairModel1 = Model3D(renderer, 2131427349, 0.0f, normalModifier, 52)
        // hairModel0 fills indices 0 and 1 and hairModel1 fills 2 to 7, so the same instance
        // appears several times.
        hairItems = listOf(hairModel0, hairModel0, hairModel1, hairModel1, hairModel1, hairModel1, hairModel1, hairModel1)
        headItem = Model3D(renderer, 2131427350, 0.0f, normalModifier, 52)
        faceItem = Model3D(renderer, 2131427358, 0.0f, normalModifier, 52)
        shadowTexture = ResourceHelper.obtainTexture(renderer.resources, 2131099849, 0, 0, 0, 0, 62)

        val skinTexture0 = ResourceHelper.obtainTexture(renderer.resources, 2131099795, GLES20.GL_LINEAR_MIPMAP_LINEAR, 0, 0, 0, 60)
        val skinTexture1 = ResourceHelper.obtainTexture(renderer.resources, 2131099794, GLES20.GL_LINEAR_MIPMAP_LINEAR, 0, 0, 0, 60)
        val skinTexture2 = MaskedTexture(renderer.resources, 2131099794, 2131099793, GLES20.GL_LINEAR_MIPMAP_LINEAR, 56)
        val skinTexture3 = MaskedTexture(renderer.resources, 2131099794, 2131099796, GLES20.GL_LINEAR_MIPMAP_LINEAR, 56)
        val skinTexture4 = MaskedTexture(renderer.resources, 2131099799, 2131099796, GLES20.GL_LINEAR_MIPMAP_LINEAR, 56)
        val skinTexture5 = MaskedTexture(renderer.resources, 2131099797, 2131099793, GLES20.GL_LINEAR_MIPMAP_LINEAR, 56)
        val skinTexture6 = MaskedTexture(renderer.resources, 2131099795, 2131099793, GLES20.GL_NEAREST, 56)
        skinTextures = listOf<GlTexture>(skinTexture0, skinTexture1, skinTexture2, skinTexture3, skinTexture4, skinTexture5, skinTexture6,
            MaskedTexture(renderer.resources, 2131099798, 2131099793, GLES20.GL_LINEAR_MIPMAP_LINEAR, 56))

        val extraTexture = ResourceHelper.obtainTexture(renderer.resources, 2131099804, 0, 0, 0, 0, 62)

        // The decorations worn, saved by DecorAction as a bit mask.
        val storedDecor = application.getPreferences().getIntOrNull("selectedDecorId") ?: 0
        // Bit i of the stored value sets flag i. For example, 5 (binary 101) gives true, false,
        // true, false, false, false; bits above 5 are ignored.
        decorFlags = BooleanArray(6) { storedDecor shr it and 1 == 1 }

        val topProj = topView.transform
        topProj.position.setVector(0.0f, -5.0f, 2.0f)
        topProj.rotation.setVector(0.0f, 0.0f, 0.3f)
        var defaultCamera = topView.camera
        defaultCamera.setZoom(20.0f)
        defaultCamera.setScale(1.0f)
        // update() comes last in each block, after the position, rotation, zoom and scale are set.
        topView.update()
        val sideProj = sideView.transform
        sideProj.position.setVector(0.0f, -5.0f, 2.0f)
        sideProj.rotation.setVector(0.0f, 0.0f, 2.7f)
        defaultCamera = sideView.camera
        defaultCamera.setZoom(20.0f)
        defaultCamera.setScale(1.0f)
        sideView.update()
        val bottomProj = bottomView.transform
        bottomProj.position.setVector(0.0f, -5.0f, 2.0f)
        bottomProj.rotation.setVector(0.0f, 0.0f, 1.5f)
        defaultCamera = bottomView.camera
        defaultCamera.setZoom(20.0f)
        defaultCamera.setScale(1.0f)
        bottomView.update()

        val frontBody0 = Model3D(renderer, 2131427359, 0.0f, normalModifier, 52)
        val frontBody1 = Model3D(renderer, 2131427360, 0.0f, normalModifier, 52)
        val frontBody2 = Model3D(renderer, 2131427361, 0.0f, normalModifier, 52)
        val chestItem = Model3D(renderer, 2131427362, 0.0f, normalModifier, 52)
        // One masked texture is reused by all five wing-style decoration groups and by the paint
        // overlay in dress groups 5 to 8, always with the tint (4, 4, 4, 1).
        val faceMeshUVChest = MaskedTexture(renderer.resources, 2131099807, 2131099808, GLES20.GL_NEAREST, 48)

        // Decorations
        val eyesItems = ItemGroup()
        // The eye decoration is the only top item not using faceMeshUVChest, and its tint alpha is
        // 0.7.
        eyesItems.add(Model3D(renderer, 2131427357, 0.0f, normalModifier, 52), ResourceHelper.obtainTexture(renderer.resources, 2131099783, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, 0, 0, 56),
            program, floatArrayOf(1.0f, 1.0f, 1.0f, 0.7f))
        val wingItems = ItemGroup()
        wingItems.add(Model3D(renderer, 2131427352, 0.0f, normalModifier, 52), faceMeshUVChest, program, floatArrayOf(4.0f, 4.0f, 4.0f, 1.0f))
        val starWingItems = ItemGroup()
        starWingItems.add(Model3D(renderer, 2131427351, 0.0f, normalModifier, 52), faceMeshUVChest, program, floatArrayOf(4.0f, 4.0f, 4.0f, 1.0f))
        val holtsWingItems = ItemGroup()
        holtsWingItems.add(Model3D(renderer, 2131427356, 0.0f, normalModifier, 52), faceMeshUVChest, program, floatArrayOf(4.0f, 4.0f, 4.0f, 1.0f))
        val buttonItems = ItemGroup()
        buttonItems.add(Model3D(renderer, 2131427331, 0.0f, normalModifier, 52), faceMeshUVChest, program, floatArrayOf(4.0f, 4.0f, 4.0f, 1.0f))
        val wingItems2 = ItemGroup()
        wingItems2.add(Model3D(renderer, 2131427355, 0.0f, normalModifier, 52), faceMeshUVChest, program, floatArrayOf(4.0f, 4.0f, 4.0f, 1.0f))
        // The order here fixes the decoration index used by decorFlags bits, the decoration icons
        // and DecorAction.
        topGroups = arrayOf(eyesItems, wingItems, starWingItems, holtsWingItems, buttonItems, wingItems2)

        // Dresses
        val bodyModel0 = Model3D(renderer, 2131427340, 0.0f, normalModifier, 52)
        val dressItems0 = ItemGroup()
        // bodyModel0 appears again in group 11; frontBody0 is used only in this group.
        dressItems0.add(bodyModel0, ResourceHelper.obtainTexture(renderer.resources, 2131099789, 0, 0, 0, 0, 62), program, whiteColor)
        dressItems0.add(frontBody0, ResourceHelper.obtainTexture(renderer.resources, 2131099789, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, 0, 0, 56), program, whiteColor)
        val dressItems1 = ItemGroup()
        dressItems1.add(Model3D(renderer, 2131427341, 0.0f, normalModifier, 52), ResourceHelper.obtainTexture(renderer.resources, 2131099778, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, 0, 0, 56),
            program, whiteColor)
        dressItems1.add(frontBody1, ResourceHelper.obtainTexture(renderer.resources, 2131099778, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, 0, 0, 56), program, whiteColor)
        val dressItems2 = ItemGroup()
        dressItems2.add(frontBody2, ResourceHelper.obtainTexture(renderer.resources, 2131099779, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, 0, 0, 56), flashShader, whiteColor)
        dressItems2.add(Model3D(renderer, 2131427342, 0.0f, normalModifier, 52), ResourceHelper.obtainTexture(renderer.resources, 2131099779, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, 0, 0, 56),
            flashShader, whiteColor)
        val dressItems3 = ItemGroup()
        dressItems3.add(Model3D(renderer, 2131427344, 0.0f, normalModifier, 52),
            ResourceHelper.obtainTexture(renderer.resources, 2131099783, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, 0, 0, 56), maskedShader0, whiteColor)
        dressItems3.add(chestItem, ResourceHelper.obtainTexture(renderer.resources, 2131099783, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, 0, 0, 56), maskedShader0, whiteColor)
        val dressItems4 = ItemGroup()
        dressItems4.add(Model3D(renderer, 2131427343, 0.0f, normalModifier, 52),
            ResourceHelper.obtainTexture(renderer.resources, 2131099781, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, 0, 0, 56), maskedShader1, whiteColor)
        dressItems4.add(frontBody1, ResourceHelper.obtainTexture(renderer.resources, 2131099781, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, 0, 0, 56), maskedShader1, whiteColor)
        val dressItems5 = ItemGroup()
        dressItems5.add(frontBody1, ResourceHelper.obtainTexture(renderer.resources, 2131099778, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, 0, 0, 56), program, whiteColor)
        // paintModel with shadowTexture and paintOverlayModel with faceMeshUVChest are added to
        // groups 5 to 8, and each group passes the same instances.
        dressItems5.add(paintModel, shadowTexture, program, lightColor)
        dressItems5.add(paintOverlayModel, faceMeshUVChest, program, floatArrayOf(4.0f, 4.0f, 4.0f, 1.0f))
        dressItems5.add(Model3D(renderer, 2131427345, 0.0f, normalModifier, 52),
            ResourceHelper.obtainTexture(renderer.resources, 2131099778, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, 0, 0, 56), program, whiteColor)
        val dressItems6 = ItemGroup()
        dressItems6.add(chestItem, ResourceHelper.obtainTexture(renderer.resources, 2131099778, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, 0, 0, 56), program, whiteColor)
        dressItems6.add(paintModel, shadowTexture, program, lightColor)
        dressItems6.add(paintOverlayModel, faceMeshUVChest, program, floatArrayOf(4.0f, 4.0f, 4.0f, 1.0f))
        dressItems6.add(Model3D(renderer, 2131427346, 0.0f, normalModifier, 52),
            ResourceHelper.obtainTexture(renderer.resources, 2131099778, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, 0, 0, 56), program, whiteColor)
        val dressItems7 = ItemGroup()
        dressItems7.add(Model3D(renderer, 2131427347, 0.0f, normalModifier, 52),
            ResourceHelper.obtainTexture(renderer.resources, 2131099778, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, 0, 0, 56), program, whiteColor)
        dressItems7.add(paintModel, shadowTexture, program, lightColor)
        dressItems7.add(paintOverlayModel, faceMeshUVChest, program, floatArrayOf(4.0f, 4.0f, 4.0f, 1.0f))
        val dressItems8 = ItemGroup()
        dressItems8.add(paintModel, shadowTexture, program, lightColor)
        dressItems8.add(Model3D(renderer, 2131427339, 0.0f, normalModifier, 52),
            ResourceHelper.obtainTexture(renderer.resources, 2131099785, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, GLES20.GL_MIRRORED_REPEAT, GLES20.GL_MIRRORED_REPEAT, 8), spotShader0, whiteColor)
        dressItems8.add(paintOverlayModel, faceMeshUVChest, program, floatArrayOf(4.0f, 4.0f, 4.0f, 1.0f))
        val dressItems9 = ItemGroup()
        // These dress parts use flag 60 and no shared normal modifier, unlike the other dress
        // meshes.
        dressItems9.add(Model3D(renderer, 2131427360, 0.0f, null, 60),
            ResourceHelper.obtainTexture(renderer.resources, 2131099785, GLES20.GL_NEAREST, GLES20.GL_NEAREST, 0, 0, 56), spotShader1, whiteColor)
        dressItems9.add(Model3D(renderer, 2131427343, 0.0f, null, 60),
            ResourceHelper.obtainTexture(renderer.resources, 2131099785, GLES20.GL_NEAREST, GLES20.GL_NEAREST, 0, 0, 56), spotShader1, whiteColor)
        val dressItems10 = ItemGroup()
        dressItems10.add(Model3D(renderer, 2131427360, 0.0f, null, 60),
            ResourceHelper.obtainTexture(renderer.resources, 2131099785, GLES20.GL_NEAREST, GLES20.GL_NEAREST, 0, 0, 56), spotShader2, whiteColor)
        dressItems10.add(Model3D(renderer, 2131427344, 0.0f, null, 60),
            ResourceHelper.obtainTexture(renderer.resources, 2131099785, GLES20.GL_NEAREST, GLES20.GL_NEAREST, 0, 0, 56), spotShader2, whiteColor)
        val dressItems11 = ItemGroup()
        dressItems11.add(frontBody1, ResourceHelper.obtainTexture(renderer.resources, 2131099789, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_NEAREST, 0, 0, 56), spotShader1, whiteColor)
        dressItems11.add(bodyModel0, ResourceHelper.obtainTexture(renderer.resources, 2131099789, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_NEAREST, 0, 0, 56), spotShader1, whiteColor)
        // Group 11 draws frontBody1 and bodyModel0 twice: first with spotShader1, then with
        // extraTexture and pointSpriteProgram, in this add order.
        dressItems11.add(frontBody1, extraTexture, pointSpriteProgram, whiteColor)
        dressItems11.add(bodyModel0, extraTexture, pointSpriteProgram, whiteColor)
        // Index i here is the dress id held in dressSelection and in the fixed cell of each dress
        // icon below.
        bottomGroups = arrayOf(dressItems0, dressItems1, dressItems2, dressItems3, dressItems4, dressItems5,
            dressItems6, dressItems7, dressItems8, dressItems9, dressItems10, dressItems11)

        val previewColor = floatArrayOf(1.0f, 1.0f, 1.0f, 1.0f)
        // The main preview gets the scene's own flag array, so decoration flags set through
        // DecorAction feed it.
        previewModel = ModelPreview(this, lightColor, hairSelection, dressSelection, previewColor, whiteColor, decorFlags)
        iconColor = floatArrayOf(0.4f, 0.4f, 0.4f, 0.4f)
        renderer.application.logger().log("paintIconsSize=$paintIconsSize")

        val iconTexture0 = ResourceHelper.obtainTexture(renderer.resources, 2131099795, 0, 0, 0, 0, 62)
        val iconTexture1 = ResourceHelper.obtainTexture(renderer.resources, 2131099794, 0, 0, 0, 0, 62)
        // Icons 2 to 7 reuse skinTextures 2 to 7 as bases under one mask resource, with each mask
        // obtained by its own obtainTexture call and GL_NEAREST filtering.
        val iconTexture2 = MaskedTexture(renderer.resources, skinTextures[2],
            ResourceHelper.obtainTexture(renderer.resources, 2131099800, 0, 0, 0, 0, 62), GLES20.GL_NEAREST, GLES20.GL_NEAREST)
        val iconTexture3 = MaskedTexture(renderer.resources, skinTextures[3],
            ResourceHelper.obtainTexture(renderer.resources, 2131099800, 0, 0, 0, 0, 62), GLES20.GL_NEAREST, GLES20.GL_NEAREST)
        val iconTexture4 = MaskedTexture(renderer.resources, skinTextures[4],
            ResourceHelper.obtainTexture(renderer.resources, 2131099800, 0, 0, 0, 0, 62), GLES20.GL_NEAREST, GLES20.GL_NEAREST)
        val iconTexture5 = MaskedTexture(renderer.resources, skinTextures[5],
            ResourceHelper.obtainTexture(renderer.resources, 2131099800, 0, 0, 0, 0, 62), GLES20.GL_NEAREST, GLES20.GL_NEAREST)
        val iconTexture6 = MaskedTexture(renderer.resources, skinTextures[6],
            ResourceHelper.obtainTexture(renderer.resources, 2131099800, 0, 0, 0, 0, 62), GLES20.GL_NEAREST, GLES20.GL_NEAREST)
        val iconTexture7Resources = renderer.resources
        val iconTexture7Base = skinTextures[7]
        val iconTexture7Mask = ResourceHelper.obtainTexture(renderer.resources, 2131099800, 0, 0, 0, 0, 62)
        iconTextures = listOf<GlTexture>(iconTexture0, iconTexture1, iconTexture2, iconTexture3, iconTexture4, iconTexture5, iconTexture6,
            MaskedTexture(iconTexture7Resources, iconTexture7Base, iconTexture7Mask, GLES20.GL_NEAREST, GLES20.GL_NEAREST))

        // Only bottomGroups items get the epsilon and the shared updates list; decoration and hair
        // models are not touched here.
        for (group in bottomGroups) {
            for (item in group.items) {
                item.epsilon = 0.01f
                item.updates = pendingUpdates
            }
        }
        previewModel.node.updates = pendingUpdates

        // Without a PaintScreen in the renderer state, no selector or palette is built, and the
        // scene holds only its models and the main preview.
        val screen: PaintScreen? = renderer.state().paintScreen
        if (screen != null) {
            val cameras = PreviewCameras(renderer)
            val hairProjection = cameras.hairProjection as ViewProjection
            val dressProjection = cameras.dressProjection as ViewProjection

            // Dress selector
            val dressPreview = ModelPreview(this, greyColor, hairSelection, dressSelection, iconColor, whiteColor, BooleanArray(6))
            dressPreview.node.setTransform(0.0f, 0.0f, 0.0f, 0.01f, 0.01f, 0.01f, 0.0f, 0.0f)
            val dressSelectionTarget = dressSelection
            // The label preview reads the live dressSelection, while each option below gets its
            // own intArrayOf(dressIndex), so each icon keeps showing one dress whatever is chosen.
            val dressLabel = PreviewTexture(cameras, dressPreview, dressProjection)
            val dressOptions = ArrayList<PreviewTexture>(bottomGroups.size)
            var dressIndex = 0
            for (group in bottomGroups) {
                val optionPreview = ModelPreview(this, greyColor, hairSelection, intArrayOf(dressIndex), iconColor, whiteColor, BooleanArray(6))
                optionPreview.node.setTransform(0.0f, 0.0f, 0.0f, 0.01f, 0.01f, 0.01f, 0.0f, 0.0f)
                dressOptions.add(PreviewTexture(cameras, optionPreview, dressProjection))
                dressIndex++
            }
            val dressScales = ArrayList<Int>(bottomGroups.size)
            var dressScaleIndex = 0
            for (group in bottomGroups) {
                // Scales grow as 2·i²: 0, 2, 8, 18 and so on, up to 242 for index 11.
                dressScales.add(dressScaleIndex * 2 * dressScaleIndex)
                dressScaleIndex++
            }
            createSelector(screen, dressSelectionTarget, "selectedDressId", dressLabel, dressOptions, dressScales)

            // Hair selector
            val hairPreview = ModelPreview(this, greyColor, hairSelection, dressSelection, iconColor, iconColor, BooleanArray(6))
            hairPreview.node.setTransform(0.0f, 0.0f, 0.0f, 0.01f, 0.01f, 0.01f, 0.0f, 0.0f)
            // Hair previews color hairNode with lightColor while their other colors use iconColor.
            hairPreview.hairNode.setColor(lightColor)
            val hairSelectionTarget = hairSelection
            val hairLabel = PreviewTexture(cameras, hairPreview, hairProjection)
            val hairOptions = ArrayList<PreviewTexture>(hairItems.size)
            hairItems.forEachIndexed { hairIndex, _ ->
                val optionPreview = ModelPreview(this, greyColor, intArrayOf(hairIndex), dressSelection, iconColor, iconColor, BooleanArray(6))
                optionPreview.hairNode.setColor(lightColor)
                optionPreview.node.setTransform(0.0f, 0.0f, 0.0f, 0.01f, 0.01f, 0.01f, 0.0f, 0.0f)
                hairOptions.add(PreviewTexture(cameras, optionPreview, hairProjection))
            }
            val hairScales = ArrayList<Int>(hairItems.size)
            hairItems.forEachIndexed { hairIndex, _ ->
                hairScales.add(hairIndex * 5 * hairIndex)
            }
            createSelector(screen, hairSelectionTarget, "selectedHairId", hairLabel, hairOptions, hairScales)

            // Decoration selector
            val decorProjection = cameras.decorProjection as ViewProjection
            val decorGroups = topGroups
            val decorColor = iconColor
            val decorState = decorFlags
            // The decoration selector is built only when the flags are present.
            if (decorState != null) {
                val decorPreview = ModelPreview(this, greyColor, hairSelection, dressSelection, decorColor, decorColor,
                    decorState)
                decorPreview.node.setTransform(0.0f, 0.0f, 0.0f, 0.01f, 0.01f, 0.01f, 0.0f, 0.0f)
                decorPreview.hairNode.setColor(decorColor)
                // A fresh cell that is not stored on the scene; the worn decorations themselves
                // live in decorFlags.
                val decorSelectionTarget = intArrayOf(0)
                val decorLabel = PreviewTexture(cameras, decorPreview, decorProjection)
                val decorOptions = ArrayList<PreviewTexture>(decorGroups.size)
                var decorIndex = 0
                for (group in decorGroups) {
                    val optionFlags = BooleanArray(6)
                    val optionPreview = ModelPreview(this, greyColor, hairSelection, dressSelection, iconColor, iconColor, optionFlags)
                    // Exactly one flag, at this group's own index, is on. decorIndex runs to
                    // topGroups.size minus 1, which has to stay below the 6 slots of optionFlags.
                    optionFlags[decorIndex] = true
                    optionPreview.hairNode.color = decorColor
                    optionPreview.node.setTransform(0.0f, 0.0f, 0.0f, 0.01f, 0.01f, 0.01f, 0.0f, 0.0f)
                    decorOptions.add(PreviewTexture(cameras, optionPreview, decorProjection))
                    decorIndex++
                }
                val decorScales = ArrayList<Int>(decorGroups.size)
                var decorScaleIndex = 0
                for (group in decorGroups) {
                    // For six groups this gives 0, 2, 8, 18, 32 and 50.
                    decorScales.add(decorScaleIndex * 2 * decorScaleIndex)
                    decorScaleIndex++
                }
                // Each returned item's label is set again here to a DecorClickHandler holding the
                // live decorFlags, and it gets two DecorActions that differ only in their last
                // argument, 0 or 1.
                val decorItems = createSelector(screen, decorSelectionTarget, "selectedDecorId", decorLabel, decorOptions, decorScales).items
                decorItems.forEachIndexed { itemIndex, swatch ->
                    swatch.primaryAction = DecorAction(this, itemIndex, 0)
                    swatch.secondaryAction = DecorAction(this, itemIndex, 1)
                    swatch.label = DecorClickHandler(swatch, this, decorState, itemIndex, screen)
                }
            }

            // Color palette
            val colorPicker = ColorPicker(screen, screen)
            colorPicker.scale = 0.45f
            // The palette, grid and attach() depend on the picker frame's last child having a
            // texture. If it has none, the picker is left without them.
            val pickerTexture = (colorPicker.frame.children.last() as TexturedNode).texture
            if (pickerTexture != null) {
                val palette = ColorPalette(screen, pickerTexture, screen, colorPicker)
                (palette.children.last() as TexturedNode).maxScale = 0.8f
                palette.onClick = PaletteClickHandler(palette, this, screen, colorPicker)
                ColorGrid(colorPicker, pickerTexture, whiteColor, floatArrayOf(0.17f, 0.26f))
                // attach() runs last, after onClick and the grid are in place.
                palette.attach()
            }
        }

        for (group in topGroups) {
            // Each decoration group holds exactly one item here, so index 0 is its whole content.
            group.items[0].model.showBackFaces = true
        }
        for (item in hairItems) {
            // Because of the duplicated entries, hairModel0 and hairModel1 are each set several
            // times; the result is the same as setting each once.
            item.showBackFaces = true
        }
    }
}
