package app.game;

/**
 * Vertex data of one model frame. onTouchDown, onTouchMove and onTouchUp point the shader
 * attribute at the given location to the normals, positions and texture coordinates.
 */
public abstract class InputHandler extends PerThreadArrayCache {
    public boolean hasNormals;
    public boolean hasTexCoords;
    public int pointerId;

    public abstract void onTouchDown(GlProgram shaderProgram, int i10);

    public abstract void onTouchMove(GlProgram shaderProgram, int i10);

    public abstract void onTouchUp(GlProgram shaderProgram, int i10);

    // The same bindings and the vertex count (pointerId) as other callers name them.
    public final void bindNormals(GlProgram shaderProgram, int location) {
        onTouchDown(shaderProgram, location);
    }

    public final void bindPositions(GlProgram shaderProgram, int location) {
        onTouchMove(shaderProgram, location);
    }

    public final void bindTexCoords(GlProgram shaderProgram, int location) {
        onTouchUp(shaderProgram, location);
    }

    public final int getVertexCount() {
        return pointerId;
    }

    public final void setVertexCount(int count) {
        pointerId = count;
    }

    public final int getCnt() {
        return pointerId;
    }

    public final void setCnt(int count) {
        pointerId = count;
    }
}
