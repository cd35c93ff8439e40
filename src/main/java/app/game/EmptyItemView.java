/*
 * A Sprite whose onInit does nothing, so it adds no content of its own.
 */
package app.game;

public final class EmptyItemView extends Sprite {
    @Override
    public final void onInit() {
    }

    public EmptyItemView(Scene scene, GameRenderer gameRenderer) {
        super(scene, gameRenderer);
    }
}
