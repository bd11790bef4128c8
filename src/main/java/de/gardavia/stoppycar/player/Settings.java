/*
 * Holds the sound and vibration switches in memory and persists them in their own preference
 * store, separate from the save game. The constructor loads at once; the setters change only
 * memory, so changes reach storage when save runs, which dispose does.
 */
package de.gardavia.stoppycar.player;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Disposable;

import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.interfaces.Service;

public class Settings implements Disposable, Service {

    private static final String PREFERENCE_KEY =       "de.gardavia.stoppycar.settings";
    private static final String PREFERENCE_KEY_SOUND = "sound";
    private static final String PREFERENCE_KEY_VIBRATION = "vibration";

    private static final Preferences preferences = GameManager.app.getPreferences(PREFERENCE_KEY);

    private boolean sound;

    private boolean vibration;

    public Settings() {
        load();
    }

    // values are stored inverted so that missing keys mean "enabled"
    public void save() {
        preferences.putBoolean(PREFERENCE_KEY_SOUND, !sound);
        preferences.putBoolean(PREFERENCE_KEY_VIBRATION, !vibration);
        preferences.flush();
    }

    /**
     * With no stored key, the default false is negated to true, so a fresh install starts with
     * sound and vibration on; a stored true turns the option off.
     */
    public void load() {
        sound = !preferences.getBoolean(PREFERENCE_KEY_SOUND, false);
        vibration = !preferences.getBoolean(PREFERENCE_KEY_VIBRATION, false);
    }

    public boolean isSoundEnabled() {
        return sound;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.sound = soundEnabled;
    }

    public boolean isVibrationEnabled() {
        return vibration;
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        this.vibration = vibrationEnabled;
    }

    @Override
    public void dispose() {
        save();
    }
}
