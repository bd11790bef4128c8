/*
 * Strategy that each vehicle calls during its update to change its speed and lights.
 */
package de.gardavia.stoppycar.behaviour;

import de.gardavia.stoppycar.entities.Vehicle;

public interface Behaviour {

	void update(Vehicle vehicle, float delta);
}
