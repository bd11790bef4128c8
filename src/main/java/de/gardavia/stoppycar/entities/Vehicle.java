/*
 * Game vehicle that is moved and drawn each frame. Update first lets its Behaviour adjust speed
 * and lights, then moves the vehicle upwards by speed times delta and drifts it sideways toward
 * desiredX. Render draws a shadow, the primary and secondary textures tinted with their colors,
 * the detail texture and the lights whose flags are set. upFrontVehicle is set from outside and
 * read by behaviours. The shared sounds come from loadSounds, which must run before decelerate,
 * setBraking or setCrash play sound.
 */
package de.gardavia.stoppycar.entities;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

import de.gardavia.stoppycar.behaviour.Behaviour;
import de.gardavia.stoppycar.behaviour.Player;
import de.gardavia.stoppycar.player.Settings;

import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.resources.ResourceManager;

/**
 * This class implements the vehicle representation of the game. It contains its positions on the
 * road, its texture data, its color and its (offline) behaviour.
 */
public class Vehicle extends Entity {

	/**
	 * Speed change per unit of timeFactor: accelerate adds 150 times it and decelerate removes 400
	 * times it, e.g. a delta of 0.02 adds 3 or removes 8.
	 */
	private static final int ACCELERATION = 150;
	private static final int DECELERATION = 400;

	/**
	 * Static, so every vehicle shares the same sounds; they stay null until loadSounds runs.
	 */
	private static Sound carCrashSound, carGoSound, carStopSound;
	private int maxSpeed = 1000;
	private float speed;
	private boolean brakeLights;
	/**
	 * Seconds the brake lights stay lit after enableBrakeLights(false); zero while no countdown is
	 * running.
	 */
	private float brakeLightPostCarriage = 0;
	private boolean specialLights;
	private boolean warningLights;
	private boolean braking;
	/**
	 * Target x for changing lanes; update moves x toward it.
	 */
	private float desiredX;
	private VehiclePrototype prototype;
	private Vehicle upFrontVehicle;
	private Behaviour behaviour;
	private Color primaryColor;
	private Color secondaryColor;
	private Array<Light> lights;

	/**
	 * Starts with desiredX equal to x, so no sideways drift. Takes the first valid primary color,
	 * and the first secondary color or white when the prototype lists none. The prototype builds
	 * the lights with this vehicle as owner, so their positions are relative to it.
	 */
	Vehicle(VehiclePrototype prototype, float x, float y, Behaviour behaviour) {
		super(prototype.getPrimary(), x, y);
		setDesiredX(x);

		this.prototype = prototype;
		this.behaviour = behaviour;
		primaryColor = prototype.getValidPrimaryColors()[0];
		secondaryColor = prototype.getValidSecondaryColors().length > 0 ? prototype.getValidSecondaryColors()[0] : Color.WHITE;
		lights = new Array<>(prototype.getLights(this));
	}

	public void setBehaviour(Behaviour newBehaviour) {
		behaviour = newBehaviour;
	}

	@Override
	public void render(SpriteBatch spriteBatch) {
		// Centers the shadow on the car, then shifts it 10 right and 10 down.
		spriteBatch.draw(prototype.getShadow(), getX() + (getWidth() - prototype.getShadow().getRegionWidth()) / 2 + 10, getY() + (getHeight() - prototype.getShadow().getRegionHeight()) / 2 - 10);

		// Copy of the batch tint, restored after the colored textures so later draws are untinted.
		Color originalColor = new Color(spriteBatch.getColor());

		// use primary color
		spriteBatch.setColor(getPrimaryColor());
		float y = getY();

		// Consider different offsets for primary and secondary textures
		if (prototype.getSecondary() != null && prototype.getSecondary().getRegionHeight() > prototype.getPrimary().getRegionHeight()) {
			// Raises the primary texture so its top lines up with a taller secondary, e.g. heights
			// 200 and 180 draw the primary 20 higher.
			y = getY() + prototype.getSecondary().getRegionHeight() - prototype.getPrimary().getRegionHeight();
		}
		spriteBatch.draw(prototype.getPrimary(), getX(), y);

		// use secondary color
		if (prototype.getSecondary() != null) {
			spriteBatch.setColor(getSecondaryColor());
			spriteBatch.draw(prototype.getSecondary(), getX(), getY());
		}

		// reset color
		spriteBatch.setColor(originalColor);
		y = getY();

		// Consider different offsets for secondary and detail textures
		if (prototype.getSecondary() != null && prototype.getSecondary().getRegionHeight() > prototype.getDetails().getRegionHeight()) {
			y = getY() + prototype.getSecondary().getRegionHeight() - prototype.getDetails().getRegionHeight();
		}
		spriteBatch.draw(prototype.getDetails(), getX(), y);

		// Each light type draws only while its flag is set; headlights are not drawn by this loop.
		for (Light light : lights) {
			switch (light.getType()) {
				case BrakeLight:
					if (isBrakeLightEnabled()) light.render(spriteBatch);
					break;
				case BlinkerRight:
				case BlinkerLeft:
					if (isWarningLightEnabled()) light.render(spriteBatch);
					break;
				case SpecialLight:
					if (isSpecialLightEnabled()) light.render(spriteBatch);
					break;
			}
		}

		if (GameManager.isDebugMode()) {
			ResourceManager rm = GameManager.getService(ResourceManager.class);
			assert rm != null;
			BitmapFont font = rm.get("din_small", BitmapFont.class);
			font.setColor(Color.WHITE);
			GlyphLayout layout = new GlyphLayout(font, String.format("%.2f", speed));
			// Prints the speed with two decimals, centered across the car and 50 below its top.
			font.draw(spriteBatch, String.format("%.2f", speed), getX() + (getWidth() - layout.width) / 2, getY() + getHeight() - 50);
		}
	}

	@Override
	public void update(float delta) {
		if (behaviour != null) {
			// The behaviour runs before movement, so this frame's move uses the speed it just set.
			behaviour.update(this, delta);
		}

		// translation of the the car itself
		translateY(getSpeed() * delta);

		// translation to overtake
		float deltaX = getDesiredX() - getX();

		// A 0.01 band stops jitter near the target; the car moves right at speed/30 and left at
		// speed/100, e.g. at speed 600 that is 20 or 6 per second, and a stopped car does not
		// drift.
		if (deltaX > 0.01f) {
			translateX((getSpeed() / 30) * delta);
		}

		if (deltaX < -0.01f) {
			translateX((-getSpeed() / 100) * delta);
		}

		// Brake light postcarriage
		if (isBrakeLightEnabled() && brakeLightPostCarriage > 0.0f) {
			brakeLightPostCarriage -= delta;
			if (brakeLightPostCarriage <= 0.0f) {
				brakeLights = false;
			}
		}
	}

	/**
	 * The result is clamped by setSpeed.
	 */
	public void accelerate(float timeFactor) {
		setSpeed(getSpeed() + ACCELERATION * timeFactor);
	}

	public void decelerate(float timeFactor) {
		setSpeed(getSpeed() - DECELERATION * timeFactor);
		// sound stuff
		// stop brake sound ?
		Settings settings = GameManager.getService(Settings.class);
		assert settings != null;
		// When the player's car is almost stopped (below 10), the go and stop sounds are cut.
		if (behaviour instanceof Player && getSpeed() < 10 && settings.isSoundEnabled()) {
			carGoSound.stop();
			carStopSound.stop();
		}
	}

	@Override
	public float getWidth() {
		return prototype.getWidth();
	}

	@Override
	public float getHeight() {
		return prototype.getHeight();
	}

	public float getDesiredX() {
		return desiredX;
	}

	public void setDesiredX(float desiredX) {
		this.desiredX = desiredX;
	}

	/**
	 * Checks for a collision with the vehicle v parameter.
	 *
	 * @param v the vehicle that should be checked
	 * @return true if both vehicles collide
	 */
	public boolean collides(Vehicle v) {
		if (v == null) return false;
		Rectangle vRect = v.getBoundingRectangle();
		Rectangle tRect = this.getBoundingRectangle();
		return tRect.overlaps(vRect);
	}

	/**
	 * Calculates the distance in upwards direction to the passed vehicle.
	 *
	 * @param v the vehicle
	 * @return +∞ if the vehicle is null, otherwise the distance
	 */
	public float getDistance(Vehicle v) {
		if (v == null) {
			return Float.POSITIVE_INFINITY;
		}

		// If v is ahead, the result is the gap from this car's front to v's rear, e.g. y 100,
		// height 200 and v at 450 give 150. Otherwise it is v's front minus this car's rear, e.g.
		// v at 0 with height 200 and this car at 300 give -100.
		if (v.getY() > getY()) {
			// v is up front
			return v.getY() - getY() - getHeight();
		} else {
			// this vehicle is up front
			return (v.getY() + v.getHeight() - getY());
		}
	}

	public int getMaxSpeed() {
		return maxSpeed;
	}

	public void setMaxSpeed(int maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		// ensures:   0 ≤ speed ≤ maxSpeed
		if (speed > maxSpeed) {
			speed = maxSpeed;
		}

		this.speed = speed < 0 ? 0 : speed;
	}

	public Vehicle getUpFrontVehicle() {
		return upFrontVehicle;
	}

	public void setUpFrontVehicle(Vehicle vehicle) {
		upFrontVehicle = vehicle;
	}

	public boolean isBraking() {
		return braking;
	}

	public void enableBrakeLights(boolean enabled) {
		// Turning on lights them at once and stops any countdown; turning off only restarts the
		// 0.3 s countdown that update runs down.
		if (enabled) {
			brakeLights = true;
			brakeLightPostCarriage = 0.0f;
		} else {
			brakeLightPostCarriage = 0.3f;
		}
	}

	public boolean isBrakeLightEnabled() {
		return brakeLights;
	}

	public void enableSpecialLights(boolean enabled) {
		specialLights = enabled;

		// The flag is set even for a vehicle without special lights; that case is only logged.
		if (!hasSpecialLights()) {
			GameManager.app.debug("Vehicle", "vehicle does not have any special lights");
		}
	}

	public boolean isSpecialLightEnabled() {
		return specialLights;
	}

	public boolean hasSpecialLights() {
		for (Light light : lights) {
			if (light.getType() == Light.Type.SpecialLight) {
				return true;
			}
		}
		return false;
	}

	public void enableWarningLights(boolean enabled) {
		warningLights = enabled;
	}

	public boolean isWarningLightEnabled() {
		return warningLights;
	}

	public void setStop() {
		setBraking(true);
	}

	public void setGo() {
		setBraking(false);
	}

	public void setCrash() {
		Settings settings = GameManager.getService(Settings.class);
		assert settings != null;
		if (settings.isSoundEnabled()) {
			carCrashSound.play();
		}
	}

	private void setBraking(boolean braking) {
		// The brake lights follow the flag, and releasing starts their post-lighting. Releasing
		// stops both sounds before playing the go sound, so only one sound plays.
		enableBrakeLights(braking);
		this.braking = braking;

		Settings settings = GameManager.getService(Settings.class);
		assert settings != null;
		if (settings.isSoundEnabled()) {
			if (braking) {
				carStopSound.play();
			} else {
				carGoSound.stop();
				carStopSound.stop();
				carGoSound.play();
			}
		}
	}

	public Color getPrimaryColor() {
		return primaryColor;
	}

	public void setPrimaryColor(Color color) {
		// An invalid color leaves the current one unchanged and is only logged.
		if (prototype.isPrimaryColorValid(color)) {
			primaryColor = color;
		} else {
			GameManager.app.debug("Vehicle", "primary color is not valid for this prototype");
		}
	}

	public Color getSecondaryColor() {
		return secondaryColor;
	}

	public void setSecondaryColor(Color color) {
		if (prototype.isSecondaryColorValid(color)) {
			secondaryColor = color;
		} else {
			GameManager.app.debug("Vehicle", "secondary color is not valid for this prototype");
		}
	}

	public static void loadSounds() {
		// Looks up the sounds under fixed keys; call it after the ResourceManager has loaded them.
		ResourceManager rm = GameManager.getService(ResourceManager.class);
		assert rm != null;
		carGoSound = rm.get("car_go", Sound.class);
		carStopSound = rm.get("car_stop", Sound.class);
		carCrashSound = rm.get("car_crash", Sound.class);
	}
}
