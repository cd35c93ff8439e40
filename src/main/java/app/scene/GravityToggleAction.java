package app.scene;

import app.game.GlTexture;
import app.game.Logger;
import app.game.TexturedNode;
import app.game.ToggleButton;
import velravan.alexey.princess2.GameApplicationSDK16;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

/**
 * Toggles gravity mode: creates or destroys the {@link SensorController}
 * and updates the settings icon.
 */
public final class GravityToggleAction implements Function0 {

    /** The main application reference. */
    public final GameApplicationSDK16 app;
    /** The settings toggle button UI element. */
    public final ToggleButton settings;
    /** Texture shown when gravity mode is active. */
    public final GlTexture onIcon;
    /** Texture shown when gravity mode is inactive. */
    public final GlTexture offIcon;

    /**
     * @param app      The main application reference.
     * @param settings The settings toggle button UI element.
     * @param onIcon   Texture shown when gravity mode is active.
     * @param offIcon  Texture shown when gravity mode is inactive.
     */
    public GravityToggleAction(GameApplicationSDK16 app, ToggleButton settings, GlTexture onIcon, GlTexture offIcon) {
        this.app = app;
        this.settings = settings;
        this.onIcon = onIcon;
        this.offIcon = offIcon;
    }

    /**
     * The controller reference is the only record of gravity mode: a non-null wallpaperSession
     * means on.
     */
    @Override
    public final Object invoke() {
        GameApplicationSDK16 app = this.app;
        if (app.wallpaperSession == null) {
            app.wallpaperSession = new SensorController(app);
            app.wallpaperSession.registerSensors();
        } else {
            // Sensors are unregistered before the field is cleared, because once it is null the
            // controller can no longer be reached.
            app.wallpaperSession.unregisterSensors();
            app.wallpaperSession = null;
        }
        // The icon and the log both reflect the state after the toggle, so onIcon and "on" go with
        // a controller that now exists.
        ((TexturedNode) CollectionsKt.last(settings.nodes)).texture =
                app.wallpaperSession != null ? onIcon : offIcon;

        String stateStr = app.wallpaperSession != null ? "on" : "off";
        // getClass() only makes a null logger fail here with NullPointerException; debug itself is
        // a static call.
        app.getLogger().getClass();
        Logger.debug("Gravity", stateStr);
        return Unit.INSTANCE;
    }
}
