/*
 * Computes, for a fractional count of years, where each planet appears relative to the sun as seen
 * from Earth and how bright it is, assuming circular orbits. Earth moves on a unit circle in the
 * ecliptic, and each planet moves on a circle of its own radius tilted about its node. sight
 * subtracts the two positions to get a geocentric vector and derives elongation, latitude,
 * distance and a phase-dependent magnitude from it.
 */
package com.brarora.horizon.client.sky;

/** Simplified circular-orbit positions and brightness of the naked-eye planets as seen from Earth. */
public final class PlanetEphemeris {
    private PlanetEphemeris() {}

    /**
     * Earth's heliocentric longitude in degrees at years = 0. Earth gains 360 degrees per year on
     * a circle of radius 1, so planet radii are in units of that radius.
     */
    private static final double EARTH_LONGITUDE = 100.464;

    public record Sighting(double elongation, double latitude, double distance, double magnitude) {}

    /**
     * The constructor takes orbit radius, period in Earth years, then longitude at years = 0,
     * inclination and node in degrees, then an absolute magnitude and three phase-angle
     * coefficients. Only VENUS has nonzero square and cube terms.
     */
    public enum Planet {
        VENUS(0.7233, 0.6152, 181.98, 3.39, 76.68, -4.4, 0.0009, 0.000239, -6.5E-7),
        MARS(1.5237, 1.88085, 355.453, 1.85, 49.56, -1.52, 0.016, 0.0, 0.0),
        JUPITER(5.2026, 11.862, 34.404, 1.3, 100.46, -9.4, 0.005, 0.0, 0.0),
        SATURN(9.5549, 29.4571, 49.944, 2.49, 113.67, -8.88, 0.044, 0.0, 0.0);

        private final double radius;
        private final double period;
        private final double longitude;
        private final double inclination;
        private final double node;
        private final double absoluteMagnitude;
        private final double phaseLinear;
        private final double phaseSquare;
        private final double phaseCube;

        Planet(
                double radius,
                double period,
                double longitude,
                double inclination,
                double node,
                double absoluteMagnitude,
                double phaseLinear,
                double phaseSquare,
                double phaseCube
        ) {
            this.radius = radius;
            this.period = period;
            this.longitude = longitude;
            this.inclination = inclination;
            this.node = node;
            this.absoluteMagnitude = absoluteMagnitude;
            this.phaseLinear = phaseLinear;
            this.phaseSquare = phaseSquare;
            this.phaseCube = phaseCube;
        }

        public double radius() {
            return radius;
        }

        public double period() {
            return period;
        }
    }

    public static Sighting sight(Planet planet, double years) {
        double earth = Math.toRadians(EARTH_LONGITUDE + 360.0 * years);
        double earthX = Math.cos(earth);
        double earthY = Math.sin(earth);
        // The mean longitude gains 360/period degrees per year; for example, MARS moves about
        // 191.4 degrees in one year.
        double mean = Math.toRadians(planet.longitude + 360.0 * years / planet.period);
        double inclination = Math.toRadians(planet.inclination);
        double node = Math.toRadians(planet.node);
        double latitude = Math.asin(Math.sin(inclination) * Math.sin(mean - node));
        double flat = planet.radius * Math.cos(latitude);
        double planetX = flat * Math.cos(mean);
        double planetY = flat * Math.sin(mean);
        double planetZ = planet.radius * Math.sin(latitude);
        double deltaX = planetX - earthX;
        double deltaY = planetY - earthY;
        double deltaZ = planetZ;
        double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
        double planetLongitude = Math.atan2(deltaY, deltaX);
        double sunLongitude = Math.atan2(-earthY, -earthX);
        double elongation = wrap(Math.toDegrees(planetLongitude - sunLongitude));
        double apparentLatitude = Math.toDegrees(Math.atan2(deltaZ, Math.hypot(deltaX, deltaY)));
        // The sign pattern reduces to dot(planet, delta) / (radius * distance), which is the
        // cosine of the phase angle at the planet, because the planet vector's length equals
        // radius. The clamp stops rounding from pushing acos outside [-1, 1].
        double cosine = (-planetX * -deltaX - planetY * -deltaY - planetZ * -deltaZ) / (planet.radius * distance);
        double angle = Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, cosine))));
        double magnitude = planet.absoluteMagnitude
                + 5.0 * Math.log10(planet.radius * distance)
                + angle * (planet.phaseLinear + angle
                        * (planet.phaseSquare + angle * planet.phaseCube));
        return new Sighting(elongation, apparentLatitude, distance, magnitude);
    }

    public static double sunLongitude(double years) {
        // The offset is 180 degrees from EARTH_LONGITUDE because the sun appears opposite Earth's
        // position. Java's % keeps the sign, so years = -1 gives -79.536, which the next line
        // lifts to 280.464.
        double longitude = (280.464 + 360.0 * years) % 360.0;
        return longitude < 0.0 ? longitude + 360.0 : longitude;
    }

    public static float intensity(double magnitude) {
        // Linear in magnitude and clamped to [0.25, 1.4]: -4.4 gives 1.254, while 2 gives 0.23,
        // which is raised to 0.25.
        return (float) Math.max(0.25, Math.min(1.4, 0.55 - magnitude * 0.16));
    }

    private static double wrap(double value) {
        // The remainder lies in (-360, 360), and one shift moves it into (-180, 180]; for example,
        // 270 becomes -90 and -200 becomes 160.
        double wrapped = value % 360.0;
        if (wrapped <= -180.0) {
            wrapped += 360.0;
        } else if (wrapped > 180.0) {
            wrapped -= 360.0;
        }
        return wrapped;
    }
}
