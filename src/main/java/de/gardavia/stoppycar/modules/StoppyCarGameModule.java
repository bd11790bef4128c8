/*
 * Base class for the game's screens: it fixes a logical width of 1080, derives the height from the
 * screen's aspect ratio, exposes both, and by default returns to the first module on the launcher
 * stack.
 */
package de.gardavia.stoppycar.modules;

import net.seldelia.kengine.evo.GameLauncher;
import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.modules.AbstractGameModule;
import net.seldelia.kengine.evo.resources.ResourceManager;

public abstract class StoppyCarGameModule extends AbstractGameModule {
  
  protected final ResourceManager rm = GameManager.getService(ResourceManager.class);
  protected float width = 1080;
  /**
   * Keeps the screen's aspect ratio at a fixed width: a 1080 x 2160 screen gives a height of
   * 2160/1080 x 1080 = 2160.
   */
  protected float height = (GameManager.graphics.getHeight()/(float) GameManager.graphics.getWidth())*width;
  
  public float getWidth() {
    return width;
  }
  
  public float getHeight() {
    return height;
  }
  
  public void backToOrigin() {
    GameLauncher launcher = GameManager.getService(GameLauncher.class);
    assert launcher != null;
    // Switches to whatever module sits at index 0 of the launcher's stack.
    launcher.setGameModule(launcher.getGameModuleStack()[0]);
  }
  
}
