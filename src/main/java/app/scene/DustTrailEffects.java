/*
 * Builds one model from random points at construction. When asked to bind the slot one past the
 * track's last segment, it places a scaled, rotated node of that model four units beyond the end,
 * continuing the direction of the last step. Nodes are kept in opaqueNodes keyed by that slot
 * index, and the shader comes from the host's path state.
 */
package app.scene;

import android.util.SparseArray;

import app.game.GlTexture;
import app.game.Model3D;
import app.game.ModelBatch;
import app.game.SceneNode;
import app.game.GlProgram;
import app.game.Vector3;


import java.util.Random;

/**
 * Places a cloud of random points just past the end of the track.
 */
public final class DustTrailEffects extends ModelBatch {

    /** The game scene that owns this particle subsystem. */
    public final GameRenderer host;
    /** Horizontal scale applied to the spawned node. */
    public final float spread = 10.00f;
    /** Model built from random points. */
    public final Model3D cloudModel;

    /**
     * Yields no program while the host has no path state.
     */
    @Override
    public final GlProgram getProgram() {
        SceneShaders ui = host.pathState;
        if (ui != null) {
            return (ParticleShader) ui.dustShader;
        }
        return null;
    }

    @Override
    public final void bindShader(int index) {
        LevelState level = host.level;
        if (level != null) {
            SparseArray segments = level.segments;

            // Segments occupy indexes 0 to totalLength-1, so only the first index past the track
            // gets a cloud.
            if (index == level.totalLength) {
                Vector3 segment1 = (Vector3) segments.get(
                        (index - 2));
                if (segment1 != null) {
                    Vector3 segment2 = (Vector3) segments.get(level.totalLength - 1);
                    if (segment2 != null) {
                        // Neighboring segments differ by one unit in x, so delta is 1 or -1; with
                        // the last two at x 3 and 2, delta is 1 and the cloud lands at x -2 with
                        // rotation 45.
                        float delta = segment1.getX() - segment2.getX();
                        GlTexture texture = host.hud;

                        SceneNode cloud = new SceneNode(cloudModel, texture,
                                segment2.getX() - (delta * 4.00f),
                                (level.totalLength + 4.00f),
                                0.0f,
                                spread, spread, 1.0f,
                                (45 * delta));
                        opaqueNodes.put(index, cloud);
                        cloud.speed = 0.10f;
                    }
                }
            }
        }
    }

    public DustTrailEffects(GameRenderer scene) {
        super(scene);

        this.host = scene;

        Model3D dustModel = new Model3D(scene.renderer);
        // Each of the 3600 floats is drawn in [-0.5, 0.5), so the cloud is centered on its node's
        // position before scaling.
        float[] vertices = new float[3600];

        Random random = new Random();
        for (int i = 0; i < 3600; i++) {
            vertices[i] = (random.nextFloat() - 0.5f);
        }
        dustModel.loadVertices(vertices);

        cloudModel = dustModel;
    }
}
