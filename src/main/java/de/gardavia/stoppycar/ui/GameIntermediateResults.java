/*
 * Builds and draws the results plate shown after a level is completed, with level and total
 * scores, share buttons and five navigation buttons. The constructor loads shared fonts and
 * textures, show() lays out the buttons and starts the entrance animation, and render() advances
 * that animation and draws the text rows each frame. show() must run before render(), touchDown()
 * or getButtons(), because the navigation buttons stay null until then. hide() takes the share
 * buttons off the plate so the next show() can add them again without duplicates.
 */
package de.gardavia.stoppycar.ui;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

import de.gardavia.stoppycar.enums.SocialMediaPlatform;
import de.gardavia.stoppycar.interfaces.AdHandler;
import de.gardavia.stoppycar.interfaces.SocialMediaHandler;
import de.gardavia.stoppycar.modules.AchievementsModule;
import de.gardavia.stoppycar.modules.MainModule;
import de.gardavia.stoppycar.modules.ModuleManager;
import de.gardavia.stoppycar.modules.SettingsModule;
import de.gardavia.stoppycar.modules.StatsModule;
import de.gardavia.stoppycar.modules.TrafficJam;
import de.gardavia.stoppycar.player.PlayerProfile;
import de.gardavia.stoppycar.ui.controls.Button;
import de.gardavia.stoppycar.ui.controls.ButtonFactory;
import de.gardavia.stoppycar.ui.controls.Image;
import de.gardavia.stoppycar.ui.controls.Panel;
import de.gardavia.stoppycar.ui.controls.TextButton;
import de.gardavia.stoppycar.ui.controls.UiElement;
import de.gardavia.stoppycar.ui.controls.tween.UiElementAccessor;
import de.gardavia.stoppycar.utils.MetricUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import net.seldelia.kengine.evo.GameLauncher;
import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.resources.LanguageManager;
import net.seldelia.kengine.evo.resources.ResourceManager;

public class GameIntermediateResults extends AbstractGameUi {

	/**
	 * Fetched in the constructor and again in each show(), so the language current at that time is
	 * used.
	 */
	private LanguageManager lang;

	private BitmapFont font;

	private BitmapFont fontBig;

	private PlayerProfile playerProfile;

	private TextureRegion newSign;

	private TextButton restart;

	private TextButton achievements;

	private Button shareGooglePlus;

	private Button shareTwitter;

	private Button shareFacebook;

	private Button shareAny;

	private TextButton settings;

	private TextButton score;

	private TextButton exit;

	/**
	 * Drives only the entrance timeline built in initTween(); it is advanced once per frame in
	 * render().
	 */
	private TweenManager tweenManager;

	public GameIntermediateResults(TrafficJam jam) {
		// The plate x is always 75 ((w - (w - 150)) / 2), its width w - 150 and its height 600;
		// its y is set again in show().
		super(jam, (jam.getWidth() - (jam.getWidth() - 150)) / 2, jam.getHeight() - 800, jam.getWidth() - 150, 600);

		ResourceManager rm = GameManager.getService(ResourceManager.class);

		assert rm != null;

		this.lang = GameManager.getService(LanguageManager.class);
		this.font = rm.get("din", BitmapFont.class);
		this.fontBig = rm.get("din_big", BitmapFont.class);

		this.font.setColor(TrafficJam.UI_COLOR_FOREGROUND);
		this.fontBig.setColor(TrafficJam.UI_COLOR_FOREGROUND);

		this.playerProfile = GameManager.getService(PlayerProfile.class);
		this.newSign = rm.get("ui#new", TextureRegion.class);

		TextureRegion sign = rm.get("ui#jam", TextureRegion.class);
		// The sign is placed 25 before the plate's left edge and 25 above its height, so it
		// overhangs that corner.
		this.setSign(new Image(sign, -25, this.getPlate().getHeight() - sign.getRegionHeight() + 25));

		this.tweenManager = new TweenManager();
	}

	@Override
	public void show() {
		this.lang = GameManager.getService(LanguageManager.class);

		ButtonFactory buttonFactory = new ButtonFactory();

		ResourceManager rm = GameManager.getService(ResourceManager.class);

		Panel plate = this.getPlate();
		assert rm != null;

		// The plate height is set before the share button y is computed, so with 600 and an offset
		// of 520 the share buttons sit at y 80.
		this.setPlateHeight(600);

		int shareButtonOffset = 520;

		// Each x starts at the plate centre minus 75, half of a 150-wide button, then shifts by
		// -300, -100, +100 or +300, giving four buttons 200 apart.
		this.shareGooglePlus = buttonFactory.createButton("ui#g-plus", (plate.getWidth() / 2) - (150 / 2) - 300, plate.getHeight() - shareButtonOffset, this.getShareAction(SocialMediaPlatform.GOOGLE_PLUS));
		this.shareTwitter = buttonFactory.createButton("ui#twitter", (plate.getWidth() / 2) - (150 / 2) - 100, plate.getHeight() - shareButtonOffset, this.getShareAction(SocialMediaPlatform.TWITTER));
		this.shareFacebook = buttonFactory.createButton("ui#facebook", (plate.getWidth() / 2) - (150 / 2) + 100, plate.getHeight() - shareButtonOffset, this.getShareAction(SocialMediaPlatform.FACEBOOK));
		this.shareAny = buttonFactory.createButton("ui#share", (plate.getWidth() / 2) - (150 / 2) + 300, plate.getHeight() - shareButtonOffset, this.getShareAction(SocialMediaPlatform.ANY));
		// The plate shows the share buttons of the platforms that the handler supports.
		SocialMediaHandler socialMediaHandler = GameManager.getService(SocialMediaHandler.class);
		Button[] shareButtons = {this.shareGooglePlus, this.shareTwitter, this.shareFacebook, this.shareAny};
		SocialMediaPlatform[] platforms = {SocialMediaPlatform.GOOGLE_PLUS, SocialMediaPlatform.TWITTER, SocialMediaPlatform.FACEBOOK, SocialMediaPlatform.ANY};
		// With no handler registered, no share button is added, and getButtons() then lists only
		// the five navigation buttons.
		for (int i = 0; socialMediaHandler != null && i < shareButtons.length; i++) {
			if (socialMediaHandler.isSupporting(platforms[i])) plate.addChild(shareButtons[i]);
		}

		this.restart = buttonFactory.createTextButton(this.lang.get("game.restart"), "ui#arrow_blue_big", this.getJam().getWidth() / 2, this.getJam().getHeight() / 2 - 400, this.getButtonAction("restart"));
		// The button is created at the horizontal centre and then moved left by half its width so
		// that it is centred.
		this.restart.setX(this.restart.getX() - (this.restart.getWidth() / 2));
		this.restart.setFont(rm.get("din_arrow_big", BitmapFont.class));
		this.restart.setFontColor(Color.WHITE);
		this.restart.setMaxWidth(this.restart.getWidth() - 330);

		this.score = buttonFactory.createTextButton(this.lang.get("game.score"), "ui#arrow_white_left", 100, this.getJam().getHeight() / 2 - 550, this.getButtonAction("score"));
		this.score.setAlign(Align.right);

		this.achievements = buttonFactory.createTextButton(this.lang.get("game.achievements"), "ui#arrow_white_right", this.getJam().getWidth() - 100, this.getJam().getHeight() / 2 - 550, this.getButtonAction("achievements"));
		// The right-hand buttons are anchored 100 from the right edge by subtracting their own
		// width; the same holds for settings below.
		this.achievements.setX(this.achievements.getX() - this.achievements.getWidth());

		this.exit = buttonFactory.createTextButton(this.lang.get("game.exit"), "ui#arrow_white_left", 100, this.getJam().getHeight() / 2 - 700, this.getButtonAction("quit"));
		this.exit.setAlign(Align.right);

		this.settings = buttonFactory.createTextButton(this.lang.get("game.settings"), "ui#arrow_white_right", this.getJam().getWidth() - 100, this.getJam().getHeight() / 2 - 700, this.getButtonAction("settings"));
		this.settings.setX(this.settings.getX() - this.settings.getWidth());

		// The plate's top is placed 200 below the top of the jam; this must happen before
		// initTween(), which reads this y as the end of the slide-in.
		this.getPlate().setY(this.getJam().getHeight() - 200 - this.getPlate().getHeight());

		this.initTween();
	}

	@Override
	public void hide() {
		Panel plate = this.getPlate();

		plate.removeChild(this.shareGooglePlus);
		plate.removeChild(this.shareTwitter);
		plate.removeChild(this.shareFacebook);
		plate.removeChild(this.shareAny);
	}

	@Override
	public void render(SpriteBatch batch) {
		Panel plate = this.getPlate();

		// The plate is drawn first and the tween step follows, so the text and buttons drawn below
		// land on top of the plate.
		super.render(batch);
		this.tweenManager.update(GameManager.graphics.getDeltaTime());

		int paddingSide = 35;
		int paddingTop = 170;

		GlyphLayout layout;
		String text;

		// A single layout is reused for every string; each draw's width and height are those of
		// the text most recently measured.
		layout = new GlyphLayout();

		// The large font is shrunk to 0.45 while the rows are drawn and set back to 1 at the end,
		// so its later uses are not left scaled.
		this.fontBig.getData().setScale(0.45f);

		text = this.lang.get("game.level.complete");

		// This is set every frame, so the label assigned in show() is always replaced by the
		// next-level text while this plate renders.
		this.restart.setText(this.lang.get("game.next-level"));

		layout.setText(this.fontBig, text);
		// The heading is centred across the jam width, and its y lies half a line height below the
		// plate's top.
		this.fontBig.draw(batch, text, (this.getJam().getWidth() - layout.width) / 2, plate.getY() + plate.getHeight() - layout.height / 2);

		text = this.lang.get("statistics.score");
		layout.setText(this.font, text);
		this.font.draw(batch, text, (this.getJam().getWidth() - layout.width) / 2, plate.getY() + plate.getHeight() - paddingTop);

		if (this.playerProfile.isNewLevelHighScore()) {
			// The marker sits 10 to the right of the centred label, with its top level with the
			// label's y.
			batch.draw(this.newSign, (this.getJam().getWidth() - layout.width) / 2 + layout.width + 10, plate.getY() + plate.getHeight() - paddingTop - newSign.getRegionHeight());
		}

		text = this.lang.get("statistics.best");
		layout.setText(this.font, text);
		this.font.draw(batch, text, plate.getX() + plate.getWidth() - layout.width - paddingSide, plate.getY() + plate.getHeight() - paddingTop);
		// The compound assignment narrows to int, so the fraction of 1.25 line heights is dropped;
		// the row below begins that far lower.
		paddingTop += layout.height * 1.25f;

		// The level row has its label at the left padding, the current level score centred and the
		// level best at the right padding; the total row below follows the same layout.
		text = this.lang.get("game.level");
		this.fontBig.draw(batch, text, plate.getX() + paddingSide, plate.getY() + plate.getHeight() - paddingTop);

		text = Integer.toString(this.playerProfile.getCurrentLevelScore());
		layout.setText(this.fontBig, text);
		this.fontBig.draw(batch, text, (this.getJam().getWidth() - layout.width) / 2, plate.getY() + plate.getHeight() - paddingTop);

		text = Integer.toString(this.playerProfile.getCurrentLevelHighScore());
		layout.setText(this.fontBig, text);
		this.fontBig.draw(batch, text, plate.getX() + plate.getWidth() - layout.width - paddingSide, plate.getY() + plate.getHeight() - paddingTop);
		paddingTop += layout.height * 1.5f;

		text = this.lang.get("statistics.score");
		layout.setText(this.font, text);
		this.font.draw(batch, text, (this.getJam().getWidth() - layout.width) / 2, plate.getY() + plate.getHeight() - paddingTop);

		if (this.playerProfile.isNewHighScore()) {
			batch.draw(this.newSign, (this.getJam().getWidth() - layout.width) / 2 + layout.width + 10, plate.getY() + plate.getHeight() - paddingTop - newSign.getRegionHeight());
		}

		text = this.lang.get("statistics.best");
		layout.setText(this.font, text);
		this.font.draw(batch, text, plate.getX() + plate.getWidth() - layout.width - paddingSide, plate.getY() + plate.getHeight() - paddingTop);
		paddingTop += layout.height * 1.25f;

		text = this.lang.get("game.total");
		this.fontBig.draw(batch, text, plate.getX() + paddingSide, plate.getY() + plate.getHeight() - paddingTop);

		text = Integer.toString(this.playerProfile.getScore());
		layout.setText(this.fontBig, text);
		this.fontBig.draw(batch, text, (this.getJam().getWidth() - layout.width) / 2, plate.getY() + plate.getHeight() - paddingTop);

		text = Integer.toString(this.playerProfile.getHighScore());
		layout.setText(this.fontBig, text);
		this.fontBig.draw(batch, text, plate.getX() + plate.getWidth() - layout.width - paddingSide, plate.getY() + plate.getHeight() - paddingTop);

		this.fontBig.getData().setScale(1f);

		// Buttons are drawn after all the text, in the order getButtons() returns them.
		for (Button button : this.getButtons()) {
			button.renderUI(batch);
		}
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Screen pixels are scaled to jam units, and y is flipped because screen y grows downward;
		// for example, x 540 on a 1080-wide screen with a jam width of 720 gives 360.
		float x = ((float) screenX / GameManager.graphics.getWidth()) * this.getJam().getWidth();
		float y = ((float) (GameManager.graphics.getHeight() - screenY) / GameManager.graphics.getHeight()) * this.getJam().getHeight();

		// The base class gets the touch first; buttons are tried only when it returns false, and
		// only the first button that contains the point is clicked.
		boolean result = super.touchDown(screenX, screenY, pointer, button);
		if (!result) {
			for (Button btn : this.getButtons()) {
				if (btn.contains(x, y)) {
					btn.doClick();
					return true;
				}
			}
		} else {
			return true;
		}

		return false;
	}

	/**
	 * A new array is built on each call. It ends with the share buttons shown on the plate.
	 */
	public Button[] getButtons() {
		// The order is restart, settings, achievements, score and exit, followed by any Button
		// children of the plate.
		List<Button> buttons = new LinkedList<>();
		buttons.add(this.restart);
		buttons.add(this.settings);
		buttons.add(this.achievements);
		buttons.add(this.score);
		buttons.add(this.exit);
		for (UiElement uiElement : this.getPlate().getChilds()) {
			if (uiElement instanceof Button) buttons.add((Button) uiElement);
		}

		Button[] buttonArray = new Button[buttons.size()];
		return buttons.toArray(buttonArray);
	}

	/**
	 * The handler is looked up when the button is clicked, not when the action is made; if none is
	 * found the click does nothing.
	 */
	public Runnable getShareAction(final SocialMediaPlatform socialMediaPlatform) {
		return new Runnable() {
			@Override
			public void run() {
				final SocialMediaHandler socialMediaHandler = GameManager.getService(SocialMediaHandler.class);

				if (socialMediaHandler != null) {
					GameLauncher launcher = GameManager.getService(GameLauncher.class);

					assert launcher != null;

					switch (socialMediaPlatform) {
						case ANY:
							// The message is built at click time, so it carries the profile's
							// score and distance at that moment.
							socialMediaHandler.share(SocialMediaPlatform.ANY, createShareMessage(playerProfile));
							break;
						case FACEBOOK:
							socialMediaHandler.share(SocialMediaPlatform.FACEBOOK, createShareMessage(playerProfile));
							break;
						case GOOGLE_PLUS:
							socialMediaHandler.share(SocialMediaPlatform.GOOGLE_PLUS, createShareMessage(playerProfile));
							break;
						case TWITTER:
							socialMediaHandler.share(SocialMediaPlatform.TWITTER, createShareMessage(playerProfile));
							break;
					}
				}
			}
		};
	}

	private String createShareMessage(PlayerProfile playerProfile) {
		// The current language key must hold a language and a country joined by an underscore,
		// because both the first and second parts are used for the locale.
		String[] languageInfos = this.lang.getCurrent().getKey().split("_");
		String language = languageInfos[0];
		String country = languageInfos[1];

		Locale locale = new Locale(language, country);

		// The locale governs how the score and the distance in kilometres are formatted into the
		// shared message text.
		return String.format(locale, this.lang.get("sharing.message.140"), playerProfile.getScore(), MetricUtils.fromPxToKm(playerProfile.getDistance()));
	}

	/**
	 * The action names are fixed strings; any other string falls through the switch and the click
	 * does nothing.
	 */
	public Runnable getButtonAction(final String action) {
		return new Runnable() {
			@Override
			public void run() {
				GameLauncher launcher = GameManager.getService(GameLauncher.class);
				ModuleManager moduleManager = GameManager.getService(ModuleManager.class);

				assert launcher != null;
				assert moduleManager != null;

				switch (action) {
					case "restart":
						getJam().setState(TrafficJam.State.Game);

						break;
					case "quit":
						launcher.setGameModule(moduleManager.get(MainModule.class));

						AdHandler adHandler = GameManager.getService(AdHandler.class);
						// The cast truncates a value in [0, 3) to 0, 1 or 2, so about one quit in
						// three shows an interstitial, and only when an ad handler is registered.
						int random = (int) (Math.random() * 3);
						if (random == 0 && adHandler != null) {
							adHandler.showInterstitial(true);
						}
						break;
					case "settings":
						// Settings, score and achievements keep the jam alive before switching
						// modules, while quit does not.
						getJam().setKeepAlive(true); // Keep the game running in the background

						launcher.setGameModule(moduleManager.get(SettingsModule.class));

						break;
					case "score":
						getJam().setKeepAlive(true); // Keep the game running in the background

						launcher.setGameModule(moduleManager.get(StatsModule.class));
						break;
					case "achievements":
						getJam().setKeepAlive(true); // Keep the game running in the background

						launcher.setGameModule(moduleManager.get(AchievementsModule.class));
						break;
				}
			}
		};
	}

	private void initTween() {
		Button main = this.restart;
		Button leftUp = this.score;
		Button leftDown = this.exit;
		Button rightUp = this.achievements;
		Button rightDown = this.settings;

		// The first sequence instantly moves the four side buttons off screen, left ones to minus
		// their width and right ones to the jam width; the parallel block then animates everything
		// in.
		Timeline timeline = Timeline.createSequence();
		timeline = timeline.beginSequence();
		timeline = timeline.push(Tween.set(leftUp, UiElementAccessor.POSITION_X).target(-leftUp.getWidth()));
		if (leftDown != null) {
			timeline = timeline.push(Tween.set(leftDown, UiElementAccessor.POSITION_X).target(-leftDown.getWidth()));
		}
		timeline = timeline.push(Tween.set(rightUp, UiElementAccessor.POSITION_X).target(this.getJam().getWidth()));
		timeline = timeline.push(Tween.set(rightDown, UiElementAccessor.POSITION_X).target(this.getJam().getWidth()));
		timeline = timeline.end();
		timeline = timeline.beginParallel();

		// Tween.from animates from the given value to the current one, so the plate falls from the
		// jam height to the y set in show() over 1 second.
		timeline = timeline.push(
				Tween.from(this.getPlate(), UiElementAccessor.POSITION_Y, 1)
					.target(this.getJam().getHeight())
					.ease(TweenEquations.easeOutExpo)
		);

		// The restart button rises from below the screen, one button height under zero, and takes
		// 1.5 seconds.
		timeline = timeline.push(Tween.from(main, UiElementAccessor.POSITION_Y, 1.5f).target(-main.getHeight()).ease(TweenEquations.easeOutExpo));

		// The end x comes from getX() while the timeline is being built, before it runs, so each
		// button returns to its laid-out position.
		timeline = timeline.push(Tween.to(leftUp, UiElementAccessor.POSITION_X, 1).delay(0.6f).target(leftUp.getX()).ease(TweenEquations.easeOutExpo));
		if (leftDown != null) {
			timeline = timeline.push(Tween.to(leftDown, UiElementAccessor.POSITION_X, 1).delay(0.4f).target(leftDown.getX()).ease(TweenEquations.easeOutExpo));
		}
		timeline = timeline.push(Tween.to(rightUp, UiElementAccessor.POSITION_X, 1).delay(0.5f).target(rightUp.getX()).ease(TweenEquations.easeOutExpo));
		// Delays of 0.6, 0.4, 0.5 and 0.3 seconds stagger the side buttons, so the lower right one
		// arrives first.
		timeline = timeline.push(Tween.to(rightDown, UiElementAccessor.POSITION_X, 1).delay(0.3f).target(rightDown.getX()).ease(TweenEquations.easeOutExpo));

		timeline = timeline.end();

		timeline.start(this.tweenManager);
	}
}
