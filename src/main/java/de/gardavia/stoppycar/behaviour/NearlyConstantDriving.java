package de.gardavia.stoppycar.behaviour;

import de.gardavia.stoppycar.entities.Vehicle;

public class NearlyConstantDriving implements Behaviour {

	private boolean acceleration = true;

	@Override
	public void update(Vehicle vehicle, float delta) {

		float speed = vehicle.getSpeed();
		float maxSpeed = vehicle.getMaxSpeed();
		// Target band is 95% to 100% of max speed, e.g. maxSpeed 1000 gives a band of 950 to 1000
		// dp/s.
		float minSpeed = vehicle.getMaxSpeed() * 0.95f;

		// Do we have to influence the bahaviour of the car?
		if (speed > maxSpeed) {
			// yep, it is too fast
			vehicle.decelerate(delta);
			vehicle.enableBrakeLights(true);
			acceleration = false;
		} else if (speed < minSpeed) {
			// yep, it is too slow
			vehicle.accelerate(delta);
			vehicle.enableBrakeLights(false);
			acceleration = true;
		} else {
			// behaviour without outside influence
			if (acceleration) {
				vehicle.accelerate(delta);
				vehicle.enableBrakeLights(false);
			} else {
				vehicle.decelerate(delta);
				vehicle.enableBrakeLights(true);
			}
		}
	}
}
