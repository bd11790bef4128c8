/*
 * Car and color picker shown over a traffic jam. The constructor loads fonts and vehicle
 * prototypes, picks the profile's saved vehicle and adds ten color buttons to the plate. show then
 * builds the five text buttons, sets the plate's final size and position and starts the slide-in
 * animation, so show must run before render, touchDown or getButtons use those buttons. render
 * advances this class's tweens and draws the vehicle name, the color name and the tinted car,
 * while touchDown maps screen touches to jam coordinates and clicks the first matching button.
 * Button actions change the profile's vehicle or color, or hand control back to the jam or the
 * settings module.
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

import de.gardavia.stoppycar.entities.VehiclePrototype;
import de.gardavia.stoppycar.modules.ModuleManager;
import de.gardavia.stoppycar.modules.SettingsModule;
import de.gardavia.stoppycar.modules.TrafficJam;
import de.gardavia.stoppycar.player.PlayerProfile;
import de.gardavia.stoppycar.ui.controls.Button;
import de.gardavia.stoppycar.ui.controls.ButtonFactory;
import de.gardavia.stoppycar.ui.controls.Panel;
import de.gardavia.stoppycar.ui.controls.TextButton;
import de.gardavia.stoppycar.ui.controls.UiElement;
import de.gardavia.stoppycar.ui.controls.tween.UiElementAccessor;
import de.gardavia.stoppycar.utils.SponsorUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.seldelia.kengine.evo.GameLauncher;
import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.resources.LanguageManager;
import net.seldelia.kengine.evo.resources.ResourceManager;

public class CarSelection extends AbstractGameUi {
	private TextButton back;
	private TextButton nextCar;
	private TextButton previousCar;
	private TextButton restart;
	private TextButton settings;

	private LanguageManager lang;
	private BitmapFont font;
	private BitmapFont fontBig;

	private PlayerProfile playerProfile;
	private Map<String, VehiclePrototype> vehiclePrototypes;
	private List<String> availableVehicles;
	/**
	 * Index into availableVehicles; the previous and next actions wrap it around both ends.
	 */
	private int currentVehicle;
	private VehiclePrototype currentVehiclePrototype;
	private TextureRegion currentVehicleDetailTexture;
	private TextureRegion currentVehiclePrimaryColorTexture;

	/**
	 * Shadows the inherited tweenManager: initTween starts the timeline on this one, and render
	 * updates this one.
	 */
	private TweenManager tweenManager;

	/**
	 * Bildschirm über dem Verkehrsstau
	 *
	 * @param jam Verkehrsbehinderung
	 */
	public CarSelection(TrafficJam jam) {
		// The x expression works out to 75, which centers the plate with a 75-unit margin on each
		// side. For a 1080-wide jam the plate is 930 wide and 600 high, with its bottom 800 below
		// the jam's top.
		super(jam, (jam.getWidth() - (jam.getWidth() - 150)) / 2, jam.getHeight() - 800, jam.getWidth() - 150, 600);
		final ResourceManager rm = GameManager.getService(ResourceManager.class);
		assert rm != null;
		lang = GameManager.getService(LanguageManager.class);
		font = rm.get("din", BitmapFont.class);
		fontBig = rm.get("din_big", BitmapFont.class);

		font.setColor(TrafficJam.UI_COLOR_FOREGROUND);
		fontBig.setColor(TrafficJam.UI_COLOR_FOREGROUND);

		// Removes the jam sign the base constructor added, so this screen shows no sign.
		setSign(null);

		playerProfile = GameManager.getService(PlayerProfile.class);

		// Prototypes are keyed by resource name. The selection code finds them by prefixing a name
		// from availableVehicles with proto#civil#, so both lists must use matching names.
		vehiclePrototypes = new HashMap<>();
		if (SponsorUtils.isSponsoredByOeffentliche()) {
			vehiclePrototypes.put("proto#civil#oeffentliche", rm.get("proto#civil#oeffentliche", VehiclePrototype.class));
		}
		for (String key : new String[]{
				"proto#civil#supermini",
				"proto#civil#car",
				"proto#civil#stationwagon",
				"proto#civil#minibus",
				"proto#civil#pickup",
				"proto#civil#van",
				"proto#civil#roadster"
		}) {
			vehiclePrototypes.put(key, rm.get(key, VehiclePrototype.class));
		}

		availableVehicles = initializeVehicleList();
		// indexOf gives -1 when the saved vehicle is not in the list, and the result then falls
		// back to the first entry.
		currentVehicle = Math.max(0, availableVehicles.indexOf(playerProfile.getSelectedVehicle()));
		currentVehiclePrototype = vehiclePrototypes.get("proto#civil#" + availableVehicles.get(currentVehicle));
		currentVehicleDetailTexture = currentVehiclePrototype.getDetails();
		currentVehiclePrimaryColorTexture = currentVehiclePrototype.getPrimary();

		tweenManager = new TweenManager();

		final TextureRegion iconbase = rm.get("achievements#iconbase", TextureRegion.class);
		final TextureRegion icondetails = rm.get("achievements#icondetails", TextureRegion.class);
		int row = 0;
		int column = 0;
		// one color button per selectable color, laid out in rows of five
		for (int i = 0; i < 10; i++) {
			final int colorIndex = i;
			// For example, i 7 gives column 2 and row 1, so x is 395 and y is 75.
			Button btn = new Button(null, column * 160 + 75, 235 - row * 160) {
				@Override
				public void renderUI(SpriteBatch batch) {
					// For the sponsored vehicle only color 0 is offered, and only unlocked colors
					// appear. onClick repeats this test, so hidden buttons can't be chosen. colorIndex
					// indexes getValidPrimaryColors, so each prototype needs ten entries for
					// unlocked colors.
					if (
							(!playerProfile.getSelectedVehicle().equals("oeffentliche") || colorIndex == 0)
							&& playerProfile.isUnlocked(colorIndex)
					) {
						Color originalColor = new Color(batch.getColor());
						batch.setColor(currentVehiclePrototype.getValidPrimaryColors()[colorIndex]);
						batch.draw(iconbase, getX(), getY());
						batch.setColor(originalColor);
						batch.draw(icondetails, getX(), getY());
					}
				}

				@Override
				public void onClick() {
					if (
							(!playerProfile.getSelectedVehicle().equals("oeffentliche") || colorIndex == 0)
							&& playerProfile.isUnlocked(colorIndex)
					) {
						playerProfile.setSelectedColor(colorIndex);
					}
				}

				@Override
				public float getWidth() {
					return 127;
				}

				@Override
				public float getHeight() {
					return 127;
				}
			};

			getPlate().addChild(btn);

			// Wraps after the fifth button, which gives two rows of five.
			if (++column >=5) {
				row++;
				column = 0;
			}
		}
	}

	private List<String> initializeVehicleList() {
		LinkedList<String> result = new LinkedList<>();

		// For example, level 2 adds stationwagon, car and supermini, each at the front, which
		// gives supermini, car, stationwagon. Levels outside 0 to 6 add none.
		int unlocked = playerProfile.getUnlockedVehicles();
		// intentional fall-through: every unlock level also contains all lower vehicles
		switch (unlocked) {
			case 6: result.addFirst("roadster");
			case 5: result.addFirst("van");
			case 4: result.addFirst("pickup");
			case 3: result.addFirst("minibus");
			case 2: result.addFirst("stationwagon");
			case 1: result.addFirst("car");
			case 0: result.addFirst("supermini");
			default: break;
		}
		// The sponsored vehicle is added last with addFirst, so when present it is index 0.
		if (SponsorUtils.isSponsoredByOeffentliche()) {
			result.addFirst("oeffentliche");
		}

		return result;
	}

	@Override
	public void show() {
		lang = GameManager.getService(LanguageManager.class);

		// The list is rebuilt in case unlocks changed, but currentVehicle is not recalculated
		// here.
		availableVehicles = initializeVehicleList();

		ButtonFactory buttonFactory = new ButtonFactory();


		ResourceManager rm = GameManager.getService(ResourceManager.class);

		assert rm != null;

		// Only the height changes here, because the sign was set to null.
		setPlateHeight(1100);

		restart = buttonFactory.createTextButton(lang.get("game.restart"), "ui#arrow_blue_big", getJam().getWidth() / 2, getJam().getHeight() / 2 - 400, getButtonAction("restart"));
		// Shifts the button left by half its width to center it. For jam width 1080 and a 600-wide
		// button, x goes from 540 to 240.
		restart.setX(restart.getX() - restart.getWidth() / 2);
		restart.setFont(rm.get("din_arrow_big", BitmapFont.class));
		restart.setFontColor(Color.WHITE);
		restart.setMaxWidth(restart.getWidth() - 330);

		previousCar = buttonFactory.createTextButton(lang.get("car.selection.previous"), "ui#arrow_white_left", 100, getJam().getHeight() / 2 - 550, getButtonAction("previousCar"));
		previousCar.setAlign(Align.right);

		nextCar = buttonFactory.createTextButton(lang.get("car.selection.next"), "ui#arrow_white_right", getJam().getWidth() - 100, getJam().getHeight() / 2 - 550, getButtonAction("nextCar"));
		// Moves the button left by its width so its right edge ends 100 units from the jam's right
		// side; settings does the same one row lower.
		nextCar.setX(nextCar.getX() - nextCar.getWidth());

		back = buttonFactory.createTextButton(lang.get("game.back"), "ui#arrow_white_left", 100, getJam().getHeight() / 2 - 700, getButtonAction("back"));
		back.setAlign(Align.right);

		settings = buttonFactory.createTextButton(lang.get("game.settings"), "ui#arrow_white_right", getJam().getWidth() - 100, getJam().getHeight() / 2 - 700, getButtonAction("settings"));
		settings.setX(settings.getX() - settings.getWidth());

		// Puts the plate's top 200 units below the jam's top. For jam height 1920, y is 1920 - 200
		// - 1100 = 620. initTween reads this and the button positions as end points, so it has to
		// run last.
		getPlate().setY(getJam().getHeight() - 200 - getPlate().getHeight());

		initTween();
	}

	@Override
	public void hide() {
	}

	@Override
	public void render(SpriteBatch batch) {
		Panel plate = getPlate();

		super.render(batch);

		// Advances the slide-in timeline started by initTween by the frame time.
		tweenManager.update(GameManager.graphics.getDeltaTime());

		int paddingTop = 200;
		GlyphLayout layout = new GlyphLayout();

		// Shrinks the big font for the vehicle name; it is reset to 1 at the end of render so
		// later draws use the normal size.
		fontBig.getData().setScale(0.45f);
		String text = lang.get(currentVehiclePrototype.toString());
		// Refreshing the label every frame picks up language changes.
		restart.setText(lang.get("game.restart"));
		layout.setText(fontBig, text);
		// Each text is centered as (jam width - text width) / 2. The name sits half its height
		// below the plate's top, and the color name 600 units lower.
		fontBig.draw(batch, text, (getJam().getWidth() - layout.width) / 2, plate.getY() + plate.getHeight() - layout.height / 2);

		// The selected color index picks from the prototype's valid colors, and that color's
		// toString serves as the language key.
		text = lang.get(currentVehiclePrototype.getValidPrimaryColors()[playerProfile.getSelectedColor()].toString());
		layout.setText(font, text);
		font.draw(batch, text, (getJam().getWidth() - layout.width) / 2, plate.getY() + plate.getHeight() - layout.height / 2 - 600);

		Color originalColor = new Color(batch.getColor());
		// The primary layer is tinted with the selected color. The batch color is then restored
		// before the detail layer so details keep their own colors. Both layers are placed using
		// the detail texture's size, 200 units below the plate's top.
		batch.setColor(currentVehiclePrototype.getValidPrimaryColors()[playerProfile.getSelectedColor()]);
		batch.draw(
				currentVehiclePrimaryColorTexture,
				(getJam().getWidth() - currentVehicleDetailTexture.getRegionWidth()) / 2,
				plate.getY() + plate.getHeight() - paddingTop - currentVehicleDetailTexture.getRegionHeight()
		);
		batch.setColor(originalColor);
		batch.draw(
				currentVehicleDetailTexture,
				(getJam().getWidth() - currentVehicleDetailTexture.getRegionWidth()) / 2,
				plate.getY() + plate.getHeight() - paddingTop - currentVehicleDetailTexture.getRegionHeight()
		);

		fontBig.getData().setScale(1);

		// The text buttons are never added to the plate, so this loop is what draws them.
		for (Button button : getButtons()) {
			button.renderUI(batch);
		}
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		boolean handled = true;

		// Maps screen pixels to jam units and flips y. On a 540x960 screen with a 1080x1920 jam, a
		// touch at (270, 240) becomes (540, 1440).
		float x = (float) screenX / GameManager.graphics.getWidth() * getJam().getWidth();
		float y = ((float) (GameManager.graphics.getHeight() - screenY) / GameManager.graphics.getHeight()) * getJam().getHeight();
		// AbstractGameUi returns false here, so the button loop decides.
		boolean result = super.touchDown(screenX, screenY, pointer, button);
		if (!result) {
			// The first button in getButtons order whose bounds hold the point gets the click, so
			// text buttons win over color buttons where they overlap.
			for (Button btn : getButtons()) {
				if (btn.contains(x, y)) {
					btn.doClick();
					return handled;
				}
			}

			return false;
		} else {
			return handled;
		}
	}

	/**
	 * Lists restart, nextCar, previousCar, back, settings and the plate's Button children. render
	 * and touchDown use only this list.
	 */
	public Button[] getButtons() {
		List<Button> buttons = new LinkedList<>();
		buttons.add(restart);
		buttons.add(nextCar);
		buttons.add(previousCar);
		buttons.add(back);
		buttons.add(settings);

		// The color buttons are collected here, as plate children.
		for (UiElement uiElement : getPlate().getChilds()) {
			if (uiElement instanceof Button) {
				buttons.add((Button) uiElement);
			}
		}

		Button[] buttonArray = new Button[buttons.size()];

		return buttons.toArray(buttonArray);
	}

	/**
	 * Builds the click handler for one action name; an unknown name does nothing.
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
						getJam().show();
						break;
					case "back":
						getJam().setState(TrafficJam.State.Selection);
						break;
					case "settings":
						// Marks the jam to be kept while the settings module takes over.
						getJam().setKeepAlive(true);
						launcher.setGameModule(moduleManager.get(SettingsModule.class));
						break;
					case "previousCar":
						// Wraps to the last vehicle: with three vehicles, moving back from 0 gives
						// 2. The prototype is then looked up from the profile's new selection.
						if (--currentVehicle < 0) {
							currentVehicle = availableVehicles.size() - 1;
						}
						playerProfile.setSelectedVehicle(availableVehicles.get(currentVehicle));
						currentVehiclePrototype = vehiclePrototypes.get("proto#civil#" + playerProfile.getSelectedVehicle());
						currentVehicleDetailTexture = currentVehiclePrototype.getDetails();
						currentVehiclePrimaryColorTexture = currentVehiclePrototype.getPrimary();
						break;
					case "nextCar":
						// Wraps to 0 past the last index.
						if (++currentVehicle >= availableVehicles.size()) {
							currentVehicle = 0;
						}
						playerProfile.setSelectedVehicle(availableVehicles.get(currentVehicle));
						currentVehiclePrototype = vehiclePrototypes.get("proto#civil#" + playerProfile.getSelectedVehicle());
						currentVehicleDetailTexture = currentVehiclePrototype.getDetails();
						currentVehiclePrimaryColorTexture = currentVehiclePrototype.getPrimary();
						break;
				}
			}
		};
	}

	private void initTween() {
		Button main = restart;
		Button leftUp = previousCar;
		Button leftDown = back;
		Button rightUp = nextCar;
		Button rightDown = settings;

		// The first sequence snaps the side buttons off-screen: the left ones to x = -width and
		// the right ones to x = jam width.
		Timeline timeline = Timeline
				.createSequence().beginSequence();
		timeline = timeline
				.push(Tween.set(leftUp, UiElementAccessor.POSITION_X).target(-leftUp.getWidth()));

		if (leftDown != null) {
			timeline = timeline
					.push(Tween.set(leftDown, UiElementAccessor.POSITION_X).target(-leftDown.getWidth()));
		}

		timeline = timeline
				.push(Tween.set(rightUp, UiElementAccessor.POSITION_X).target(getJam().getWidth()));

		timeline = timeline
				.push(Tween.set(rightDown, UiElementAccessor.POSITION_X).target(getJam().getWidth()))
				.end().beginParallel();

		// Tween.from starts the plate at the jam's height and moves it down to its current y over
		// one second.
		timeline = timeline
				.push(Tween.from(getPlate(), UiElementAccessor.POSITION_Y, 1f).target(getJam().getHeight()).ease(TweenEquations.easeOutExpo));

		// restart rises from just below the screen to its position over 1.5 seconds.
		timeline = timeline
				.push(Tween.from(main, UiElementAccessor.POSITION_Y, 1.5f).target(-main.getHeight()).ease(TweenEquations.easeOutExpo));

		// Targets are read from getX while the timeline is built, before the set tweens run, so
		// they are the positions show assigned. Delays stagger the arrivals: settings at 0.3, back
		// 0.4, nextCar 0.5 and previousCar 0.6 seconds.
		timeline = timeline
				.push(Tween.to(leftUp, UiElementAccessor.POSITION_X, 1f).delay(0.6f).target(leftUp.getX()).ease(TweenEquations.easeOutExpo));
		if (leftDown != null) {
			timeline = timeline
					.push(Tween.to(leftDown, UiElementAccessor.POSITION_X, 1f).delay(0.4f).target(leftDown.getX()).ease(TweenEquations.easeOutExpo));
		}

		timeline = timeline
				.push(Tween.to(rightUp, UiElementAccessor.POSITION_X, 1f).delay(0.5f).target(rightUp.getX()).ease(TweenEquations.easeOutExpo));

		// The timeline starts on this class's tweenManager, which render updates.
		timeline
				.push(Tween.to(rightDown, UiElementAccessor.POSITION_X, 1f).delay(0.3f).target(rightDown.getX()).ease(TweenEquations.easeOutExpo))
				.end()
				.start(tweenManager);
	}

}
