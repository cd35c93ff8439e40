package app.game;

import app.scene.MenuScreen;
import app.util.Interpolator;

/**
 * Rate menu state for one MenuScreen. It starts enabled, with scale 2.0, level 1 and speed 1.0.
 */
public final class TimedRates {
    public boolean enabled;
    public float scale;
    public int level;
    public final MenuScreen rates;

    public TimedRates(MenuScreen menuScreen) {
        this.rates = menuScreen;
        this.enabled = true;
        this.scale = 2.0f;
        this.level = 1;
        long currentTimeMillis = System.currentTimeMillis();
        // Items are built in the order speed, level, scale, reset. The timestamps between steps
        // feed the slow-start log.
        this.speedItem = new MenuItem(this, 0);
        this.levelItem = new MenuItem(this, 3);
        this.scaleItem = new MenuItem(this, 1);
        long currentTimeMillis2 = System.currentTimeMillis();
        this.resetItem = new MenuItem(this, 2);
        long currentTimeMillis3 = System.currentTimeMillis();
        long currentTimeMillis4 = System.currentTimeMillis();
        this.inputField = new InputField(this);
        long currentTimeMillis5 = System.currentTimeMillis();
        this.keyboard = new Keyboard(this);
        long currentTimeMillis6 = System.currentTimeMillis();
        // log the timings of each step when initialization is slow
        if (currentTimeMillis5 - currentTimeMillis > 100) {
            // The threshold covers only the time up to the end of the InputField, so a slow
            // keyboard alone never triggers the log. For example, 60 ms for the items plus 50 ms
            // for the input field gives 110 ms, which logs.
            Logger logger = menuScreen.host.renderer.app.getLogger();
            // Five deltas are printed: the first three items, reset, the gap between two
            // back-to-back readings, the input field, and the keyboard.
            StringBuilder builder = Interpolator.begin("TMPTime RatesInit = ", currentTimeMillis2 - currentTimeMillis, ",");
            builder.append(currentTimeMillis3 - currentTimeMillis2);
            builder.append(",");
            builder.append(currentTimeMillis4 - currentTimeMillis3);
            builder.append(",");
            builder.append(currentTimeMillis5 - currentTimeMillis4);
            builder.append(",");
            builder.append(currentTimeMillis6 - currentTimeMillis5);
            String message = builder.toString();
            Logger.info(message);
        }
    }

    public kotlinx.coroutines.Job lastTimer;
    public float speed = 1.0f;
    public PageScroller owner;

    public final MenuItem levelItem;
    public final MenuItem scaleItem;
    public final InputField inputField;
    public final MenuItem resetItem;
    public final Keyboard keyboard;
    public final MenuItem speedItem;

    /** The menu page the drawer lives on (Kotlin callers read it as scene). */
    public final MenuScreen getScene() {
        return rates;
    }

    /** The drawer frame every other item is placed against (Kotlin callers read it as frame). */
    public final MenuItem getFrame() {
        return speedItem;
    }
}
