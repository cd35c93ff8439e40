/*
 * Indices 1, 3 and 4 are written, so GameMode needs at least five values, otherwise the uncaught
 * out-of-bounds write fails class initialisation.
 */
package app.game;

// Lookup table from GameMode ordinals to switch case numbers
public abstract class ModeMapping {
    public static final int[] caseNumbers;

    static {
        // Ordinals that get no entry stay at 0.
        int[] map = new int[GameMode.values().length];
        try {
            GameMode mode = GameMode.New;
            map[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            GameMode mode = GameMode.New;
            map[4] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            GameMode mode = GameMode.New;
            map[3] = 3;
        } catch (NoSuchFieldError e) {
        }
        caseNumbers = map;
    }
}
