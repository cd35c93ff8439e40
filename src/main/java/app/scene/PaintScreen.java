/*
 * Screen that keeps a list of paint targets, adds two menu buttons and re-runs layout after each
 * click. On exit it logs the first color of each target whose label is longer than two characters,
 * and saving state records the host's current menu as its last page.
 */
package app.scene;

import app.core.ResourceHelper;
import app.game.ColorTarget;
import app.game.GameScene;
import app.game.Logger;
import app.game.MenuButton;
import app.game.Scene;

import velravan.alexey.princess2.R;

import java.util.ArrayList;

/**
 * Paint screen: holds the paint targets and logs the colors chosen for them.
 */
public final class PaintScreen extends Scene {

    /** Time of the last interaction. */
    public long lastTime;

    public final float scale = 0.20f;
    /** Green RGBA color. */
    public final float[] fillColor = {0.0f, 1.0f, 0.0f, 0.8f};
    /** Red RGBA color. */
    public final float[] strokeColor = {1.0f, 0.0f, 0.0f, 0.8f};
    /** The list of paint targets. */
    public final ArrayList paintList = new ArrayList();
    /** The current paint target. */
    public ColorTarget currentFragment;

    @Override
    public final void exit() {
        ArrayList paints = this.paintList;
        int count = paints.size();
        for (int i = 0; i < count; i++) {
            ColorTarget paint = (ColorTarget) paints.get(i);
            // Targets with labels of two characters or fewer are not logged.
            if (paint.label.length() > 2) {
                this.host.app.getLogger().getClass();
                Logger.debug("Paint_" + paint.label, String.valueOf(paint.colors[0]));
            }
        }
    }

    @Override
    public final void saveState() {
        host.lastPage = host.getMenu();
    }

    @Override
    public final void dispatchClick(float x, float y) {
        super.dispatchClick(x, y);
        // The base class handles the click first, so layout reflects any state that handling
        // changed.
        layoutAll();
    }

    public PaintScreen(GameScene scene) {
        super(scene);
        // Buttons are created with indexes 0 and 1, each given this screen at construction.
        new MenuButton(this, 0);

        ResourceHelper.obtainTexture(scene.renderer.uiFactory, R.drawable.half_finish_popup_shadow, 0, 0, 0, 0, 62);
        new MenuButton(this, 1);
    }

    @Override
    public final void logNextFragment() {
        host.renderer.app.getLogger().getClass();
        Logger.print("TMP", "nextFragment= Paint");
    }
}
