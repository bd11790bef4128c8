package de.gardavia.stoppycar.behaviour;

import de.gardavia.stoppycar.entities.Vehicle;

import java.util.Random;

/**
 * Represents a calculated NPC behaviour.<br>
 * Distances are calculated in dp, times in seconds and speed as dp/s.
 */
public class Npc implements Behaviour {

	private static final Random random = new Random();
	/**
	 * Always 0 here, so brakeReaction is reset to 0 and braking starts on the first
	 * setToDecelerate call with no delay.
	 */
	private final float reaction;
	private float brakeReaction;
	private boolean accelerationPhase = true;
	private float timer = 0;

	public Npc() {
		this.reaction = 0;
	}

	@Override
	public void update(Vehicle vehicle, float delta) {
		if (vehicle == null) {
			throw new IllegalArgumentException("vehicle must not be null");
		}

		Vehicle upFrontVehicle = vehicle.getUpFrontVehicle();

		// Is free way?
		if (upFrontVehicle != null) {

			float frontDistance = vehicle.getDistance(upFrontVehicle);
			float deltaSpeed = vehicle.getSpeed() - upFrontVehicle.getSpeed();

			// short distance
			// TODO check does we want this? normally we have the right acceleration and do not hit the other
			// vehicles
			if (frontDistance < vehicle.getHeight() * 0.1) {
				setToStop(vehicle, delta);
			}
			// middle distance
			else if (frontDistance < vehicle.getSpeed() * 0.6) {
				setToDecelerate(vehicle, delta, 2);
			}
			// Quite short distance to upFrontVehicle
			else if (deltaSpeed > 0 && frontDistance < vehicle.getSpeed() * 0.3 || !accelerationPhase) {
				setToDecelerate(vehicle, delta, 0.5f);
			} else if (deltaSpeed < 0 && vehicle.getSpeed() < vehicle.getMaxSpeed() * 1.1) {
				setToAccelerate(vehicle, delta, 0.5f);
			}

			// long distance
			if (frontDistance > vehicle.getSpeed() * 0.7) {
				setToAccelerate(vehicle, delta, 0.5f);
			}

			// enable emergency lights
			if (200f < frontDistance && frontDistance < 1000 && deltaSpeed > 100) {
				vehicle.enableWarningLights(true);
			} else {
				vehicle.enableWarningLights(false);
			}
		} else {
			// Empty lane, so we need a more casual behaviour here
			timer += delta;

			// Steps at most once per update in 0.01 s ticks; any excess carries over in timer.
			if (timer > 0.01) {
				timer -= 0.01f;

				if (random.nextBoolean() && vehicle.getSpeed() < vehicle.getMaxSpeed() * 0.3) {
					// 2.67 × ACCELERATION 150 ≈ 400 dp/s², about the same rate as DECELERATION,
					// while staying under 30% of max speed.
					vehicle.accelerate(2.67f * delta);
					vehicle.enableBrakeLights(false);
				} else {
					vehicle.decelerate(delta);
					vehicle.enableBrakeLights(true);
				}
			}
		}
	}

	private void setToStop(Vehicle vehicle, float delta) {
		vehicle.setSpeed(0);
		vehicle.enableBrakeLights(true);
		accelerationPhase = false;
	}

	private void setToDecelerate(Vehicle vehicle, float delta, float factor) {
		brakeReaction -= delta;

		if (brakeReaction <= 0) {
			vehicle.decelerate(factor * delta);
			vehicle.enableBrakeLights(true);
			accelerationPhase = false;
		}
	}

	private void setToAccelerate(Vehicle vehicle, float delta, float factor) {
		vehicle.accelerate(factor * delta);
		vehicle.enableBrakeLights(false);
		accelerationPhase = true;
		brakeReaction = reaction;
	}
}
