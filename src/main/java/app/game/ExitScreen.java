/*
 * An exit scene whose saveState always switches back to the menu page. It also finishes the
 * attached activity when called within one second of lastPressTime. The constructor creates six
 * PromoMenuItems in a fixed order, and items is the scene's touchables list itself.
 */
package app.game;

import velravan.alexey.princess2.GameActivity;

/**
 * Only the items with ids 5 and 3 are kept in fields; the items with ids 4, 0, 1 and 2 are created
 * in that order and not stored here.
 */
public final class ExitScreen extends Scene {
    /**
     * Set only in enter(), so saveState's one-second window counts from when the scene was
     * entered.
     */
    public long lastPressTime;
    /** The items that take clicks, under the name PromoMenuItem uses. */
    public final java.util.List<Sprite> items = this.touchables;
    /**
     * Field initializers run after super(scene) and before the constructor body, so the item with
     * id 5 is created before ids 4, 3, 0, 1 and 2.
     */
    public final PromoMenuItem resumeAction = new PromoMenuItem(this, 5);
    public final PromoMenuItem pauseAction;
    public long startTime;

    public ExitScreen(GameScene scene) {
        super(scene);

        new PromoMenuItem(this, 4);
        this.pauseAction = new PromoMenuItem(this, 3);
        new PromoMenuItem(this, 0);
        new PromoMenuItem(this, 1);
        new PromoMenuItem(this, 2);
    }

    @Override
    public final void saveState() {
        // A second press within one second closes the app
        if (System.currentTimeMillis() - this.lastPressTime < 1000L) {
            this.settings.lastPage = this.settings.getMenu();
            GameActivity activity = this.settings.activityHolder.activity;
            // With no activity attached, only the page switch happens and nothing finishes.
            if (activity != null) {
                this.host.app.getLogger();
                Logger.info("MainActivity closeApp()");
                activity.finish();
            }
        } else {
            this.settings.lastPage = this.settings.getMenu();
        }
    }

    @Override
    public final void logNextFragment() {
        // Only logs; no exit action is taken here.
        this.host.app.getLogger();
        Logger.print("TMP", "nextFragment= ExitApp");
    }

    @Override
    public final void enter() {
        super.enter();
        this.lastPressTime = System.currentTimeMillis();
    }
}
