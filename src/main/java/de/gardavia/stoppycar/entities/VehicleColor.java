/*
 * A libGDX Color that also carries a name, a rate and an optional Achievement that unlocks it,
 * null when none is given. Every constructor and both valueOf factories end in the four-argument
 * constructor. It copies the color's components and rejects a null or empty name and a rate
 * outside (0, 1], e.g. 0 or 1.5 throw while 1 passes.
 */
package de.gardavia.stoppycar.entities;

import com.badlogic.gdx.graphics.Color;

import de.gardavia.stoppycar.player.achievements.Achievement;

public class VehicleColor extends Color {

	public final float rate;
	public final String name;
	public final Achievement unlockedBy;

	public VehicleColor(String name, float r, float g, float b, float a, float rate) {
		this(name, new Color(r, g, b, a), rate);
	}

	public VehicleColor(String name, float r, float g, float b, float a, float rate, Achievement unlockedBy) {
		this(name, new Color(r, g, b, a), rate, unlockedBy);
	}

	public VehicleColor(String name, Color color, float rate) {
		this(name, color, rate, null);
	}

	public VehicleColor(String name, Color color, float rate, Achievement unlockedBy) {
		super(color);

		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("name must not be null or empty!");
		}

		if (rate <= 0 || rate > 1.0f) {
			throw new IllegalArgumentException("rate must be equals or less than 1 and more than 0");
		}

		this.rate = rate;
		this.name = name;
		this.unlockedBy = unlockedBy;
	}

	@Override
	public String toString() {
		// Returns a dotted key such as vehicles.colors.red for the name red, not the component
		// values.
		return "vehicles.colors." + name;
	}

	public static VehicleColor valueOf(String name, String hex, float rate) {
		return new VehicleColor(name, Color.valueOf(hex), rate);
	}

	public static VehicleColor valueOf(String name, String hex, float rate, Achievement unlockedBy) {
		return new VehicleColor(name, Color.valueOf(hex), rate, unlockedBy);
	}
}
