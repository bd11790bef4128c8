/*
 * Settings screen that toggles sound and vibration, signs in to or out of the Google Play Games
 * handler, and links to the about screen and back. The constructor loads the road texture, sign
 * and fonts once. Each show() call rebuilds the cameras, the plate panel and the buttons, installs
 * the input processor and starts an entry animation on the module's own TweenManager. update()
 * advances that manager, so the slides only move while it is called. render() tiles the road
 * behind everything, renderUI() draws the plate, labels and buttons, and the origin field
 * remembers where to return after a detour through the about screen.
 */
package de.gardavia.stoppycar.modules;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import de.gardavia.stoppycar.interfaces.AdHandler;
import de.gardavia.stoppycar.interfaces.GooglePlayGamesHandler;
import de.gardavia.stoppycar.modules.input.SettingsModuleInput;
import de.gardavia.stoppycar.player.Settings;
import de.gardavia.stoppycar.ui.controls.Button;
import de.gardavia.stoppycar.ui.controls.ImageToggleButton;
import de.gardavia.stoppycar.ui.controls.Panel;
import de.gardavia.stoppycar.ui.controls.TextButton;
import de.gardavia.stoppycar.ui.controls.tween.UiElementAccessor;

import net.seldelia.kengine.evo.GameLauncher;
import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.resources.LanguageManager;
import net.seldelia.kengine.evo.resources.ResourceManager;

public class SettingsModule extends StoppyCarGameModule {
  
  /**
   * Every clickable control built in show(), in creation order; renderUI() draws them and
   * getButtons() hands out copies of them.
   */
  private Array<Button> buttons;
  
  private LanguageManager lang;
  
  /**
   * Module to go back to instead of the first module on the launcher stack; null means use the
   * default from the superclass.
   */
  private StoppyCarGameModule origin;
  
  private Panel plate;
  
  private ImageToggleButton sound;
  private ImageToggleButton vibration;
  
  private TextureRegion road;
  private TextureRegion settingsSign;
  
  private BitmapFont font;
  private BitmapFont fontBig;
  
  /**
   * Created once in the constructor and kept across show() calls, so tweens started by a previous
   * show() stay in the same manager.
   */
  private TweenManager tweenManager;
  
  /**
   * Resources are fetched here once rather than in show(), so reopening the screen does not look
   * them up again.
   */
  public SettingsModule() {
    ResourceManager rm = GameManager.getService(ResourceManager.class);
    assert rm != null;
    this.road = rm.get("road#", TextureRegion.class);
    this.settingsSign = rm.get("ui#working", TextureRegion.class);
    this.font = rm.get("din", BitmapFont.class);
    this.fontBig = rm.get("din_big", BitmapFont.class);
    this.tweenManager = new TweenManager();
  }
  
  /**
   * Rebuilds all controls from scratch, so any state held by the previous buttons is dropped each
   * time the screen is shown.
   */
  @Override
  public void show() {
    ResourceManager rm = GameManager.getService(ResourceManager.class);
    final Settings settings = GameManager.getService(Settings.class);
    lang = GameManager.getService(LanguageManager.class);
    assert rm != null;
    assert settings != null;
    assert lang != null;
  
    setBackground(Color.WHITE);
  
    // A fresh list replaces the old one, so buttons do not pile up when show() runs more than
    // once.
    buttons = new Array<Button>();
  
    // Compile camera
    OrthographicCamera cam = new OrthographicCamera(width, height);
    // Shifting by half the size puts the origin at the bottom-left, so drawing coordinates run
    // from 0 to width and 0 to height.
    cam.translate(width/2, height/2, 0);
    setCamera(cam);
  
    // UI Cam
    OrthographicCamera camUi = new OrthographicCamera(width, height);
    camUi.translate(width/2, height/2, 0);
    setUiCamera(camUi);
  
    // Compile plate for info text
    Skin skin = rm.get("plate", Skin.class);
    Drawable drawable = skin.getDrawable("plate");
    // The x works out to 75 whatever the width, so the panel is centred: with width 1080 it spans
    // 930 units from x 75 to 1005, and its top sits 200 below the module's top edge.
    plate = new Panel(drawable, (getWidth() - (getWidth() - 150))/2, getHeight() - 900, getWidth() - 150, 700);

    TextureRegion region = rm.get("ui#arrow_white_left", TextureRegion.class);
    TextButton back = new TextButton(region, 100, getHeight()/2-700, lang.get("game.back")) {
      @Override
      public void onClick() {
        backToOrigin();
        // Clearing the origin after leaving keeps a later visit from returning to a stale module.
        setOrigin(null);
      }
    };
    back.setAlign(Align.right);
    buttons.add(back);
  
    TextureRegion rightButton = rm.get("ui#arrow_white_right", TextureRegion.class);
    Button about = new TextButton(rightButton, getWidth() - 100, getHeight()/2-700, lang.get("game.about")) {
      @Override
      public void onClick() {
        GameLauncher launcher = GameManager.getService(GameLauncher.class);
        ModuleManager moduleManager = GameManager.getService(ModuleManager.class);
        assert launcher != null;
        assert moduleManager != null;
        
        // The module at index 0 of the launcher stack is taken as the screen the player came from.
        StoppyCarGameModule gameModule = ((StoppyCarGameModule) launcher.getGameModuleStack()[0]);
        // About and settings are excluded so that moving between these two screens never makes
        // either of them the return target and the back button still leads out of the pair.
        if(!(gameModule instanceof AboutModule) && !(gameModule instanceof SettingsModule)) {
          setOrigin(gameModule);
        }
        launcher.setGameModule(moduleManager.get(AboutModule.class));
      }
    };
    // Shifting left by its own width right-aligns the button: its right edge ends 100 units inside
    // the module's right edge.
    about.setX(about.getX()-about.getWidth());
    buttons.add(about);
  
    // Captured as a final local so the anonymous click handlers below can use it as the slide-out
    // target.
    final float moduleWidth = getWidth();
  
    TextureRegion rightButtonGPG = rm.get("ui#arrow_white_right_gpg", TextureRegion.class);
    // Sits 150 units above the about button; it and the logout button share this spot and only one
    // is slid in at a time.
    TextButton login = new TextButton(rightButtonGPG, getWidth() - 100, getHeight()/2-550, lang.get("game.login")) {
      @Override
      public void onClick() {
        GooglePlayGamesHandler googlePlayGamesHandler = GameManager.getService(GooglePlayGamesHandler.class);
        if(googlePlayGamesHandler != null) {
          googlePlayGamesHandler.signIn();
        }
        // Targeting the module width slides the clicked button off the right edge.
        Timeline.createSequence()
            .beginSequence()
            .push(Tween.to(this, UiElementAccessor.POSITION_X, 1)
                .target(moduleWidth)
                .ease(TweenEquations.easeOutExpo))
            .end()
            .start(tweenManager);
      }
    };
    // Same right alignment as the about button, so both end at the same right edge.
    login.setX(login.getX() - login.getWidth());
    login.setMaxWidth(login.getWidth() - 180);
    login.setTextOffsetX(50);
    buttons.add(login);
    
    // Same region and position as the login button; it starts off screen and is shown only when
    // the handler reports a signed-in player.
    TextButton logout = new TextButton(rightButtonGPG, getWidth() - 100, getHeight()/2-550, lang.get("game.logout")) {
      @Override
      public void onClick() {
        GooglePlayGamesHandler googlePlayGamesHandler = GameManager.getService(GooglePlayGamesHandler.class);
        if(googlePlayGamesHandler != null) {
          googlePlayGamesHandler.signOut();
        }
        Timeline.createSequence()
            .beginSequence()
            .push(Tween.to(this, UiElementAccessor.POSITION_X, 1)
                .target(moduleWidth)
                .ease(TweenEquations.easeOutExpo))
            .end()
            .start(tweenManager);
      }
    };
    logout.setMaxWidth(logout.getWidth() - 180);
    logout.setX(logout.getX() - logout.getWidth());
    logout.setTextOffsetX(50);
    buttons.add(logout);
  
    // Compile sound button
    TextureRegion active = rm.get("ui#sound_active", TextureRegion.class);
    TextureRegion disabled = rm.get("ui#sound_disabled", TextureRegion.class);
    // Placed at (45, 320) and added as a child of the plate, which suggests plate-relative
    // coordinates; the vibration toggle below sits at (45, 60).
    this.sound = new ImageToggleButton(null, 45, 320, active, disabled) {
      @Override
      public void onClick() {
        // Flips the stored setting; the image follows because isActive() reads the setting back on
        // every query instead of caching it.
        settings.setSoundEnabled(!settings.isSoundEnabled());
      }
    
      @Override
      public boolean isActive() {
        return settings.isSoundEnabled();
      }
    };
    this.sound.setBackground(null);
    this.sound.setInactiveOnTop(false);
    plate.addChild(this.sound);
    buttons.add(this.sound);
  
    // Compile vibration button
    TextureRegion vibrationActive = rm.get("ui#vibration_active", TextureRegion.class);
    TextureRegion vibrationDisabled = rm.get("ui#vibration_disabled", TextureRegion.class);
    this.vibration = new ImageToggleButton(null, 45, 60, vibrationActive, vibrationDisabled) {
      @Override
      public void onClick() {
        settings.setVibrationEnabled(!settings.isVibrationEnabled());
      }
    
      @Override
      public boolean isActive() {
        return settings.isVibrationEnabled();
      }
    };
    this.vibration.setBackground(null);
    this.vibration.setInactiveOnTop(false);
    plate.addChild(this.vibration);
    buttons.add(this.vibration);
  
    // Touch input is routed to a SettingsModuleInput built around this module from now on.
    GameManager.input.setInputProcessor(new SettingsModuleInput(this));
  
    // The ad handler is optional; when present the top banner is shown and the bottom one hidden
    // while this screen is up.
    AdHandler adHandler = GameManager.getService(AdHandler.class);
    if(adHandler != null) {
      adHandler.showBottomBanner(false);
      adHandler.showTopBanner(true);
    }
  
    // The first block snaps back off the left edge and the three right-hand buttons past the right
    // edge. The parallel block then drops the plate in from the top and slides back and about in
    // after 0.4 s and 0.5 s. Targets such as back.getX() are read now, before the set tweens run,
    // so they hold the laid-out resting positions.
    Timeline timeline = Timeline.createSequence()
        .beginSequence()
        .push(Tween.set(back, UiElementAccessor.POSITION_X).target(-back.getWidth()))
        .push(Tween.set(about, UiElementAccessor.POSITION_X).target(getWidth()))
        .push(Tween.set(login, UiElementAccessor.POSITION_X).target(getWidth()))
        .push(Tween.set(logout, UiElementAccessor.POSITION_X).target(getWidth()))
        .end()
        .beginParallel()
        .push(Tween.from(plate, UiElementAccessor.POSITION_Y, 1)
            .target(getHeight())
            .ease(TweenEquations.easeOutExpo))
        .push(Tween.to(back, UiElementAccessor.POSITION_X, 1)
            .delay(0.4f)
            .target(back.getX())
            .ease(TweenEquations.easeOutExpo))
        .push(Tween.to(about, UiElementAccessor.POSITION_X, 1)
            .delay(0.5f)
            .target(about.getX())
            .ease(TweenEquations.easeOutExpo));
    
    // Only one of login and logout is slid in, chosen from the sign-in state at this moment;
    // without a handler both stay off screen.
    GooglePlayGamesHandler googlePlayGamesHandler = GameManager.getService(GooglePlayGamesHandler.class);
    if(googlePlayGamesHandler != null) {
      if(googlePlayGamesHandler.isSignedIn()) {
        timeline = timeline.push(Tween.to(logout, UiElementAccessor.POSITION_X, 1)
            .delay(0.3f)
            .target(about.getX())
            .ease(TweenEquations.easeOutExpo));
      } else {
        timeline = timeline.push(Tween.to(login, UiElementAccessor.POSITION_X, 1)
            .delay(0.3f)
            .target(about.getX())
            .ease(TweenEquations.easeOutExpo));
      }
    }
    // Closing the parallel block and starting it on the module's manager; nothing moves until
    // update() feeds it time.
    timeline
        .end()
        .start(tweenManager);
    
    // Sign-in finishes asynchronously, so a callback slides in the matching button once the
    // outcome is known.
    if(googlePlayGamesHandler != null) {
      googlePlayGamesHandler.addConnectionCallback(new GooglePlayGamesHandler.ConnectionCallback() {
        @Override
        public void onConnectionEstablished() {
          // On a successful connection the logout button slides in to the about button's x, after
          // 0.3 s.
          Timeline timeline = Timeline.createSequence()
              .beginSequence();
          timeline
              .push(Tween.to(logout, UiElementAccessor.POSITION_X, 1)
                  .delay(0.3f)
                  .target(about.getX())
                  .ease(TweenEquations.easeOutExpo))
              .end()
              .start(tweenManager);
        }
  
        @Override
        public void onConnectionCanceld() {
          // When the connection is cancelled the login button slides back in so the player can try
          // again.
          Timeline timeline = Timeline.createSequence()
              .beginSequence();
          timeline
              .push(Tween.to(login, UiElementAccessor.POSITION_X, 1)
                  .delay(0.3f)
                  .target(about.getX())
                  .ease(TweenEquations.easeOutExpo))
              .end()
              .start(tweenManager);
        }
      });
    }
  }
  
  @Override
  public void hide() {
    
  }
  
  @Override
  public void dispose() {
  
  }
  
  @Override
  public void render(SpriteBatch batch) {
    batch.begin();
    // The road tiles are drawn with blending off, and blending is switched back on before end() so
    // later drawing with this batch blends normally.
    batch.disableBlending();
    // Render background
    for(int i = 0; i < getHeight(); i += road.getRegionHeight()) {
      // Tiles the road upward from y 0 in steps of its region height until the module height is
      // covered; the last tile may reach past the top.
      batch.draw(road, 0, i);
    }
    batch.enableBlending();
    batch.end();
  }
  
  @Override
  public void renderUI(SpriteBatch batch) {
    batch.begin();
  
    float width = plate.getWidth();
    float height = plate.getHeight();
    float x = plate.getX();
    float y = plate.getY();
  
    plate.renderUI(batch);
    // The sign overlaps the plate's top-left corner, pushed 25 units left and 25 units above the
    // top edge.
    batch.draw(settingsSign, x - 25, y + height - settingsSign.getRegionHeight() + 25);
  
    // The big font is shrunk for the title and set back to 1 afterwards, because the font object
    // comes from the resource manager and other code drawing with it expects the normal scale.
    fontBig.getData().setScale(0.45f);
    String text = lang.get("game.settings");
    GlyphLayout layout = new GlyphLayout(font, text);
    fontBig.draw(batch, text, x + 10, y + height - layout.height / 2, width, Align.center, true);
    fontBig.getData().setScale(1f);
    
  
    // The label text follows the live setting through isActive(), so it changes as soon as the
    // toggle is clicked.
    if(sound.isActive()) {
      text = lang.get("settings.sound.enabled");
    } else {
      text = lang.get("settings.sound.disabled");
    }
    layout.setText(font, text);
    // Text starts 30 units right of the toggle. Since the font draws downward from the given y,
    // adding half the text height to the toggle's centre centres the line on the toggle.
    font.draw(batch, text, sound.getX() + sound.getWidth() + 30, sound.getY() + sound.getHeight() / 2 + layout.height / 2, width, Align.left, true);
  
    if(vibration.isActive()) {
      text = lang.get("settings.vibration.enabled");
    } else {
      text = lang.get("settings.vibration.disabled");
    }
    layout.setText(font, text);
    font.draw(batch, text, vibration.getX() + vibration.getWidth() + 30, vibration.getY() + vibration.getHeight() / 2 + layout.height / 2, width, Align.left, true);
  
    // Buttons are drawn last, so they appear on top of the plate and the labels.
    for(Button button : getButtons()) {
      button.renderUI(batch);
    }
  
    batch.end();
  }
  
  @Override
  public void update(float delta) {
    // Drives every tween started on this screen; without this call the entry and slide-out
    // animations would never advance.
    tweenManager.update(delta);
  }
  
  public Button[] getButtons() {
    // Returns a new array on each call, so callers can iterate it while the list itself stays
    // unchanged.
    return buttons.toArray(Button.class);
  }
  
  @Override
  public boolean isSkippable() {
    return true;
  }
  
  @Override
  public void backToOrigin() {
    // With no recorded origin the superclass returns to the first module on the launcher stack;
    // otherwise the recorded module is shown.
    if(getOrigin() == null) {
      super.backToOrigin();
    } else {
      GameLauncher launcher = GameManager.getService(GameLauncher.class);
      assert launcher != null;
      launcher.setGameModule(getOrigin());
    }
  }
  
  public void setOrigin(StoppyCarGameModule module) {
    this.origin = module;
  }
  
  public StoppyCarGameModule getOrigin() {
    return origin;
  }
}
