/*
 * Drives play in the traffic jam module: holding space, a touch or the left mouse button stops the
 * player's vehicle in the Game state, and releasing makes it go again. Back or escape steps Game
 * to Pause to Result to the main module, and Selection also leaves to the main module. In
 * development mode the menu key toggles debug mode.
 */
package de.gardavia.stoppycar.modules.input;

import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;

import de.gardavia.stoppycar.StoppyCarLauncher;
import de.gardavia.stoppycar.entities.Vehicle;
import de.gardavia.stoppycar.interfaces.AdHandler;
import de.gardavia.stoppycar.modules.MainModule;
import de.gardavia.stoppycar.modules.ModuleManager;
import de.gardavia.stoppycar.modules.TrafficJam;
import de.gardavia.stoppycar.player.PlayerProfile;
import de.gardavia.stoppycar.player.Settings;

import net.seldelia.kengine.evo.GameLauncher;
import net.seldelia.kengine.evo.GameManager;

public class TrafficJamInput extends Input<TrafficJam> {

    public TrafficJamInput(TrafficJam trafficJam) {
        super(trafficJam);
    }

    @Override
    public boolean keyDown(int keycode) {
        // handled starts true so acting branches need no assignment; only unmatched keys and the
        // default state case reset it to false.
        boolean handled = true;

        if (keycode == Keys.SPACE) {
            // Space acts like a touch press, so keyboard and touch share one stop logic.
            handled = executeTouchDown();
        } else {
            final GameLauncher launcher = GameManager.getService(GameLauncher.class);
            final Settings settings = GameManager.getService(Settings.class);
            final ModuleManager moduleManager = GameManager.getService(ModuleManager.class);
            assert launcher != null;
            assert settings != null;
            assert moduleManager != null;

            if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {

                switch (module.getState()) {
                    case Game:
                        module.setState(TrafficJam.State.Pause);

                        if (settings.isVibrationEnabled())
                            GameManager.input.vibrate(StoppyCarLauncher.FEEDBACK_VIBRATION);

                        break;
                    case Pause: {
                        final PlayerProfile playerProfile = GameManager.getService(PlayerProfile.class);
                        assert playerProfile != null;

                        // The profile updates run before save() so the saved data includes this
                        // run, and all of it happens before switching to Result.
                        playerProfile.updateHighScore();
                        playerProfile.updateTotalScore();
                        playerProfile.updateTotalDistance();
                        playerProfile.addAttempt();
                        playerProfile.save();

                        module.setState(TrafficJam.State.Result);

                        if (settings.isVibrationEnabled())
                            GameManager.input.vibrate(StoppyCarLauncher.FEEDBACK_VIBRATION);

                        break;
                    }
                    case Result:
                        launcher.setGameModule(moduleManager.get(MainModule.class));

                        if (settings.isVibrationEnabled())
                            GameManager.input.vibrate(StoppyCarLauncher.FEEDBACK_VIBRATION);

                        break;
                    case Selection:
                        launcher.setGameModule(moduleManager.get(MainModule.class));

                        final AdHandler adHandler = GameManager.getService(AdHandler.class);
                        // Math.random() is in [0, 1), so random is 0, 1 or 2 and the interstitial
                        // is requested on about one in three exits from Selection, only if an
                        // AdHandler service exists.
                        final int random = (int) (Math.random() * 3.0);

                        if (random == 0 && adHandler != null)
                            adHandler.showInterstitial(true);

                        if (settings.isVibrationEnabled())
                            GameManager.input.vibrate(StoppyCarLauncher.FEEDBACK_VIBRATION);

                        break;
                    default:
                        handled = false;
                        break;
                }
            } else if (keycode == Keys.MENU && GameManager.isDevelopmentMode()) {
                // Outside development mode the menu key falls through and is reported unhandled.
                GameManager.setDebugMode(!GameManager.isDebugMode());
            } else
                handled = false;
        }

        return handled;
    }

    @Override
    public boolean keyUp(int keycode) {
        // The vehicle goes again only when space is released and neither a touch nor the space key
        // is still held, so releasing one of two held inputs keeps it stopped.
        return keycode == Keys.SPACE && !GameManager.input.isTouched() &&
                !GameManager.input.isKeyPressed(Keys.SPACE) && executeTouchUp();

    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // libGDX reports touches as Buttons.LEFT, so a finger press and a left mouse click both
        // stop the vehicle.
        return button == Buttons.LEFT && executeTouchDown();
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return button == Buttons.LEFT && !GameManager.input.isTouched() &&
                !GameManager.input.isKeyPressed(Keys.SPACE) && executeTouchUp();
    }

    /**
     * Returns true only in the Game state, after telling the player's vehicle to stop; in any
     * other state the press is left unhandled.
     */
    private boolean executeTouchDown() {
        final Vehicle player = module.getPlayer();

        boolean handled;
        switch (module.getState()) {
            case Game:
                player.setStop();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    /**
     * Mirror of executeTouchDown: in the Game state the vehicle is told to go, otherwise nothing
     * happens and false is returned.
     */
    private boolean executeTouchUp() {
        boolean handled;
        switch (module.getState()) {
            case Game:
                final Vehicle player = module.getPlayer();

                player.setGo();

                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }
}
