/*
 * Rewrites the x of each xyz triple in place. x becomes offset minus half the scaled distance
 * between the unit vector of that vertex and the unit vector of origin, and y and z are left as
 * they are.
 */
package app.game;

public final class VertexTransform implements kotlin.jvm.functions.Function1<float[], kotlin.Unit> {
    public final Vector3 origin;
    public final float offset;
    public final float scale;

    public VertexTransform(Vector3 origin, float offset, float scale) {
        this.origin = origin;
        this.offset = offset;
        this.scale = scale;
    }

    @Override
    public final kotlin.Unit invoke(float[] coords) {
        Vector3 unitOrigin = new Vector3(this.origin);
        unitOrigin.normalize();
        // Leftover floats past a multiple of three are ignored; for example, 7 floats give two
        // vertices.
        int count = coords.length / 3;
        for (int i = 0; i < count; i++) {
            int base = i * 3;
            Vector3 vertex = new Vector3(coords[base], coords[base + 1], coords[base + 2]);
            vertex.normalize();
            vertex.subtract(unitOrigin);
            float[] delta = vertex.values;
            // Example: origin (1,0,0) and vertex (0,1,0) give delta (-1,1,0), so distance =
            // sqrt(2) * scale.
            float distance = ((float) Math.sqrt((double) (delta[1] * delta[1] + delta[0] * delta[0]) + delta[2] * delta[2])) * this.scale;
            coords[base] = this.offset - (distance / 2);
        }
        return kotlin.Unit.INSTANCE;
    }
}
