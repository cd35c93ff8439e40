package app.game;

/**
 * For each xyz triple, x becomes offset minus half of scale times the distance between the
 * normalized vertex and the normalized origin. y and z are kept.
 */
public final class VertexTransform implements kotlin.jvm.functions.Function1<float[], kotlin.Unit> {
    public final Vector3 origin;
    public final float offset;
    public final float scale;

    public VertexTransform(Vector3 vector3, float f, float f10) {
        this.origin = vector3;
        this.offset = f;
        this.scale = f10;
    }

    @Override
    public final kotlin.Unit invoke(float[] fArr) {
        Vector3 vector3 = new Vector3(this.origin);
        vector3.normalize();
        // Values past the last full triple are ignored. For example, distance 1, scale 2 and
        // offset 0.5 give x = -0.5.
        int length = fArr.length / 3;
        for (int i10 = 0; i10 < length; i10++) {
            int i11 = i10 * 3;
            Vector3 vector32 = new Vector3(fArr[i11], fArr[i11 + 1], fArr[i11 + 2]);
            vector32.normalize();
            vector32.subtract(vector3);
            float[] fArr2 = vector32.values;
            float length2 = ((float) Math.sqrt((double) (fArr2[1] * fArr2[1] + fArr2[0] * fArr2[0]) + fArr2[2] * fArr2[2])) * this.scale;
            fArr[i11] = this.offset - (length2 / 2);
        }
        return kotlin.Unit.INSTANCE;
    }
}
