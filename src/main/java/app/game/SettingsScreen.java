/*
 * A settings scene holding the volume panel texture, four labels, a volume control and a music
 * slider. Its constructor builds a ControlPanel listing every control mode in the application's
 * controlModesByName map, with one text row and one button per mode. On exit it logs the chosen
 * control type and the volume and music levels as percentages.
 */
package app.game;

import velravan.alexey.princess2.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class SettingsScreen extends Scene {
    public final GlTexture panel;
    public final Label volumeBar;
    public final Label musicBar;
    public ControlPanel entryList;
    public final VolumeControl volumeModel;
    public final SliderControl musicModel;
    public final ArrayList entries = new ArrayList<>();
    public final ArrayList<SliderControl> sliders = new ArrayList<>();

    public SettingsScreen(GameScene gameScene) {
        super(gameScene);
        this.panel = gameScene.renderer.uiFactory.obtainTexture(R.drawable.menu_volume);
        // Labels are created with ids 1, 3, 2 and 0, and only ids 1 and 2 are kept in fields.
        this.volumeBar = new Label(this, 1);
        new Label(this, 3);
        this.musicBar = new Label(this, 2);
        new Label(this, 0);
        this.volumeModel = new VolumeControl(this);
        this.musicModel = new SliderControl(this);
        HashMap hashMap = gameScene.app.controlModesByName;
        if (hashMap != null) {
            // Under the map's lock: the wallpaper service may add its mode meanwhile.
            synchronized (hashMap) {
            Iterator it = hashMap.entrySet().iterator();
            while (it.hasNext()) {
                Object next = it.next();
                String label = (String) ((Map.Entry) next).getKey();
                ButtonType buttonType = (ButtonType) ((Map.Entry) next).getValue();
                // The panel is created on the first entry, so a null or empty map leaves entryList
                // null.
                if (this.entryList == null) {
                    this.entryList = new ControlPanel(this);
                }
                ControlPanel controlPanel = this.entryList;
                // levelItems and rowItems each get one entry per mode, in the map's iteration
                // order, which a HashMap does not fix.
                if (controlPanel != null && controlPanel.levelItems != null) {
                    controlPanel.levelItems.add(new TextControl(controlPanel, label, buttonType));
                }
                ControlPanel controlPanel2 = this.entryList;
                if (controlPanel2 != null && controlPanel2.rowItems != null) {
                    controlPanel2.rowItems.add(new ControlButton(controlPanel2, buttonType));
                }
            }
            }
        }
    }

    @Override
    public final void exit() {
        GameScene gameScene = this.gameScene;
        ButtonType buttonType = gameScene.app.controlType;
        // With no control type chosen, no controlType line is logged.
        if (buttonType != null) {
            Logger logger = gameScene.renderer.app.getLogger();
            String name = buttonType.name();
            Logger.debug("controlType", name);
        }
        Logger logger2 = gameScene.renderer.app.getLogger();
        // volume is logged as a percentage rounded down to a multiple of 5
        String volumePercent = String.valueOf(((int) (this.volumeModel.lastVolume * 20)) * 5);
        Logger.debug("volume", volumePercent);
        // Music volume is logged only when settings exist and the slider holds a value.
        if (gameScene.renderer.app.settings != null) {
            Number number = this.musicModel.value;
            if (number != null) {
                float floatValue = number.floatValue();
                Logger logger3 = gameScene.renderer.app.getLogger();
                // Music uses the same rounding as volume: 0.47 gives (int) 9.4 = 9, times 5 = 45.
                String musicPercent = String.valueOf(((int) (floatValue * 20)) * 5);
                Logger.debug("musicVolume", musicPercent);
            }
        }
    }

    @Override
    public final void saveState() {
        GameScene gameScene = this.gameScene;
        // Records the current menu page as lastPage in the game scene.
        gameScene.lastPage = gameScene.getMenu();
    }

    @Override
    public final void logNextFragment() {
        this.gameScene.renderer.app.getLogger();
        Logger.print("TMP", "nextFragment= Settings");
    }
}
