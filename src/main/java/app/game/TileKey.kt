/*
 * A texture loaded asynchronously through BitmapLoadTask. Its identity is the six integer
 * parameters joined into one string, and hashCode derives from that string.
 */
package app.game

import app.core.ResourceHelper

class TileKey(resource: ResourceHelper,
              private val tileX: Int,
              private val sizeX: Int,
              private val sizeY: Int,
              private val tileY: Int,
              private val marginX: Int,
              private val marginY: Int) : AsyncBitmapTexture(resource, BitmapLoadTask(resource, tileX, tileY), sizeX, sizeY, marginX, marginY) {

    override fun hashCode(): Int {
        return toString().hashCode()
    }

    override fun toString(): String {
        // The key is built once and stored in name; every later call returns that stored string.
        val cached = name
        return if (cached != null) {
            cached
        } else {
            val key = "$tileX$sizeX$sizeY$tileY$marginX$marginY"
            name = key
            key
        }
    }
}
