/*
 * Assembles the node list drawn for one figure. The selection arrays and flags are held as live
 * references, so a rebuild reflects the latest taps. The constructor makes the three fixed nodes
 * and then calls refresh. refresh repoints the textures, the hair model and the shared children,
 * then refills nodes with the fixed nodes, the chosen dress group and the enabled decoration
 * groups. Catalogue parts are copied once per figure and cached.
 */
package app.avatar

import app.game.PropertyKey
import app.game.SceneNode

/**
 * One dressed figure put together from the scene's catalogue: head (node, the root), face and hair
 * (hairNode), the selected dress group and every decoration group whose flag is set. Every part
 * shares the root's model matrix, so a transform of node places the whole figure. The selections
 * and flags are read by reference; refresh() rebuilds nodes from their current values.
 */
class ModelPreview(
    val scene: DressUpScene,
    hairColor: FloatArray,
    val hairSelection: IntArray,
    val dressSelection: IntArray,
    bodyColor: FloatArray,
    val dressColor: FloatArray,
    val flags: BooleanArray,
) {
    val node: SceneNode
    val hairNode: SceneNode
    val faceNode: SceneNode
    val nodes = ArrayList<SceneNode>()
    /**
     * Keyed by catalogue node. A copy is made on first use and reused on every later refresh, so
     * its program and colour choice stay as first made.
     */
    private val copies = HashMap<SceneNode, SceneNode>()

    // The names scene/GameRenderer gives these members: the figure's root, its nodes, its
    // keyframes (the root mesh's) and refresh.
    val body get() = node
    val parts get() = nodes
    val frames get() = node.model.meshes
    fun update() = refresh()

    init {
        // hairSelection[0] indexes both skinTextures and hairItems, so both lists need an entry
        // for every hair option.
        val skin = scene.skinTextures[hairSelection[0]]
        node = SceneNode(scene.headItem, skin, 0f, 0f, 0f, 1f, 1f, 1f, 0f)
        node.color = bodyColor
        node.setProperty(PropertyKey.Program, scene.program)
        faceNode = SceneNode(scene.faceItem, skin, node.modelMatrix)
        faceNode.color = bodyColor
        faceNode.setProperty(PropertyKey.Program, scene.program)
        hairNode = SceneNode(scene.hairItems[hairSelection[0]], skin, node.modelMatrix)
        hairNode.color = hairColor
        hairNode.setProperty(PropertyKey.Program, scene.program)
        refresh()
    }

    fun refresh() {
        val hair = hairSelection[0]
        val skin = scene.skinTextures[hair]
        node.texture = skin
        faceNode.texture = skin
        // Face and hair take the root's children list, so all three read the same list.
        faceNode.children = node.children
        hairNode.model = scene.hairItems[hair]
        hairNode.texture = skin
        hairNode.children = node.children
        // The list is cleared and refilled in a fixed order: head, face, hair, dress parts, then
        // decoration parts in topGroups order.
        nodes.clear()
        nodes.add(node)
        nodes.add(faceNode)
        nodes.add(hairNode)
        addParts(scene.bottomGroups[dressSelection[0]])
        scene.topGroups.forEachIndexed { index, group ->
            if (flags[index]) addParts(group)
        }
    }

    /**
     * Puts the figure back on its first keyframe.
     */
    fun reset() {
        node.startFrame = 0
        node.endFrame = 0
        node.progress = 0f
    }

    /**
     * Each catalogue part gets one copy on this figure's matrix. A part coloured by the palette
     * (scene.whiteColor) takes this figure's dressColor instead.
     */
    private fun addParts(group: ItemGroup) {
        for (item in group.items) {
            val part = copies.getOrPut(item) {
                SceneNode(item.model, item.texture, node.modelMatrix).also {
                    it.setProperty(PropertyKey.Program, item.getProperty(PropertyKey.Program))
                    it.color = if (item.color === scene.whiteColor) dressColor else item.color
                }
            }
            // speed and children are copied again on every refresh, so later changes to the
            // catalogue node reach the copy. Model, texture, program and colour are not copied
            // again.
            part.speed = item.speed
            part.children = item.children
            nodes.add(part)
        }
    }
}
