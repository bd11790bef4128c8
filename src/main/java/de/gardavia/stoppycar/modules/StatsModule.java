/*
 * Statistics screen that shows the player's high score, longest distance, averages and totals on a
 * panel over the road background, with a back button and, for signed-in players, a leaderboards
 * button. show() loads the resources, builds the buttons, installs the input processor and starts
 * an entry animation. renderUI() reads the player profile again every frame, so the figures always
 * match the current profile. update() advances the module's own TweenManager, which drives all
 * slides.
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
import com.badlogic.gdx.utils.Align;

import de.gardavia.stoppycar.interfaces.AdHandler;
import de.gardavia.stoppycar.interfaces.GooglePlayGamesHandler;
import de.gardavia.stoppycar.modules.input.StatsModuleInput;
import de.gardavia.stoppycar.player.PlayerProfile;
import de.gardavia.stoppycar.ui.controls.Button;
import de.gardavia.stoppycar.ui.controls.Panel;
import de.gardavia.stoppycar.ui.controls.TextButton;
import de.gardavia.stoppycar.ui.controls.tween.UiElementAccessor;
import de.gardavia.stoppycar.utils.MetricUtils;

import java.util.LinkedList;
import java.util.List;

import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.resources.LanguageManager;

public class StatsModule extends StoppyCarGameModule {
	
	/**
	 * Buttons built in show(); the leaderboards button is present only when the player was signed
	 * in at that moment.
	 */
	private List<Button> buttons;
	
	private BitmapFont font;
	private BitmapFont fontBig;
	
	private LanguageManager lang;
	
	private Panel plate;
	
	private PlayerProfile playerProfile;
	
	private TextureRegion road;
	
	private TweenManager tweenManager = new TweenManager();
	
	/**
	 * Unlike the settings screen, resources are fetched here on each show(), using the resource
	 * manager inherited from the base module.
	 */
	@Override
	public void show() {
		this.lang = GameManager.getService(LanguageManager.class);
		this.playerProfile = GameManager.getService(PlayerProfile.class);
		
		setBackground(Color.WHITE);
		
		OrthographicCamera cam = new OrthographicCamera(width, height);
		cam.translate(width/2, height/2, 0);
		setCamera(cam);
		
		// UI Cam
		OrthographicCamera camUi = new OrthographicCamera(width, height);
		camUi.translate(width/2, height/2, 0);
		setUiCamera(camUi);
		
		this.road = rm.get("road#", TextureRegion.class);
		this.font = rm.get("din", BitmapFont.class);
		this.fontBig = rm.get("din_big", BitmapFont.class);
		// Both fonts are recoloured here and left that way, so any later drawing with these shared
		// fonts uses the same foreground colour.
		this.font.setColor(TrafficJam.UI_COLOR_FOREGROUND);
		this.fontBig.setColor(TrafficJam.UI_COLOR_FOREGROUND);
		
		Skin skin = rm.get("plate", Skin.class);
		// Centred like the settings plate: x is 75 for any width, width is width minus 150, and
		// the panel is 650 high with its top 200 below the module's top.
		this.plate = new Panel(skin.getDrawable("plate"), (getWidth() - (getWidth() - 150))/2, getHeight() - 850, getWidth() - 150, 650);
		
		this.buttons = new LinkedList<Button>();
		
		TextureRegion region = rm.get("ui#arrow_white_left", TextureRegion.class);
		TextButton back = new TextButton(region, 100, getHeight()/2-700, lang.get("game.back")) {
			@Override
			public void onClick() {
				// Returns to whatever the base module's back logic selects; this screen keeps no
				// origin of its own.
				backToOrigin();
			}
		};
		back.setAlign(Align.right);
		this.buttons.add(back);
		
		// Stays null without a signed-in handler, and the animation code below skips it in that
		// case.
		TextButton leaderboards = null;
		GooglePlayGamesHandler googlePlayGamesHandler = GameManager.getService(GooglePlayGamesHandler.class);
		// Decided once per show(); signing in while the screen is open does not add the button
		// until the screen is shown again.
		if(googlePlayGamesHandler != null && googlePlayGamesHandler.isSignedIn()) {
			TextureRegion rightButtonGPG = rm.get("ui#arrow_white_right_gpg", TextureRegion.class);
			leaderboards = new TextButton(rightButtonGPG, getWidth() - 100, getHeight()/2-700, lang.get("game.leaderboards")) {
				@Override
				public void onClick() {
					GooglePlayGamesHandler googlePlayGamesHandler = GameManager.getService(GooglePlayGamesHandler.class);
					if(googlePlayGamesHandler != null) {
						googlePlayGamesHandler.showLeaderboards();
					}
				}
			};
			// Right-aligns the button so its right edge sits 100 units inside the module's right
			// edge.
			leaderboards.setX(leaderboards.getX() - leaderboards.getWidth());
			leaderboards.setMaxWidth(leaderboards.getWidth() - 180);
			leaderboards.setTextOffsetX(50);
			this.buttons.add(leaderboards);
		}
		
		GameManager.input.setInputProcessor(new StatsModuleInput(this));
		
		AdHandler adHandler = GameManager.getService(AdHandler.class);
		if(adHandler != null) {
			adHandler.showTopBanner(true);
			adHandler.showBottomBanner(false);
		}
		
		// The sequence first snaps back off the left edge and the leaderboards button past the
		// right edge. The parallel part then drops the plate from the top and slides the buttons
		// in after 0.4 s and 0.5 s. The targets are read now, before the set tweens move the
		// buttons, so they are the laid-out positions.
		Timeline timeline = Timeline.createSequence()
				.beginSequence()
				.push(Tween.set(back, UiElementAccessor.POSITION_X).target(-back.getWidth()));
		if(leaderboards != null) {
			timeline = timeline.push(Tween.set(leaderboards, UiElementAccessor.POSITION_X).target(getWidth()));
		}
		timeline = timeline.end()
				.beginParallel()
				.push(Tween.from(plate, UiElementAccessor.POSITION_Y, 1)
						.target(getHeight())
						.ease(TweenEquations.easeOutExpo))
				.push(Tween.to(back, UiElementAccessor.POSITION_X, 1)
						.delay(0.4f)
						.target(back.getX())
						.ease(TweenEquations.easeOutExpo));
		if(leaderboards != null) {
			timeline = timeline.push(Tween.to(leaderboards, UiElementAccessor.POSITION_X, 1)
					.delay(0.5f)
					.target(leaderboards.getX())
					.ease(TweenEquations.easeOutExpo));
		}
		timeline.end()
				.start(this.tweenManager);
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
		// Blending stays off while the road tiles are drawn and is switched back on before end().
		batch.disableBlending();
		// Render background
		for(int i = 0; i < getHeight(); i += road.getRegionHeight()) {
			// Tiles the road from y 0 upward in steps of its region height until the module height
			// is covered.
			batch.draw(road, 0, i);
		}
		batch.enableBlending();
		batch.end();
	}
	
	@Override
	public void renderUI(SpriteBatch batch) {
		batch.begin();
		
		float width = this.plate.getWidth();
		float height = this.plate.getHeight();
		float x = this.plate.getX();
		float y = this.plate.getY();
		
		this.plate.renderUI(batch);
		
		// Two columns: score values on the left, distance values on the right
		int paddingSide = 35;
		int paddingTop = 50;
		
		GlyphLayout layout = new GlyphLayout();
		// Both fonts are scaled down for this panel and reset to 1 at the end of the method,
		// because the same font objects are fetched from the shared resource manager.
		this.fontBig.getData().setScale(0.45f);
		this.font.getData().setScale(0.8f);
		
		String text = this.lang.get("statistics.highscore");
		// Labels are left-aligned at x plus 35; the matching right-hand label is measured first so
		// its right edge lands 35 units inside the panel.
		this.font.draw(batch, text, paddingSide + x, y + height - paddingTop);
		text = this.lang.get("statistics.longest_distance");
		layout.setText(this.font, text);
		this.font.draw(batch, text, x + width - layout.width - paddingSide, y + height - paddingTop);
		// Moves down by 1.75 times the height of the last measured label before the value row;
		// each value row then adds 1.5 times its own height.
		paddingTop += layout.height * 1.75f;
		
		text = Integer.toString(this.playerProfile.getHighScore());
		this.fontBig.draw(batch, text, paddingSide + x, y + height - paddingTop);
		// Distances are stored in pixels and shown in kilometres with two decimals.
		text = String.format("%.2f", MetricUtils.fromPxToKm(this.playerProfile.getLongestDistance()));
		layout.setText(this.fontBig, text);
		this.fontBig.draw(batch, text, x + width - layout.width - paddingSide, y + height - paddingTop);
		paddingTop += layout.height * 1.5f;
		
		
		text = this.lang.get("statistics.average_score");
		this.font.draw(batch, text, paddingSide + x, y + height - paddingTop);
		text = this.lang.get("statistics.average_distance");
		layout.setText(this.font, text);
		this.font.draw(batch, text, x + width - layout.width - paddingSide, y + height - paddingTop);
		paddingTop += layout.height * 1.75f;
		
		// With no attempts the averages show a dash, which also keeps the division below from
		// running with a zero divisor.
		if(this.playerProfile.getAttempts() != 0) {
			// Integer division truncates the average: a total score of 250 over 3 attempts shows
			// 83.
			text = Integer.toString(this.playerProfile.getTotalScore()/this.playerProfile.getAttempts());
		} else {
			text = "-";
		}
		this.fontBig.draw(batch, text, paddingSide + x, y + height - paddingTop);
		if(this.playerProfile.getAttempts() != 0) {
			text = String.format("%.2f", MetricUtils.fromPxToKm(this.playerProfile.getTotalDistance()/this.playerProfile.getAttempts()));
		} else {
			text = "-";
		}
		layout.setText(this.fontBig, text);
		this.fontBig.draw(batch, text, x + width - layout.width - paddingSide, y + height - paddingTop);
		paddingTop += layout.height * 1.5f;
		
		
		
		text = this.lang.get("statistics.total_score");
		this.font.draw(batch, text, paddingSide + x, y + height - paddingTop);
		text = this.lang.get("statistics.total_distance");
		layout.setText(this.font, text);
		this.font.draw(batch, text, x + width - layout.width - paddingSide, y + height - paddingTop);
		paddingTop += layout.height * 1.75f;
		
		text = Integer.toString(this.playerProfile.getTotalScore());
		this.fontBig.draw(batch, text, paddingSide + x, y + height - paddingTop);
		text = String.format("%.2f", MetricUtils.fromPxToKm(this.playerProfile.getTotalDistance()));
		layout.setText(this.fontBig, text);
		this.fontBig.draw(batch, text, x + width - layout.width - paddingSide, y + height - paddingTop);
		paddingTop += layout.height * 1.5f;
		
		// Scales are reset so the shared fonts draw at normal size for any later user.
		this.fontBig.getData().setScale(1f);
		this.font.getData().setScale(1f);
		
		// Render buttons
		for(Button button : getButtons()) {
			// Buttons are drawn after the text, so they appear on top of the panel.
			button.renderUI(batch);
		}
		
		batch.end();
	}
	
	@Override
	public void update(float delta) {
		// Advances the entry animation; the slides never move unless this is called.
		this.tweenManager.update(delta);
	}
	
	public Button[] getButtons() {
		// Copies the list into a new array of exactly its size on each call.
		return this.buttons.toArray(new Button[this.buttons.size()]);
	}
	
	@Override
	public boolean isSkippable() {
		return true;
	}
}
