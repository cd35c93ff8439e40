/*
 * Supplies arrays to the per-thread cache by delegating each createArray call to the source's
 * generateTextureId.
 */
package app.game;

public final class IntArrayAdapter extends PerThreadArrayCache {

    public final RenderTexture source;

    public IntArrayAdapter(RenderTexture source) {
        this.source = source;
    }

    @Override
    public final int[] createArray() {
        return this.source.generateTextureId();
    }
}
