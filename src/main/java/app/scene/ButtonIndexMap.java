package app.scene;

import app.game.ControlMode;

/**
 * Switch table from {@link ControlMode} ordinals to case labels.
 */
public abstract class ButtonIndexMap {
    public static final int[] $SwitchMap$app$game$ControlMode;

    static {
        // Ordinals left unset stay 0, which matches no case. Index 7 needs at least eight
        // ControlMode constants, or class initialization fails; only NoSuchFieldError is caught.
        int[] is = new int[ControlMode.values().length];
        try {
            ControlMode buttons = ControlMode.buttons;
            is[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ControlMode buttons = ControlMode.buttons;
            is[0] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ControlMode buttons = ControlMode.buttons;
            is[3] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ControlMode buttons = ControlMode.buttons;
            is[7] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ControlMode buttons = ControlMode.buttons;
            is[1] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$game$ControlMode = is;
    }
}
