/*
 * Converts between screen pixels and metric lengths at a fixed scale of 100 pixels per meter, with
 * every conversion going through the meter-based pair.
 */
package de.gardavia.stoppycar.utils;

public class MetricUtils {

	private static int pixelPerMeter = 100;

	private MetricUtils() {
	}

	public static float fromPxToCm(final float pixels) {
		return MetricUtils.fromPxToM(pixels) * 100;
	}

	public static float fromPxToM(final float pixels) {
		return pixels / MetricUtils.pixelPerMeter;
	}

	public static float fromPxToKm(final float pixels) {
		return MetricUtils.fromPxToM(pixels) / 1000;
	}

	public static float fromCmToPx(final float centimeter) {
		// Treats centimeters as meters, then divides by 100: 250 cm gives 25000 / 100 = 250 px.
		return MetricUtils.fromMToPx(centimeter) / 100;
	}

	public static float fromMToPx(final float meter) {
		return MetricUtils.pixelPerMeter * meter;
	}

	public static float fromKmToPx(final float kilometer) {
		return MetricUtils.fromMToPx(kilometer) * 1000;
	}

}
