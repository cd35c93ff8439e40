/*
 * Abstract per-frame vertex store. Subclasses implement the three bind calls for a program and an
 * attribute location, while hasNormals, hasTexCoords and vertexCount are plain public fields set
 * by whoever fills the buffer.
 */
package app.game;

/**
 * Vertex data of one model frame. bindNormals, bindPositions and bindTexCoords point the shader
 * attribute at the given location to the normals, positions and texture coordinates.
 */
public abstract class VertexBuffer extends PerThreadArrayCache {
    public boolean hasNormals;
    public boolean hasTexCoords;
    public int vertexCount;

    public abstract void bindNormals(GlProgram shaderProgram, int location);

    public abstract void bindPositions(GlProgram shaderProgram, int location);

    public abstract void bindTexCoords(GlProgram shaderProgram, int location);
}
