package de.gardavia.stoppycar.modules;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

import de.gardavia.stoppycar.behaviour.NearlyConstantDriving;
import de.gardavia.stoppycar.behaviour.Npc;
import de.gardavia.stoppycar.behaviour.Player;
import de.gardavia.stoppycar.entities.Vehicle;
import de.gardavia.stoppycar.entities.VehicleFactory;
import de.gardavia.stoppycar.graphics.TangoColors;
import de.gardavia.stoppycar.interfaces.AdHandler;
import de.gardavia.stoppycar.modules.input.MultipleInputProcessor;
import de.gardavia.stoppycar.modules.input.TrafficJamInput;
import de.gardavia.stoppycar.player.PlayerProfile;
import de.gardavia.stoppycar.player.Settings;
import de.gardavia.stoppycar.services.InfoTextService;
import de.gardavia.stoppycar.ui.AbstractGameUi;
import de.gardavia.stoppycar.ui.CarSelection;
import de.gardavia.stoppycar.ui.GameIntermediateResults;
import de.gardavia.stoppycar.ui.GameLevelSelection;
import de.gardavia.stoppycar.ui.GamePause;
import de.gardavia.stoppycar.ui.GameResults;
import de.gardavia.stoppycar.ui.GameTrafficJam;
import de.gardavia.stoppycar.utils.MetricUtils;

import java.util.Random;

import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.resources.LanguageManager;
import net.seldelia.kengine.evo.resources.ResourceManager;

public class TrafficJam extends StoppyCarGameModule {

	public static final Color UI_COLOR_BACKGROUND = new Color(0, 0, 0, 0.6f);
	public static final Color UI_COLOR_FOREGROUND = TangoColors.ALUMINUM_1;
	public static final Color UI_COLOR_ACCENT = TangoColors.BUTTER_2;
	
	/* color constants */
	private static final Color UI_DEBUG_COLOR_BACKGROUND = new Color(0, 0, 0, 0.5f);

	/* game constants */
	private static final int MAX_SPEED_LEFT = 1300;
	private static final int MAX_SPEED_MIDDLE = 1000;
	private static final int MAX_SPEED_RIGHT = 700;
	
	private static final int TUTORIAL_LEVEL = 0;
	
	public enum State {
		Selection, Game, Result, Pause, Intermediate, CarSelection,
	}
	private State state;
	
	private ShapeRenderer shapeRenderer = new ShapeRenderer();

	private PlayerProfile playerProfile;

	private GameTrafficJam uiGame;
	private GameLevelSelection uiLevelSelection;
	private GameResults uiResult;
	private GamePause uiPause;
	private GameIntermediateResults uiIntermediate;
	private CarSelection uiCarSelection;

	private TextureRegion road;
	private float score;

	private int tutorialStep;
	private float sleepDelta;

	private float relativeCamPositionY;

	
	Random random = new Random();
	VehicleFactory vehicleFactory = new VehicleFactory();

	private Array<Vehicle> npcs;
	private Array<Vehicle> rescueLane;
	private Vehicle player;
	private Vehicle upFrontCar;
	private boolean keepAlive;
	
	
	
	
	private float distanceBase; // Y-position of the player at the moment when the jam starts
	private double maxDistance;
	private boolean hasReachedJam;
	private boolean scoreFreeze;
	private boolean theEndIsReached;
	private float levelScore; // CurrentLevelScore
	
	
	// New vehicles stuff
	Vehicle lastCarLeft;
	Vehicle lastCarMiddle;
	Vehicle lastCarRight;
	Vehicle firstCarLeft;
	Vehicle firstCarMiddle;
	Vehicle firstCarRight;
	// End new vehicles

	public TrafficJam() {
		playerProfile = GameManager.getService(PlayerProfile.class);
		uiGame = new GameTrafficJam(this);
		uiLevelSelection = new GameLevelSelection(this);
		uiResult = new GameResults(this);
		uiPause = new GamePause(this);
		uiIntermediate = new GameIntermediateResults(this);
		uiCarSelection = new CarSelection(this);
		
		ResourceManager rm = GameManager.getService(ResourceManager.class);
		assert rm != null;
		road = rm.get("road#",  TextureRegion.class);
		
		// Must run after the UI objects are built, because setLevel calls uiResult. It also
		// creates player and the vehicle arrays that getCamera and render need.
		initializeLevel(TUTORIAL_LEVEL);
		
		this.theEndIsReached = false;
		
	}

	@Override
	public void show() {
		// width and height should be adapted to the real screen aspect ration
		// to ensure same view on different devices 
		this.width = 1080; 
		// The world is always 1080 units wide, and the height follows the screen's aspect ratio. A
		// 720 × 1280 screen gives 1280 / 720 × 1080 = 1920.
		this.height = (float)GameManager.graphics.getHeight()/(float)GameManager.graphics.getWidth() * this.width;

		OrthographicCamera cam = new OrthographicCamera(width, height);
		setCamera(cam);

		OrthographicCamera camUi = new OrthographicCamera(width, height);
		camUi.translate(width / 2, height / 2, 0);
		setUiCamera(camUi);
		
		Vehicle.loadSounds();
		
		if (!isKeepAlive()) {
			
			// On the first run (no level unlocked yet) the level selection
			// is skipped and the game starts directly
			if (playerProfile.getUnlockedLevel() == 0) {
				// Directly start the game, selection comes later
				setState(State.Game);
				playerProfile.unlockLevel(1); // Activate the first level
			}
			else {
				setState(State.Selection);
			}
			
			this.hasReachedJam = false;
			this.distanceBase = 0;
			this.scoreFreeze = false;
			this.score = 0;
			this.levelScore = 0;
			playerProfile.setScore(0);
			playerProfile.setDistance(0f);
			playerProfile.setNonstop(true);
			this.theEndIsReached = false;
			
			// Reset the InfoTextService on new starting
			InfoTextService infoTextService = GameManager.getService(InfoTextService.class);
			infoTextService.clearInfoText();
			
			// initialize vehicles
			initializeVehicles();
		}
		else {
			// Re-applies the current state so its banner settings and UI are shown again. The
			// input processor below is built afterwards so that it wraps this state's UI.
			setState(getState());
			setKeepAlive(false);
		}

		TrafficJamInput input = new TrafficJamInput(this);
		MultipleInputProcessor multipleInputProcessor = new MultipleInputProcessor(getStateUi(), input);
		GameManager.input.setInputProcessor(multipleInputProcessor);
		
		this.setBackground(new Color(0.184f, 0.361f, 0.016f, 1f));
	}

	@Override
	public void hide() {
	}

	@Override
	public void dispose() {
		shapeRenderer.dispose();
	}

	@Override
	public void render(SpriteBatch spriteBatch) {
		Camera cam = getCamera();
		// Extends 100 px above and below the view, so cars crossing the edge are still drawn.
		Rectangle gameBounds = new Rectangle(cam.position.x - cam.viewportWidth/2f, cam.position.y - cam.viewportHeight/2f - 100f, cam.viewportWidth, cam.viewportHeight + 200f);
		spriteBatch.begin();
		// Road tiles are drawn without blending. Blending is turned back on for the vehicles.
		spriteBatch.disableBlending();
		// Tiles start one tile below the base row and run one tile past the top of the view, so
		// the road has no gaps at either edge.
		for (int y = this.getBasePositionY() - road.getRegionHeight(); y < this.height + this.getBasePositionY() + road.getRegionHeight(); y+=road.getRegionHeight()) {
			spriteBatch.draw(this.road, 0, y);
		}
		spriteBatch.enableBlending();
		for (Vehicle npc : npcs) {
			Rectangle bounds = npc.getBoundingRectangle();
			if (gameBounds.overlaps(bounds)) {
				npc.render(spriteBatch);
			}
		}
		if (state != State.Selection) { // Don't render the player car during selection
			player.render(spriteBatch);
		}
		spriteBatch.end();
	}

	@Override
	public void renderUI(SpriteBatch spriteBatch) {
		spriteBatch.begin();
		AbstractGameUi gameUi = getStateUi();
		if (gameUi != null) {
			gameUi.render(spriteBatch);
		}
		spriteBatch.end();
		
		if (GameManager.isDebugMode()) {
			ResourceManager rm = GameManager.getService(ResourceManager.class);
			assert rm != null;
			BitmapFont font = rm.get("din", BitmapFont.class);
			BitmapFont fontBig = rm.get("din_big", BitmapFont.class);
			font.setColor(TrafficJam.UI_COLOR_FOREGROUND);
			fontBig.setColor(TrafficJam.UI_COLOR_FOREGROUND);

			shapeRenderer.getProjectionMatrix().set(this.getUICamera().combined);
			BitmapFont fontSmall = rm.get("din_small", BitmapFont.class); // Temp debug info

			// The debug panels use a semi-transparent colour, so blending must be on for the
			// ShapeRenderer.
			GameManager.gl.glEnable(GL20.GL_BLEND); // For transparency
			GameManager.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			shapeRenderer.setColor(TrafficJam.UI_DEBUG_COLOR_BACKGROUND);
			shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
			
			shapeRenderer.rect(0, 0, this.width, 64); // render footer

			shapeRenderer.rect(0, this.getHeight() * 2f/3f, this.width/2f, this.getHeight() / 3f);
			
			shapeRenderer.end();
			GameManager.gl.glDisable(GL20.GL_BLEND);

			spriteBatch.begin();
			String debugInfo = " W" + this.width + "; H:" + this.height + "; G:" + isGainingPoints() + "; L:" + isLoosingPoints() + "; J:" + hasReachedJam + "; NPCs:" + npcs.size;
			// Vertically centres the line in the 64 px footer. BitmapFont draws from the top of
			// the text.
			fontSmall.draw(spriteBatch, debugInfo, 0, (64f + new GlyphLayout(fontSmall, debugInfo).height)/2f);
			String debugPlayerStats = "score:" + playerProfile.getScore() + "\ntotalScore:" + (playerProfile.getTotalScore()+playerProfile.getScore()) + "\nhighScore:" + playerProfile.getHighScore() + "\nattempts:" + playerProfile.getAttempts()
									+ "\ndistance:" + String.format("%.3f", MetricUtils.fromPxToKm(playerProfile.getDistance())) + "\nlevel:" + playerProfile.getCurrentLevel() + "\nmaxdistance:" + String.format("%.3f", MetricUtils.fromPxToKm((float)maxDistance))
									+ "\ntheEndIsReached:" + theEndIsReached
									+ "\ntotalDistance:" + String.format("%.3f", MetricUtils.fromPxToKm(playerProfile.getDistance()+playerProfile.getTotalDistance())) + "\nlongestDistance:" + String.format("%.3f", MetricUtils.fromPxToKm(playerProfile.getLongestDistance()))
									+ "\nnonstop:" + playerProfile.isNonstop();
			fontSmall.draw(spriteBatch, debugPlayerStats, 50, this.getHeight() - 100f);
			spriteBatch.end();
		}
	}

	@Override
	public void update(float delta) {
		if (this.state == State.Game) {


			if (isTutorial()) {
				updateTutorial(delta);
			}
			else { // Not the tutorial
				addingCars(delta);
			}
			
			updateCars(delta);
			updateScore(delta);
			
			if (hasReachedJam) {
				playerProfile.setDistance(player.getY() - distanceBase);
			}			
			
			// The jam counts as reached once any level score appears. From then on the distance is
			// measured from distanceBase, and the outer lanes move aside.
			if (!hasReachedJam && levelScore > 0.01) {
				hasReachedJam = true;
				distanceBase = player.getY();
				initializeEmergencyLane();
			}
			
			// crash detection //
			if (player.collides(player.getUpFrontVehicle())) {
				crashPlayer();
				uiResult.setCrashed(true);
				setState(State.Result);
			}
			
			
			// Check if end of a level is reached
			if (!theEndIsReached && (playerProfile.getDistance() > maxDistance)) {
				theEndIsReached = true;
				
				// Unlock next level automatically
				if (playerProfile.getUnlockedLevel() < (playerProfile.getCurrentLevel() + 1)) {
					// Unlocking only ever raises the level, so replaying an old level never lowers
					// progress.
					playerProfile.unlockLevel(playerProfile.getCurrentLevel() + 1);
				}
				
				dissolveJam(); // Release the jam, then show the intermediate results
				setState(State.Intermediate);
			}
			
		}
		if (this.state == State.Intermediate) {
			// Nothing to do. This update is only called, until state is changed, again
		}
	}

	// Move all cars up, reinstate slow traffic
	private void dissolveJam() {
		// Only set the player to Npc behaviour
		player.setBehaviour(new Npc());
		
		scoreFreeze = true;
		
		Vehicle iterator;

		firstCarRight.setMaxSpeed(MAX_SPEED_RIGHT);
		firstCarRight.setSpeed(MAX_SPEED_RIGHT);
		firstCarRight.setBehaviour(new NearlyConstantDriving());
		
		firstCarMiddle.setMaxSpeed(MAX_SPEED_MIDDLE);
		firstCarMiddle.setSpeed(MAX_SPEED_MIDDLE);
		firstCarMiddle.setBehaviour(new NearlyConstantDriving());

		firstCarLeft.setMaxSpeed(MAX_SPEED_LEFT);
		firstCarLeft.setSpeed(MAX_SPEED_LEFT);
		firstCarLeft.setBehaviour(new NearlyConstantDriving());
		
		
		
		// Each lane is a chain that runs from its rearmost car forward through getUpFrontVehicle
		// until null. The middle chain starts behind the player and passes through the player and
		// upFrontCar, so the player is re-aimed too. The int division matters: with a 1080 px wide
		// region the targets are 180, 540 and 900.
		iterator = lastCarLeft;
		while (iterator != null) {
			// Target-lane-position: One sixth of the road, minus half the car width
			iterator.setDesiredX(this.road.getRegionWidth() * 1 / 6 - iterator.getWidth() / 2f + random.nextFloat() * 20f - 10f);
			iterator.setMaxSpeed(MAX_SPEED_LEFT); // Move fast
			
			iterator = iterator.getUpFrontVehicle();
		};
		
		iterator = lastCarMiddle;
		while (iterator != null) {
			// Target-lane-position: Three sixths of the road, minus half the car width
			iterator.setDesiredX(this.road.getRegionWidth() * 3 / 6 - iterator.getWidth() / 2f + random.nextFloat() * 20f - 10f);
			iterator.setMaxSpeed(MAX_SPEED_MIDDLE); // Move fast
			
			iterator = iterator.getUpFrontVehicle();
		};

		iterator = lastCarRight;
		while (iterator != null) {
			// Target-lane-position: Five sixths of the road, minus half the car width
			iterator.setDesiredX(this.road.getRegionWidth() * 5 / 6 - iterator.getWidth() / 2f + random.nextFloat() * 20f - 10f);
			iterator.setMaxSpeed(MAX_SPEED_RIGHT); // Move fast
			
			iterator = iterator.getUpFrontVehicle();
		};
		
		playerProfile.updateHighScore();
		playerProfile.updateLevelHighScore();
		playerProfile.updateTotalDistance();
		playerProfile.updateTotalScore();
		playerProfile.save();
	}
	
	// Reintroduce the traffic jam
	private void reinstateJam() {
		// Set new level
		setLevel(playerProfile.getCurrentLevel() + 1);
		// setLevel has already reset the level score and distance. Clearing hasReachedJam lets
		// update detect the new jam and record a fresh distanceBase.
		this.theEndIsReached = false;
		this.hasReachedJam = false;
		this.scoreFreeze = false;
		
		// Make the player move again
		player.setBehaviour(new Player());
		
		// Only cars more than 1.5 screen heights above the base row are rearranged, so nothing in
		// view jumps.
		float topPosition = this.height * 1.5f + this.getBasePositionY();
		Vehicle iterator;
		// Mess up lanes of unused cars
		
		// Left lane	
		iterator = lastCarLeft;
		float newPosition = 0;
		while (iterator != null) {
			if (iterator.getY() > topPosition) {
				if (newPosition > 0f) {
					// We're not at the top => swap-positions
					iterator.setSpeed(800f);
					iterator.setPosition(iterator.getX(), newPosition);
				}
				// Walking from the rear, the first car above topPosition keeps its place. Every
				// car ahead of it is packed two car heights ahead of the one before, using that
				// car's new position, and is slowed down, which rebuilds the jam out of view.
				newPosition = iterator.getY() + iterator.getHeight() * 2f;
			}
			iterator = iterator.getUpFrontVehicle();
		};

		// Middle lane	
		iterator = lastCarMiddle;
		newPosition = 0;
		while (iterator != null) {
			if (iterator.getY() > topPosition) {
				if (newPosition > 0f) {
					// We're not at the top => swap-positions
					iterator.setSpeed(300f);
					iterator.setPosition(iterator.getX(), newPosition);
				}
				newPosition = iterator.getY() + iterator.getHeight() * 2f;
			}
			iterator = iterator.getUpFrontVehicle();
		};
			
		iterator = lastCarRight;
		newPosition = 0;
		while (iterator != null) {
			if (iterator.getY() > topPosition) {
				if (newPosition > 0f) {
					// We're not at the top => swap-positions
					iterator.setSpeed(50f);
					iterator.setPosition(iterator.getX(), newPosition);
				}
				newPosition = iterator.getY() + iterator.getHeight() * 2f;
			}
			iterator = iterator.getUpFrontVehicle();
		};
		
		// Reset the fron cars
		firstCarRight.setSpeed(0f);
		// The front cars stop and the cars behind follow them, so each lane backs up again.
		firstCarRight.setBehaviour(new Npc());
		
		firstCarMiddle.setSpeed(0f);
		firstCarMiddle.setBehaviour(new Npc());

		firstCarLeft.setSpeed(0f);
		firstCarLeft.setBehaviour(new Npc());
	}
	
	private void crashPlayer() {
		player.setCrash();
		// Places the player directly behind the car it hit, so the sprites do not overlap on the
		// result screen.
		player.setY(player.getUpFrontVehicle().getY() - player.getHeight());
			
		playerProfile.updateHighScore();
		playerProfile.updateTotalScore();
		playerProfile.updateTotalDistance();
		playerProfile.addAttempt();
		playerProfile.save();
		
		Settings settings = GameManager.getService(Settings.class);
		assert settings != null;
		if (settings.isVibrationEnabled()) {
			GameManager.input.vibrate(500);
		}
	}
	
	/**
	 * Shifts the left lane to 1/11 and the middle and right lanes to 7/11 and 10/11 of the road,
	 * with ±5 px jitter. This opens a gap between the left and middle lanes for the emergency
	 * vehicles.
	 */
	private void initializeEmergencyLane() {
		Vehicle iterator;
		
		// Desired lane-position: Move the lanes aside to open an emergency lane
		// Also, add a bit of random movement
		
		iterator = lastCarLeft;
		while (iterator != null) {
			// Target-lane-position: One eleventh of the road, minus half the car width
			iterator.setDesiredX(this.road.getRegionWidth() / 11 - firstCarLeft.getWidth() / 2f + random.nextFloat() * 10f - 5f);
			
			iterator = iterator.getUpFrontVehicle();
		};
		
		iterator = lastCarMiddle;
		while (iterator != null) {
			// Target-lane-position: 7 elevenths of the road, minus half the car width
			iterator.setDesiredX(this.road.getRegionWidth() * 7 / 11 - lastCarMiddle.getWidth() / 2f + random.nextFloat() * 10f - 5f);
			
			iterator = iterator.getUpFrontVehicle();
		};
		
		iterator = lastCarRight;
		while (iterator != null) {
			// Target-lane-position: 10 elevenths of the road, minus half the car width
			iterator.setDesiredX(this.road.getRegionWidth() * 10 / 11 - lastCarRight.getWidth() / 2f + random.nextFloat() * 10f - 5f);
			
			iterator = iterator.getUpFrontVehicle();
		};
	}

	private void updateScore(float delta) {
		if (!isScoreFreeze()) {
			double gain = 0;

			if (isGainingPoints()) {
				// Only reached below 200 px distance, so the cubed term is above 100³. The (int)
				// cast truncates only the power, and a result beyond int range saturates at
				// Integer.MAX_VALUE. Example: distance 100, delta 0.016, speed 1000 gives 200³ ×
				// 0.016 × 1000 / 1E10 ≈ 0.0128.
				gain = (int) Math.pow(300 - player.getDistance(upFrontCar), 3) * delta * player.getSpeed() / 1E10;
			} else if (isLoosingPoints()) {
				// Beyond 300 px and slower than the car ahead, the first factor is negative and
				// the speed difference positive, so the product is a loss. Math.min keeps it from
				// ever being a gain. Example: distance 400, delta 0.016, speed gap 500 gives -100
				// × 0.016 / 3000 × 500 / 100 ≈ -0.0027.
				gain = Math.min(0, (300 - player.getDistance(upFrontCar)) * delta / 3000f * (upFrontCar.getSpeed() - player.getSpeed()) / 100f);
			}

			score += gain;
			// The running score never drops below zero. The profile score is only ever raised, so
			// it holds the peak reached in this run.
			score = Math.max(score, 0);
			if ((int)score > playerProfile.getScore()) {
				playerProfile.setScore((int)score);
			}
			
			// Increased by the same mechanism as the highscore is incresed
			// but the levelScore is reset on level change
			levelScore += gain;
			// Clamped the same way as score, but setLevel resets it, so it measures only the
			// current level and drives the jam detection in update.
			levelScore = Math.max(levelScore, 0);
			if ((int)levelScore > playerProfile.getCurrentLevelScore()) {
				playerProfile.setCurrentLevelScore((int)levelScore);
			}
		}
	}

	private void updateCars(float delta) {
		// move cars
		for (Vehicle npc : npcs) {
			npc.update(delta);
		}

		// adjust camera position
		if (relativeCamPositionY > 0) {
			// Exponential decay of the camera offset. At delta 0.016, 500 becomes 492. An offset
			// of zero or less is pinned to zero.
			relativeCamPositionY -= relativeCamPositionY * delta;
		} else {
			relativeCamPositionY = 0;
		}
		
		// finish player movement
		player.update(delta);
	}
	
	private void addingCars(float delta) {
		// remove emergency vehicles that are far up
		for (Vehicle rescue : rescueLane) {
			// Vehicles more than three viewport heights above the camera centre leave rescueLane,
			// so a new convoy can spawn. The last to leave is the convoy's rear: it and the
			// vehicles ahead of it then leave npcs too.
			if (rescue.getY() >= getCamera().position.y + getCamera().viewportHeight * 3) {
				rescueLane.removeValue(rescue, true);
				for (Vehicle gone = rescue; rescueLane.size == 0 && gone != null; gone = gone.getUpFrontVehicle()) {
					npcs.removeValue(gone, true);
				}
			}
		}
		
		// Must have a basic score
		if (!this.theEndIsReached && rescueLane.size == 0 && random.nextInt((int)(36000f * delta)) == 0
				&& playerProfile.getCurrentLevelScore() > 7) {
			// Fires only when no convoy is active, the level has not ended and the level score is
			// above 7, and then only when a 1 in (36000 × delta) draw hits. At 60 fps that is
			// about one convoy every 10 s, at 30 fps about one every 40 s. nextInt needs a
			// positive bound, so delta must be at least 1/36000 s.
			createEmergencyVehicles();
		}
		
		
		// Fill in missing cars by vehicle factory
		fillInMissingCars();
	}
	
	/**
	 * Tutorial state machine, one step per condition. A countdown in sleepDelta ends on the frame
	 * where the remainder is smaller than delta.
	 */
	private void updateTutorial(float delta) {
		InfoTextService infoTextService = GameManager.getService(InfoTextService.class);
		LanguageManager lang = GameManager.getService(LanguageManager.class);
		
		switch (tutorialStep) {
			case 0 :
				// Welcome
				infoTextService.setInfoText(lang.get("tutorial.welcome"));
				tutorialStep++;
				break;
			case 1:
				// Wait for speed up
				if (player.getSpeed() > 800)
				{
					infoTextService.setInfoText(lang.get("tutorial.break"));
					tutorialStep++;
				}
				
				break;
			case 2: 
				// Wait for braking
				if (player.getSpeed() < 200)
				{
					infoTextService.setInfoText(lang.get("tutorial.release"));
					tutorialStep++;
				}			
				break;
			case 3: 
				// Wait again
				if (player.getSpeed() > 500)
				{
					infoTextService.setInfoText(lang.get("tutorial.drive"));
					this.sleepDelta = 5f;
					tutorialStep++;
				}
				break;
			case 4:
				// Wait until the delay has passed
				if (sleepDelta >= delta) {
					sleepDelta -= delta;
				}
				else
				{
					infoTextService.setInfoText(lang.get("tutorial.dontcrash"), 10f);
					
					// Generate the first tutorial car
					upFrontCar = vehicleFactory.createTutorialVehicle(VehicleFactory.MIDDLE_LANE, player.getY() + (player.getHeight() + 400f) * 3f, 200);
					player.setUpFrontVehicle(upFrontCar);
					npcs.add(upFrontCar);
					
					// Now wait until the score fills at least to one point
					sleepDelta = 10f; // - Time to solve the task
					tutorialStep++;
				}
				break;
			case 5: 
				// Wait for the score to become greater 0
				if (getScore() > 0)
				{
					infoTextService.setInfoText(lang.get("tutorial.stayclosetofillcircle"));
					tutorialStep++;
				}
				else {
					if (sleepDelta >= delta) {
						sleepDelta -= delta;
					}
					else
					{
						infoTextService.setInfoText(lang.get("tutorial.getcloser"));
					}
				}
				break;
			case 6: 
				// Wait for the score to pass one point
				if (getScore() <= 0)
				{
					// User drove away again
					tutorialStep--;
					sleepDelta = 1f;
				}
				
				if (((int)getScore() == 1)) {
					// Give some instructions while it's filling
					infoTextService.setInfoText(lang.get("tutorial.fullcircleonepoint"));
				}
				
				if (((int)getScore() > 1))
				{
					infoTextService.setInfoText(lang.get("tutorial.done"), 10f);
					this.scoreFreeze = true;
					tutorialStep++;
					this.sleepDelta = 5f; // Delay before the result screen
					if (playerProfile.getUnlockedLevel() < 1) {
						playerProfile.unlockLevel(1);
					}
				}
				break;
				
			case 7: 
				// Let the car in front speed up while the delay counts down
				player.getUpFrontVehicle().setSpeed(1200f - sleepDelta * 200f);
				// Runs every frame of step 7. Over the 5 s countdown the car ahead speeds up from
				// 200 to 1200.
				player.setBehaviour(new Npc());
				
				if (((int)getScore() > 0))
				{
					if (sleepDelta >= delta) {
						sleepDelta -= delta;
					}
					else
					{
						uiResult.setCrashed(false);
						setState(State.Result);
					}
				}
				break;
		}
	}


	private void createEmergencyVehicles() {
		// One shared speed of 400–699 for the whole convoy.
		int speed = 400 + random.nextInt(300);
		float offset = 0;
		Vehicle lastCar = null;
		Vehicle rescue;
		// Four coin flips give 0–4. With the <= loop, that makes 1–5 vehicles, most often 3.
		int cars = random.nextInt(2) + random.nextInt(2) + random.nextInt(2) + random.nextInt(2);
		for (int i = 0; i <= cars; i++) {
			int vdist = random.nextInt(200);
			rescue = vehicleFactory.createEmergencyVehicle(player.getY() - 1000 - offset + vdist, speed);
			rescue.enableSpecialLights(true);
			rescueLane.add(rescue);
			npcs.add(rescue);
			// Each further vehicle starts 1.5 car heights lower plus up to 199 px of jitter. It
			// follows the previous one, while the first keeps the factory's behaviour.
			offset += rescue.getHeight() * 1.5f;
			
			if (lastCar != null) {
				rescue.setUpFrontVehicle(lastCar);
				rescue.setBehaviour(new Npc());
			}
			lastCar = rescue;
		}
		
	}
	
	public void initializeLevel(int level) {
		setLevel(level);
		
		initializeVehicles();
	}
	
	private void initializeVehicles() {
		player = vehicleFactory.createPlayerVehicle(0, 300);
		npcs = new Array<Vehicle>();
		rescueLane = new Array<Vehicle>();
		
		
		if (!isTutorial())
		{
			// Generate first traffic car on the middle lane, player has to wait behind it
			upFrontCar = vehicleFactory.createNpcVehicle(VehicleFactory.MIDDLE_LANE, (player.getHeight() + 400f) * 3f, 200 + random.nextInt(10));
			
			// The middle chain is the car behind the player, then the player, then upFrontCar,
			// then six cars. firstCarMiddle ends up as the frontmost of these.
			player.setUpFrontVehicle(upFrontCar);
			npcs.add(upFrontCar);
		
		
			/**
			 * Init the three lanes
			 */
			Vehicle currentCar = null;
			Vehicle lastCar = null;
			float yPos;
			int i;
			
			/**
			 * Create 6 cars for the middle lane
			 */
			lastCar = null;
			yPos = 4 * (player.getHeight() + 400f);
			for (i =0; i<6; i++)
			{
				currentCar = vehicleFactory.createNpcVehicle(VehicleFactory.MIDDLE_LANE, yPos, this.random.nextInt(10) + 200);
				
				// Add the car before the last car or directly before the first car, if lastCar is not set
				if (lastCar != null)
				{
					lastCar.setUpFrontVehicle(currentCar);
				}
				else
				{
					upFrontCar.setUpFrontVehicle(currentCar); // For the first car
				}
				
				npcs.add(currentCar);
				
				lastCar = currentCar;
				yPos += currentCar.getHeight() + 400f;
			}
			
			firstCarMiddle = currentCar;

			/**
			 * Create 8 cars for the right lane
			 */
			lastCar = null;
			// The right lane starts just behind upFrontCar's row and crawls at 50–59.
			yPos = (player.getHeight() + 400f) * 2f + 400f + player.getHeight();
			for (i=0; i<8; i++)
			{
				currentCar = vehicleFactory.createNpcVehicle(VehicleFactory.RIGHT_LANE, yPos, this.random.nextInt(10) + 50);
				
				// Add the car before the last car, or remember it as the last car of the lane
				if (lastCar != null)
				{
					lastCar.setUpFrontVehicle(currentCar);
				}
				else
				{
					lastCarRight = currentCar; // For the first car
				}
				
				npcs.add(currentCar);
				
				lastCar = currentCar;
				yPos += currentCar.getHeight() + 400f;
			}
			
			firstCarRight = currentCar;
			
			/**
			 * Create 7 cars for the left lane
			 */
			lastCar = null;
			// The left lane starts far below the player, spaced h + 2500 apart at 800–809, so its
			// cars come up from behind and pass. With a player height of 200 the first car is at
			// -11050.
			yPos = -4f * (player.getHeight() + 2200f) - 1050f - player.getHeight()*2;
			for (i=0; i<7; i++)
			{
				currentCar = vehicleFactory.createNpcVehicle(VehicleFactory.LEFT_LANE, yPos, this.random.nextInt(10) + 800);
				
				// Add the car before the last car, or remember it as the last car of the lane
				if (lastCar != null)
				{
					lastCar.setUpFrontVehicle(currentCar);
				}
				else
				{
					lastCarLeft = currentCar; // For the first car
				}
				
				npcs.add(currentCar);
				
				lastCar = currentCar;
				yPos += currentCar.getHeight() + 2500f;
			}
			
			firstCarLeft = currentCar;
			
			/**
			 * Create a car behind the player
			 */
			Vehicle followingPlayer = vehicleFactory.createNpcVehicle(VehicleFactory.MIDDLE_LANE, -player.getHeight()-500f, 0
			);
			// Speed 0. It keeps the middle chain's rear end behind the player, and
			// fillInMissingCars never extends that lane.
			followingPlayer.setUpFrontVehicle(player);
			lastCarMiddle = followingPlayer;
			
			npcs.add(followingPlayer);
		}
	}
	
	/**
	 * Extends only the left and right lanes, at both ends. A rear car is added once the last car
	 * has moved above the base row. A front car is added once the first car comes within one
	 * screen height of the base row.
	 */
	private void fillInMissingCars()
	{
		final float minCarDist = 90f;
		int basePositionY = this.getBasePositionY();
		// Generate a new traffic-car at the left lane, if a new car is needed
		if ((lastCarLeft.getY() > basePositionY)) {
			// Add extra meters, while this is not the jam
			Vehicle newCar = vehicleFactory.createNpcVehicle(VehicleFactory.LEFT_LANE, lastCarLeft.getY() - (lastCarLeft.getHeight() + (hasReachedJam ? 120 : 2300)), (hasReachedJam ? 210 : 1200) + this.random.nextInt(10));
			// Before the jam, rear cars come 2300 px apart, and on the left lane fast (1200+), so
			// they overtake. In the jam they come 120 px apart.
			newCar.setUpFrontVehicle(lastCarLeft);
			npcs.add(newCar);
			
			if (hasReachedJam && !theEndIsReached)
			{
				// Position it at the left side of the road
				newCar.setX(road.getRegionWidth() * 1 / 11 - newCar.getWidth() / 2f);
				newCar.setDesiredX(road.getRegionWidth() * 1 / 11 - newCar.getWidth() / 2f);
			}
			
			if (theEndIsReached) {
				// This is needed after dissolving the jam, to keep the max speed
				newCar.setMaxSpeed(MAX_SPEED_LEFT);
			}
				
			lastCarLeft = newCar;
		}
		
		// Generate a new traffic-car at the right lane, if a new car is needed
		if ((lastCarRight.getY() > basePositionY)) {
			// Add extra meters, while this is not the jam
			Vehicle newCar = vehicleFactory.createNpcVehicle(VehicleFactory.RIGHT_LANE, lastCarRight.getY() - (lastCarRight.getHeight() + (hasReachedJam ? 120 : 2300)), this.random.nextInt(10) + 190);
			newCar.setUpFrontVehicle(lastCarRight);
			npcs.add(newCar);
			
			if (hasReachedJam && !theEndIsReached)
			{
				// Position it at the right side of the road
				newCar.setX(road.getRegionWidth() * 10 / 11 - newCar.getWidth() / 2f);
				newCar.setDesiredX(road.getRegionWidth() * 10 / 11 - newCar.getWidth() / 2f);
			}
			
			if (theEndIsReached) {
				// This is needed after dissolving the jam, to keep the max speed
				newCar.setMaxSpeed(MAX_SPEED_RIGHT);
			}
				
			lastCarRight = newCar;
		}
		
		// Attach a new car at 1/11 left lane (in front of firstCarLeft), if firstCarLeft is coming into view
		if (firstCarLeft.getY() < this.height + basePositionY) {
			// In normal play, new front cars come 90 px ahead. After the end they come 900 px
			// ahead, which gives the released traffic room.
			Vehicle newCar = vehicleFactory.createNpcVehicle(VehicleFactory.LEFT_LANE, firstCarLeft.getY() + firstCarLeft.getHeight() + (theEndIsReached ? (MAX_SPEED_LEFT-400f) : minCarDist), this.random.nextInt(10) + 210);
			firstCarLeft.setUpFrontVehicle(newCar);
			npcs.add(newCar);
			
			if (hasReachedJam && !theEndIsReached)
			{
				// Position it at the left side of the road
				newCar.setX(road.getRegionWidth() * 1 / 11 - newCar.getWidth() / 2f);
				newCar.setDesiredX(road.getRegionWidth() * 1 / 11 - newCar.getWidth() / 2f);
			}
			
			if (theEndIsReached)
			{
				// Set the max-speed of the cars at the left front
				newCar.setMaxSpeed(MAX_SPEED_LEFT);
				newCar.setSpeed(MAX_SPEED_LEFT);
				newCar.setBehaviour(new NearlyConstantDriving());
				
				// Only the newest front car drives at constant speed. The previous one goes back
				// to following it.
				firstCarLeft.setBehaviour(new Npc());
			}
				
			firstCarLeft = newCar;
		}

		// Attach a new car at 10/11 (in front of firstCarRight), if firstCarRight is coming into view
		if (firstCarRight.getY() < this.height + basePositionY) {
			Vehicle newCar = vehicleFactory.createNpcVehicle(VehicleFactory.RIGHT_LANE, firstCarRight.getY() + firstCarRight.getHeight() + (theEndIsReached ? 900f : minCarDist), this.random.nextInt(10) + 190);
			firstCarRight.setUpFrontVehicle(newCar);
			npcs.add(newCar);
			
			if (hasReachedJam && !theEndIsReached)
			{
				// Position it at the right side of the road
				newCar.setX(road.getRegionWidth() * 10 / 11 - newCar.getWidth() / 2f);
				newCar.setDesiredX(road.getRegionWidth() * 10 / 11 - newCar.getWidth() / 2f);
			}
			
			if (theEndIsReached)
			{
				// Set the max-speed of the cars at the right front
				newCar.setMaxSpeed(MAX_SPEED_RIGHT);
				newCar.setSpeed(MAX_SPEED_RIGHT);
				newCar.setBehaviour(new NearlyConstantDriving());
				
				firstCarRight.setBehaviour(new Npc());
			}
				
			firstCarRight = newCar;
		}

	}

	/**
	 * Points are gained below 200 px and lost beyond 300 px only while slower than the car ahead.
	 * Between 200 and 300 px the score stays unchanged. Both checks are false while upFrontCar is
	 * null.
	 */
	public boolean isGainingPoints() {
		return (upFrontCar != null) && (200f - player.getDistance(upFrontCar) > 0);
	}

	public boolean isLoosingPoints() {
		return (upFrontCar != null) && (300f - player.getDistance(upFrontCar) < 0) && player.getSpeed() < upFrontCar.getSpeed();
	}

	/**
	 * Leaving the game for Pause clears the nonstop flag for the whole run.
	 */
	public void setState(State newState) {
		if (newState == State.Pause) {
			playerProfile.setNonstop(false);
		}
		switch (newState) {
			case Game: {
				setBannerVisibility(false, false);
				if (this.state == State.Selection) {
					relativeCamPositionY = 500f;
				}
				
				// A brake held when pausing is released on resume unless the button is still down.
				if (this.state == State.Pause && player.isBraking() && !GameManager.input.isButtonPressed(Input.Buttons.LEFT)) {
					player.setGo();
				}
				
				// Continuing from the intermediate results starts the next level.
				if (this.state == State.Intermediate) {
					this.reinstateJam(); // From intermediate results to normal game
				}
				break;
			}
			case Selection: {
				relativeCamPositionY = 500f;
				setBannerVisibility(true, false);
				if (this.state == State.Result) {
					showBannerInterstitial(0.3f);
				}
				break;
			}
			case Result: {
				setBannerVisibility(true, false);
				break;
			}
			case Pause: {
				setBannerVisibility(true, false);
				break;
			}
			case Intermediate: {
				setBannerVisibility(true, false);
				break;
			}
			case CarSelection: {
				setBannerVisibility(true, false);
			}
		}
		AbstractGameUi gameUi = getStateUi(newState);
		// Read before this.state changes, so this is the UI being left.
		AbstractGameUi oldGameUi = getStateUi();
		if (oldGameUi != null) {
			oldGameUi.hide();
		}
		if (gameUi != null) {
			gameUi.show();
		}
		this.state = newState;
		if (GameManager.input.getInputProcessor() instanceof MultipleInputProcessor) {
			MultipleInputProcessor multipleInputProcessor = (MultipleInputProcessor)GameManager.input.getInputProcessor();
			// Swaps the UI at slot 0 of the combined processor. This is skipped while another
			// processor is installed, which is why show installs one after setting the state.
			multipleInputProcessor.setInputProcessor(getStateUi(), 0);
		}
	}
	
	/**
	 * Show banner interstitial
	 * @param probability from 0 to 1
	 * Example: At probability = 0.2, on average every fifth call shows it
	 */
	private void showBannerInterstitial(float probability) {
		AdHandler adHandler = GameManager.getService(AdHandler.class);
		if (adHandler != null && Math.random() < probability) {
			adHandler.showInterstitial(true);
		}		
	}

	private void setBannerVisibility(boolean top, boolean bottom) {
		AdHandler adHandler = GameManager.getService(AdHandler.class);
		if (adHandler != null) {
			adHandler.showTopBanner(top);
			adHandler.showBottomBanner(bottom);
		}
	}
	
	
	public State getState() {
		return state;
	}

	public AbstractGameUi getStateUi() {
		// Null before the first setState.
		return (getState() == null) ? null : getStateUi(getState());
	}
	
	public AbstractGameUi getStateUi(State state) {
		AbstractGameUi uiGame;
		switch (state) {
			case Game: {
				uiGame = this.uiGame;
				break;
			}
			case Selection: {
				uiGame = this.uiLevelSelection;
				break;
			}
			case Result: {
				uiGame = this.uiResult;
				break;
			}
			case Pause: {
				uiGame = this.uiPause;
				break;
			}
			case Intermediate: {
				uiGame = this.uiIntermediate;
				break;
			}
			case CarSelection: {
				uiGame = this.uiCarSelection;
				break;
			}
			default: {
				uiGame = null;
			}
		}

		return uiGame;
	}

	@Override
	public Camera getCamera() {
		Camera cam = super.getCamera();
		// The position is recomputed on every call, so the camera always follows the player.
		// relativeCamPositionY adds a temporary offset on top. Because this reads player, player
		// must exist before the first render, which the constructor ensures.
		cam.position.set(road.getRegionWidth() / 2, height / 2f + player.getY() - player.getHeight() / 2f + relativeCamPositionY, 0);
		return cam;
	}

	@Override
	public boolean isSkippable() {
		return getState() != State.Game;
	}

	public boolean isKeepAlive() {
		return keepAlive;
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	public Vehicle getPlayer() {
		return this.player;
	}

	public float getScore() {
		return this.score;
	}

	/**
	 * @return Whether the score increase is currently frozen
	 */
	public boolean isScoreFreeze() {
		return scoreFreeze;
	}
	
	private int getBasePositionY() {
		// Rounds the player's Y down to a whole number of road tiles. With 256 px tiles, a Y of
		// 1000 gives 1000 - 232 = 768. Java's % keeps the sign, so a negative Y rounds towards
		// zero instead: -100 gives 0.
		return (int)player.getY() - (int)player.getY() % road.getRegionHeight();
	}
	
	public void setLevel(int level) {		
		// Reset the InfoTextService
		InfoTextService infoTextService = GameManager.getService(InfoTextService.class);
		infoTextService.clearInfoText();
		
		// set current level and distance to zero
		playerProfile.setCurrentLevel(level);
		playerProfile.setCurrentLevelScore(0);
		this.levelScore = 0;
		playerProfile.setDistance(0f);
		
		// Levels without a case keep the previous maxDistance.
		switch (level) {
			case TrafficJam.TUTORIAL_LEVEL: {
				setMaxDistance(Double.POSITIVE_INFINITY);
				
				tutorialStep = 0;
				upFrontCar = null;
				
				break;
			}
			case 1 : {
				setMaxDistance(MetricUtils.fromKmToPx(0.2f));
				break;
			}
			case 2 : {
				setMaxDistance(MetricUtils.fromKmToPx(0.5f));
				break;
			}
			case 3 : {
				setMaxDistance(MetricUtils.fromKmToPx(0.9f));
				break;
			}
			case 4 : {
				setMaxDistance(MetricUtils.fromKmToPx(1.4f));
				break;
			}
			case 5 : {
				setMaxDistance(MetricUtils.fromKmToPx(2.1f));
				break;
			}
			case 6 : {
				setMaxDistance(MetricUtils.fromKmToPx(3.0f));
				break;
			}
			case 7 : {
				setMaxDistance(MetricUtils.fromKmToPx(4.1f));
				break;
			}
			case 8 : {
				setMaxDistance(MetricUtils.fromKmToPx(5.4f));
				break;
			}
			case 9 : {
				setMaxDistance(Double.POSITIVE_INFINITY);
				break;
			}
		}
		
		// Change the UI-states to have more player-friendly stats in the
		// tutorial
		uiResult.setTutorial((level == TUTORIAL_LEVEL));
	}
	
	public boolean isTutorial() {
		return (playerProfile.getCurrentLevel() == TUTORIAL_LEVEL);
	}

	public void setMaxDistance(double maxDistance) {
		this.maxDistance = maxDistance;
	}
	
	public double getMaxDistance() {
		return this.maxDistance;
	}
	
}
