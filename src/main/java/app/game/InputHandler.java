package app.game;

/**
 * Subclasses get touch down, move and up events, each with an int argument.
 */
public abstract class InputHandler extends PerThreadArrayCache {
    public boolean hovered;
    public boolean pressed;
    public int pointerId;

    public abstract void onTouchDown(ShaderProgram2 shaderProgram, int i10);

    public abstract void onTouchMove(ShaderProgram2 shaderProgram, int i10);

    public abstract void onTouchUp(ShaderProgram2 shaderProgram, int i10);
}
