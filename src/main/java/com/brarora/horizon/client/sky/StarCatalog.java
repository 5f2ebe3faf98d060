package com.brarora.horizon.client.sky;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The sky's star data: a fixed catalogue of bright named stars and a
 * procedurally generated band of stars concentrated around the galactic plane.
 *
 * <p>A star is a unit direction plus an apparent magnitude (lower = brighter)
 * and a packed {@code rgb} colour derived deterministically from its B-V
 * colour index.
 */
public final class StarCatalog {
	/** Magnitude class 0 — always visible. */
	public static final int CLASS_BRIGHT = 0;
	/** Magnitude class 1 — fades in at low brightness. */
	public static final int CLASS_MID = 1;
	/** Magnitude class 2 — fades in last. */
	public static final int CLASS_FAINT = 2;

	/** Magnitude thresholds splitting the field into the three classes. */
	private static final float BRIGHT_LIMIT = 2.3f;
	private static final float MID_LIMIT = 4.2f;
	private static final float FAINTEST = 6.5f;
	private static final float BRIGHTEST_GENERATED = 2.6f;

	/**
	 * One star: unit x/y/z, apparent magnitude (lower = brighter), the colour
	 * packed 0xRRGGBB, and whether it is one of the named {@link #BRIGHT}
	 * catalogue stars.
	 */
	public record Star(float x, float y, float z, float magnitude, int rgb, boolean named) {
		/** The draw class for this star's magnitude. */
		public int magnitudeClass() {
			return classOf(magnitude);
		}
	}

	/** Magnitude class cut, shared by the catalogue and the procedural band. */
	public static int classOf(float magnitude) {
		// Both bounds are exclusive: magnitude 2.3 is mid and 4.2 is faint. Negative magnitudes
		// fall in the bright class.
		if (magnitude < BRIGHT_LIMIT) return CLASS_BRIGHT;
		if (magnitude < MID_LIMIT) return CLASS_MID;
		return CLASS_FAINT;
	}

	/**
	 * Visibility weight for one magnitude class at a given brightness: the
	 * bright class is always fully on, the others ramp in smoothly.
	 */
	public static float classVisibility(int magnitudeClass, float brightness) {
		return switch (magnitudeClass) {
			case CLASS_BRIGHT -> 1.0f;
			// Mid stars are off at brightness 0.03 or below and fully on from 0.18; brightness
			// 0.105 gives 0.5. Faint stars ramp between 0.10 and 0.34.
			case CLASS_MID -> smoothstep(0.03f, 0.18f, brightness);
			default -> smoothstep(0.10f, 0.34f, brightness);
		};
	}

	private static float smoothstep(float edge0, float edge1, float value) {
		float t = Math.clamp((value - edge0) / (edge1 - edge0), 0.0f, 1.0f);
		return t * t * (3.0f - 2.0f * t);
	}

	/** Named stars as raw data: RA hours, Dec degrees, magnitude, B-V. */
	private static final double[] BRIGHT = {6.752, -16.72, -1.46, 0.00, 5.919, 7.41, 0.50, 1.85, 5.242, -8.20, 0.13, -0.03, 5.419, 6.35, 1.64, -0.22, 5.604, -1.20, 1.69, -0.18, 5.679, -1.94, 1.77, -0.21, 5.533, -0.30, 2.23, -0.22, 5.796, -9.67, 2.09, -0.17, 7.655, 5.22, 0.34, 0.42, 4.599, 16.51, 0.86, 1.54, 5.438, 28.61, 1.65, -0.13, 7.755, 28.03, 1.14, 1.00, 7.577, 31.89, 1.58, 0.03, 6.629, 16.40, 1.93, 0.00, 5.278, 46.00, 0.08, 0.80, 5.992, 44.95, 1.90, 0.03, 6.378, -17.96, 1.98, -0.24, 6.977, -28.97, 1.50, -0.21, 7.140, -26.39, 1.83, 0.68, 6.399, -52.70, -0.74, 0.15, 3.791, 24.11, 2.87, -0.09, 3.819, 24.05, 3.62, -0.08, 3.748, 24.11, 3.70, -0.11, 3.763, 24.37, 3.87, -0.07, 3.772, 23.95, 4.18, -0.06, 3.753, 24.47, 4.30, -0.11, 10.139, 11.97, 1.35, -0.11, 11.818, 14.57, 2.13, 0.09, 10.333, 19.84, 2.08, 1.13, 13.420, -11.16, 0.97, -0.23, 14.261, 19.18, -0.05, 1.23, 9.460, -8.66, 1.98, 1.44, 11.062, 61.75, 1.79, 1.07, 11.031, 56.38, 2.37, 0.03, 11.897, 53.69, 2.44, 0.04, 12.257, 57.03, 3.31, 0.08, 12.900, 55.96, 1.77, -0.02, 13.399, 54.93, 2.23, 0.02, 13.792, 49.31, 1.86, -0.19, 2.530, 89.26, 1.98, 0.60, 14.845, 74.16, 2.08, 1.47, 15.345, 71.83, 3.05, 0.05, 17.537, 86.59, 4.35, 0.03, 16.766, 82.04, 4.23, 0.13, 15.734, 77.79, 4.32, 0.04, 0.675, 56.54, 2.24, 1.17, 0.153, 59.15, 2.28, 0.34, 0.945, 60.72, 2.47, -0.15, 1.430, 60.24, 2.68, 0.13, 1.907, 63.67, 3.37, -0.15, 18.616, 38.78, 0.03, 0.00, 20.690, 45.28, 1.25, 0.09, 19.846, 8.87, 0.76, 0.22, 20.370, 40.26, 2.23, 0.67, 19.512, 27.96, 3.08, 1.13, 20.770, 33.97, 2.48, 1.03, 19.750, 45.13, 2.87, -0.03, 16.490, -26.43, 0.96, 1.83, 17.560, -37.10, 1.62, -0.22, 17.622, -43.00, 1.86, 0.40, 16.006, -22.62, 2.29, -0.12, 18.403, -34.38, 1.85, -0.03, 18.921, -26.30, 2.05, -0.13, 17.582, 12.56, 2.08, 0.16, 17.943, 51.49, 2.24, 1.52, 0.140, 29.09, 2.06, -0.11, 23.063, 28.08, 2.42, 1.67, 23.079, 15.21, 2.49, -0.04, 0.220, 15.18, 2.83, -0.23, 1.162, 35.62, 2.05, 1.58, 2.065, 42.33, 2.10, 1.37, 2.120, 23.46, 2.00, 1.15, 3.405, 49.86, 1.79, 0.48, 3.136, 40.96, 2.12, -0.05, 22.961, -29.62, 1.16, 0.09, 0.727, -17.99, 2.04, 1.02, 21.736, 9.88, 2.39, 1.52, 12.443, -63.10, 0.77, -0.24, 12.795, -59.69, 1.25, -0.23, 12.519, -57.11, 1.59, 1.60, 12.252, -58.75, 2.79, -0.23, 14.660, -60.83, -0.27, 0.71, 14.064, -60.37, 0.61, -0.23, 1.629, -57.24, 0.46, -0.16, 22.137, -46.96, 1.74, -0.07, 20.427, -56.74, 1.94, -0.20, 8.375, -59.51, 1.86, 1.28, 9.220, -69.72, 1.68, 0.00};

	/** North galactic pole. */
	private static final float[] GALACTIC_POLE = direction(12.857266666666668, 27.128);
	/** Galactic centre. */
	private static final float[] GALACTIC_CENTRE = direction(17.76033333333333, -28.936);

	private StarCatalog() {
	}

	/** Number of catalogue stars (the procedural band has its own count). */
	public static int catalogueSize() {
		// Each star takes four doubles, so BRIGHT's length must stay a multiple of four.
		return BRIGHT.length / 4;
	}

	/** Unit direction for RA/Dec (hours / degrees): x = -sin(dec), y/z = cos(dec) * (cos(ra), sin(ra)). */
	public static float[] direction(double raHours, double decDegrees) {
		// One hour of right ascension is 15 degrees.
		double ra = Math.toRadians(raHours * 15.0);
		double dec = Math.toRadians(decDegrees);
		double cosDec = Math.cos(dec);
		// Declination +90 gives (-1, 0, 0) for any right ascension.
		return new float[] {
				(float) -Math.sin(dec),
				(float) (cosDec * Math.cos(ra)),
				(float) (cosDec * Math.sin(ra))
		};
	}

	public static float[] galacticPole() {
		// Returning copies keeps callers from altering the pole that galacticLatitude reads.
		return GALACTIC_POLE.clone();
	}

	public static float[] galacticCentre() {
		return GALACTIC_CENTRE.clone();
	}

	/** Signed galactic latitude (radians) of a unit direction. */
	public static double galacticLatitude(float x, float y, float z) {
		// The dot product with the pole is the sine of the latitude. Clamping stops float error
		// past ±1 from making asin return NaN.
		double along = x * GALACTIC_POLE[0] + y * GALACTIC_POLE[1] + z * GALACTIC_POLE[2];
		return Math.asin(Math.clamp(along, -1.0, 1.0));
	}

	/**
	 * Piecewise-linear B-V to packed 0xRRGGBB colour, each channel lifted 30%
	 * toward white and clamped to 0..255.
	 */
	public static int colourOf(double bv) {
		double[][] stops = {
				{-0.30, 0.64, 0.74, 1.00},
				{0.00, 0.80, 0.87, 1.00},
				{0.60, 1.00, 0.96, 0.88},
				{1.20, 1.00, 0.82, 0.62},
				{1.90, 1.00, 0.66, 0.42}
		};
		// Values outside -0.30..1.90 take the end colour. The loop stops at the first stop not
		// below bv, so lo and hi bracket it. For bv = 0.3, f = 0.5 between 0.00 and 0.60, the
		// channels are 0.90/0.915/0.94, and after lifting they become 237/240/244, giving
		// 0xEDF0F4.
		bv = Math.clamp(bv, stops[0][0], stops[stops.length - 1][0]);
		int index = 1;
		while (index < stops.length - 1 && stops[index][0] < bv) index++;
		double[] lo = stops[index - 1];
		double[] hi = stops[index];
		double f = (bv - lo[0]) / (hi[0] - lo[0]);
		int rgb = 0;
		for (int channel = 1; channel <= 3; channel++) {
			double v = lo[channel] + (hi[channel] - lo[channel]) * f;
			v = v + (1.0 - v) * 0.30;
			// Each pass shifts left by 8, packing red highest, then green, then blue.
			rgb = rgb << 8 | (int) Math.round(Math.clamp(v, 0.0, 1.0) * 255.0);
		}
		return rgb;
	}

	/**
	 * Builds the full star list: all catalogue stars plus {@code fillerCount}
	 * seeded band stars thinned away from the galactic plane.
	 * Deterministic for a given seed.
	 */
	public static List<Star> build(long seed, int fillerCount) {
		List<Star> stars = new ArrayList<>(catalogueSize() + fillerCount);
		for (int i = 0; i < BRIGHT.length; i += 4) {
			float[] dir = direction(BRIGHT[i], BRIGHT[i + 1]);
			stars.add(new Star(dir[0], dir[1], dir[2], (float) BRIGHT[i + 2], colourOf(BRIGHT[i + 3]), true));
		}

		// Every random draw comes from this one seeded Random in a fixed order, so the same seed
		// and count give the same stars.
		Random random = new Random(seed);
		// Magnitudes span 2 * 1.3 = 2.6 to 2 * 3.25 = 6.5. A random draw of 0.5 gives about 5.91.
		double logSpanA = Math.pow(10.0, 1.30f);
		double logSpanB = Math.pow(10.0, 3.25);
		int produced = 0;
		// Attempts are capped, so the band can end up with fewer than fillerCount stars if too
		// many candidates are rejected.
		int safety = fillerCount * 40 + 100;
		while (produced < fillerCount && safety-- > 0) {
			float x = (float) (random.nextDouble() * 2.0 - 1.0);
			float y = (float) (random.nextDouble() * 2.0 - 1.0);
			float z = (float) (random.nextDouble() * 2.0 - 1.0);
			float length2 = x * x + y * y + z * z;
			// Rejecting points outside the unit ball keeps directions uniform after normalising.
			// Very short vectors are dropped so that the division stays stable.
			if (length2 >= 1.0f || length2 <= 0.01f) continue;
			float length = (float) Math.sqrt(length2);
			x /= length;
			y /= length;
			z /= length;

			double lat = galacticLatitude(x, y, z);
			// The chance of keeping a star is 1.0 on the plane and falls toward 0.32 away from it.
			// At latitude 0.24 rad (0.0576 = 0.24²), it is about 0.57.
			double density = 0.32 + 0.68 * Math.exp(-(lat * lat) / 0.0576);
			if (random.nextDouble() > density) continue;

			// Log-uniform magnitude gives the most stars towards the faint limit,
			// so the many small background stars dominate and the few large ones
			// stay rare.
			double mag = 2.0 * Math.log10(logSpanA + random.nextDouble() * (logSpanB - logSpanA));
			// B-V spans -0.20 to 1.50.
			double bv = -0.20 + random.nextDouble() * 1.7;
			stars.add(new Star(x, y, z, (float) mag, colourOf(bv), false));
			produced++;
		}
		return stars;
	}
}
