/*
 * Drives the player's vehicle from its braking flag: it decelerates while braking and accelerates
 * otherwise, with Vehicle.setSpeed clamping the result. When a vehicle is ahead, warning lights
 * switch on if it is closing in at more than 100 within 800, and off once the gap is below 300.
 */
package de.gardavia.stoppycar.behaviour;

import de.gardavia.stoppycar.entities.Vehicle;

public class Player implements Behaviour {

	@Override
	public void update(Vehicle vehicle, float delta) {
		if (vehicle == null) {
			throw new IllegalArgumentException("vehicle must not be null");
		}

		if (vehicle.isBraking()) {
			vehicle.decelerate(delta);
		} else {
			vehicle.accelerate(delta);
		}

		Vehicle upFrontVehicle = vehicle.getUpFrontVehicle();

		// Free way?
		if (upFrontVehicle != null) {
			float deltaSpeed = vehicle.getSpeed() - upFrontVehicle.getSpeed();
			float frontDistance = vehicle.getDistance(vehicle.getUpFrontVehicle());

			// enable blinker ?
			if (frontDistance < 800 && !vehicle.isWarningLightEnabled()
					&& deltaSpeed > 100) {
				vehicle.enableWarningLights(true);
			}

			// diable blinker ?
			if (frontDistance < 300 && vehicle.isWarningLightEnabled()) {
				vehicle.enableWarningLights(false);
			}
		}
	}
}
