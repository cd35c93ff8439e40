package app.scene;

import java.util.Random;

public abstract class EffectBase {

    /** Shared random source used by particle effect processors in this module. */
    public static final Random random = new Random();

    public EffectBase() {
    }

    /** Six-color palette (RGBA) used for spawned sparks. */
    public static final float[][] colorPalette = {
            {15.0f, 0.5f, 0.5f, 1.0f}, // paletteRed
            {0.5f, 15.0f, 0.5f, 1.0f}, // paletteGreen
            {0.5f, 0.5f, 15.0f, 1.0f}, // paletteBlue
            {15.0f, 15.0f, 0.5f, 1.0f}, // paletteYellow
            {0.5f, 15.0f, 15.0f, 1.0f}, // paletteCyan
            {15.0f, 0.5f, 15.0f, 1.0f}  // paletteMagenta
    };
}
