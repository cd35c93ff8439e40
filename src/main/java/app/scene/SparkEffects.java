/*
 * Places one textured, randomly colored node just short of the track's end and records a point
 * four units past the end on it. Once the level is won, onFinish scatters colored sparks around
 * that point on every other frame. bindShader must run for the end slot before onFinish has
 * anything to emit from, and the sparks go to the host's spark particle effect.
 */
package app.scene;

import android.util.SparseArray;

import app.core.ResourceHelper;
import app.effect.ParticleEffect;
import app.game.DistanceFadeShader;
import app.game.GameMode;
import app.game.GeometryConstants;
import app.game.GlTexture;
import app.game.Model3D;
import app.game.ModelBatch;
import app.game.SceneNode;
import app.game.GlProgram;
import app.game.Vector3;


import velravan.alexey.princess2.R;

import java.util.Random;

/**
 * Places a node at the end of the track and, once the level is won,
 * emits colored sparks around the point stored on that node.
 */
public final class SparkEffects extends ModelBatch {

    /** Offset of the node back from the last segment. */
    private final float trailOffset = 0.45f;

    /** The game scene that owns this particle subsystem. */
    public final GameRenderer host;
    /** Model used for the end-of-track node. */
    public final Model3D endModel;
    /** Texture of the end-of-track node. */
    public final GlTexture endTexture;
    /** Uniform scale applied to the node. */
    public final float sparkScale = 0.1f;

    /**
     * No program is available until the host has a path state.
     */
    @Override
    public final GlProgram getProgram() {
        SceneShaders ui = host.pathState;
        if (ui != null) {
            return (DistanceFadeShader) ui.sparksShader;
        }
        return null;
    }

    @Override
    public final void onFinish() {
        GameRenderer host = this.host;
        // Sparks are emitted only on every other frame.
        if (host.frame % 2 == 0) {
            SparseArray nodes = opaqueNodes;
            int size = nodes.size();
            for (int i = 0; i < size; i++) {
                SceneNode node = (SceneNode) nodes.valueAt(i);
                Vector3 minBounds = node.minBounds;
                if (minBounds != null) {
                    LevelState level = host.level;
                    Random random = host.random;
                    // pow(u, 0.2) < q holds when u < q^5, so a quality of 0.8 spawns on about a
                    // third of checks. The random draw happens before the Win test, so it consumes
                    // host.random even before the level is won.
                    if (level != null && Math.pow(random.nextDouble(), 0.2) < ((MainRenderer) host.renderer).getQualityMonitor().getQuality() && level.state == GameMode.Win) {
                        ParticleEffect effect = host.sparkParticles;
                        if (effect != null) {
                            float centerX = minBounds.getX();
                            // Sparks spread over x within 5 of the center, y up to 5 below it, and
                            // z from 15 to 25.
                            float particleX = random.nextFloat() * 10 + (centerX - 5);
                            float particleY = minBounds.getY() - (random.nextFloat() * 5);
                            float particleZ = (random.nextFloat() * 10) + 15;
                            float[][] colorPalette = EffectBase.colorPalette;
                            effect.spawnParticle(particleX, particleY, particleZ, 0.5f, colorPalette[EffectBase.random.nextInt(colorPalette.length)]);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void bindShader(int position) {
        LevelState level = host.level;
        if (level != null) {
            float height = level.height;
            SparseArray segments = level.segments;
            int totalLength = level.totalLength;
            // Only the slot one past the last segment gets the end node.
            if (position == totalLength) {
                Vector3 segment1 = (Vector3) segments.get(totalLength - 2);
                if (segment1 != null) {
                    Vector3 segment2 = (Vector3) segments.get(level.totalLength - 1);
                    if (segment2 != null) {
                        float delta = segment1.getX() - segment2.getX();
                        endModel.showBackFaces = true;
                        // With the last two segments at x 3 and 2, delta is 1, so the node sits at
                        // x 1.55 and y totalLength-0.45 with rotation 45, just under track height.
                        SceneNode node = new SceneNode(endModel, endTexture,
                                (segment2.getX() - (delta * trailOffset)), (level.totalLength - trailOffset),
                                (height - 0.05f), sparkScale, sparkScale, sparkScale, (45 * delta));
                        float[][] colors = GeometryConstants.cubeVertices;
                        node.setColor(colors[GeometryConstants.random.nextInt(colors.length)]);
                        opaqueNodes.put(position, node);
                        // This spark center is the same point where DustTrailEffects places its
                        // cloud, so sparks surround the dust cloud.
                        node.minBounds = new Vector3((segment2.getX() - (delta * 4.0f)),
                                (level.totalLength + 4.0f), height);
                    }
                }
            }
        }
    }

    public SparkEffects(GameRenderer scene) {
        super(scene);
        this.host = scene;
        // Model and texture are loaded once and shared by every node bindShader creates.
        this.endModel = new Model3D(scene.renderer, 2131427337, 0.00f, scene.shadow, 52);
        this.endTexture = ResourceHelper.obtainTexture(scene.renderer.uiFactory, R.drawable.spark, 0, 0, 0, 0, 62);
    }
}
