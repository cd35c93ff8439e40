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
        val str1 = name
        return if (str1 != null) {
            str1
        } else {
            val str2 = "$tileX$sizeX$sizeY$tileY$marginX$marginY"
            name = str2
            str2
        }
    }
}
