/*
 * Behaviour whose update does nothing, so the vehicle keeps its current speed.
 */
package de.gardavia.stoppycar.behaviour;

import de.gardavia.stoppycar.entities.Vehicle;

public class ConstantDriving implements Behaviour {

	@Override
	public void update(Vehicle vehicle, float delta) {
	}
}
