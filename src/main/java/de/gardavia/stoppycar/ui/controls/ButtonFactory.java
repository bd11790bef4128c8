/*
 * Builds Button and TextButton instances whose onClick is supplied by one of three kinds of
 * target: a game module to switch to, a named action string, or a Runnable. Each method looks up
 * the background region by name in the ResourceManager, and the anonymous subclass keeps the
 * target and acts on it when clicked.
 */
package de.gardavia.stoppycar.ui.controls;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import de.gardavia.stoppycar.modules.StoppyCarGameModule;

import net.seldelia.kengine.evo.GameLauncher;
import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.resources.ResourceManager;

public class ButtonFactory {

    /**
     * Fetched once when the factory is created, so the ResourceManager service has to be
     * registered before then.
     */
    private final ResourceManager rm = GameManager.getService(ResourceManager.class);

    /**
     * A click hands targetModule to the GameLauncher service, switching the active module.
     */
    public TextButton createTextButton(String text, String regionName, float x, float y, final StoppyCarGameModule targetModule) {
        TextureRegion region = rm.get(regionName, TextureRegion.class);
        return new TextButton(region, x, y, text) {
            @Override
            public void onClick() {
                changeModule(targetModule);
            }
        };
    }

    /**
     * The action is resolved only at click time, so an unknown string still builds a button and
     * just logs when pressed.
     */
    public TextButton createTextButton(String text, String regionName, float x, float y, final String action) {
        TextureRegion region = rm.get(regionName, TextureRegion.class);
        return new TextButton(region, x, y, text) {
            @Override
            public void onClick() {
                doAction(action);
            }
        };
    }

    public TextButton createTextButton(String text, String regionName, float x, float y, final Runnable runnable) {
        TextureRegion region = rm.get(regionName, TextureRegion.class);
        return new TextButton(region, x, y, text) {
            @Override
            public void onClick() {
                runnable.run();
            }
        };
    }

    public Button createButton(String regionName, float x, float y, final StoppyCarGameModule targetModule) {
        TextureRegion region = rm.get(regionName, TextureRegion.class);
        return new Button(region, x, y) {
            @Override
            public void onClick() {
                changeModule(targetModule);
            }
        };
    }

    public Button createButton(String regionName, float x, float y, final String action) {
        TextureRegion region = rm.get(regionName, TextureRegion.class);
        return new Button(region, x, y) {
            @Override
            public void onClick() {
                doAction(action);
            }
        };
    }

    public Button createButton(String regionName, float x, float y, final Runnable runnable) {
        TextureRegion region = rm.get(regionName, TextureRegion.class);
        return new Button(region, x, y) {
            @Override
            public void onClick() {
                runnable.run();
            }
        };
    }

    /**
     * The launcher is looked up on every click rather than cached, so whichever launcher is
     * registered at that moment is used.
     */
    private void changeModule(StoppyCarGameModule targetModule) {
        GameLauncher launcher = GameManager.getService(GameLauncher.class);
        assert launcher != null;

        launcher.setGameModule(targetModule);
    }
    private void doAction(String action)
    {
        // Only "quit" has an effect, ending the application; anything else is logged at debug
        // level. Switching on a null string throws NullPointerException.
        switch (action) {
            case "quit":GameManager.app.exit();
                break;
            default:
                GameManager.app.debug("ButtonFactory","button action '"+action+"' unknown!");
                break;
        }
    }

}
