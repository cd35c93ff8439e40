/*
 * Starts empty. positions, uvs and indices() return the same arrays as vertices, texCoords and
 * indices, so writes through either name are shared.
 */
package app.model

/**
 * Vertex tables and the triangle index list of one model frame. Each triangle uses nine entries of
 * indices: three into vertices, three into normals, three into texCoords.
 */
class Mesh {
    var vertices: Array<FloatArray> = emptyArray()
    var normals: Array<FloatArray> = emptyArray()
    var texCoords: Array<FloatArray> = emptyArray()
    var indices: IntArray = IntArray(0)

    val positions: Array<FloatArray> get() = vertices
    val uvs: Array<FloatArray> get() = texCoords
    fun indices(): IntArray = indices
}
