package app.scene;

import app.game.ButtonType;

/**
 * Switch table from {@link ButtonType} ordinals to case labels.
 */
public abstract class ButtonIndexMap {
    public static final int[] $SwitchMap$app$game$ButtonType;

    static {
        // Ordinals left unset stay 0, which matches no case. Index 7 needs at least eight
        // ButtonType constants, or class initialization fails; only NoSuchFieldError is caught.
        int[] is = new int[ButtonType.values().length];
        try {
            ButtonType buttons = ButtonType.buttons;
            is[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ButtonType buttons = ButtonType.buttons;
            is[0] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ButtonType buttons = ButtonType.buttons;
            is[3] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ButtonType buttons = ButtonType.buttons;
            is[7] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ButtonType buttons = ButtonType.buttons;
            is[1] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$game$ButtonType = is;
    }
}
