package app.game;

// Lookup table from Mode ordinals to switch case numbers
public abstract class ModeMapping {
    public static final int[] $SwitchMap$app$game$Mode;

    static {
        int[] map = new int[Mode.values().length];
        try {
            Mode mode = Mode.New;
            map[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            Mode mode = Mode.New;
            map[4] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            Mode mode = Mode.New;
            map[3] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$game$Mode = map;
    }
}
