/*
 * The fixed scene of the space pass and the small vector kit OrbitMath builds its flight from.
 * Lengths are astronomical units. Two frames share one set of axes: geocentric, with Earth at
 * ORIGIN, and heliocentric, with the Sun at ORIGIN; a CameraState carries its eye in both, and
 * heliocentric = geocentric - sunPosition(). The axes are ecliptic ones turned Y-up: +Y is
 * ecliptic north, +X the March equinox, and +Z = X × Y (ecliptic longitude 270°). textures names
 * the space pass's samplers; TonEffect requests and binds them.
 *
 * Nothing in the tree fixes the data below (the space shader and its textures are not in it), so
 * every value is a plain physical one, chosen here and named with its source where it is set:
 * a J2000 sky (mean longitudes, circular orbits in the ecliptic) and a camera flying straight out
 * from Earth's night side, looking back at Earth and the Sun behind it.
 */
package cyou.rimuru.ton618.client.fx;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FxTextureRegistry {

    private FxTextureRegistry() {
    }

    /** An immutable 3D vector. */
    public record Vec3(double x, double y, double z) {

        public Vec3 add(Vec3 o) {
            return new Vec3(x + o.x, y + o.y, z + o.z);
        }

        public Vec3 sub(Vec3 o) {
            return new Vec3(x - o.x, y - o.y, z - o.z);
        }

        public Vec3 scale(double k) {
            return new Vec3(x * k, y * k, z * k);
        }

        public double dot(Vec3 o) {
            return x * o.x + y * o.y + z * o.z;
        }

        public Vec3 cross(Vec3 o) {
            return new Vec3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x);
        }

        public double length() {
            return Math.sqrt(dot(this));
        }

        /** Unit vector; a zero vector stays zero instead of turning into NaN. */
        public Vec3 normalize() {
            double l = length();
            return l < 1.0e-300 ? this : scale(1.0 / l);
        }

        public Vec3 lerp(Vec3 to, double t) {
            return new Vec3(x + (to.x - x) * t, y + (to.y - y) * t, z + (to.z - z) * t);
        }

        /** The three components as a uniform value. */
        public float[] toArray() {
            return new float[]{(float) x, (float) y, (float) z};
        }
    }

    /**
     * A camera: its eye in both frames, an orthonormal basis (right = forward × up) and the
     * vertical field of view in degrees.
     */
    public record CameraState(Vec3 heliocentric, Vec3 geocentric, Vec3 up, Vec3 forward, Vec3 right, double fov) {
    }

    // --- physical constants (IAU nominal values) ---------------------------------------------
    private static final double AU_KM = 1.495978707E8;
    private static final double EARTH_RADIUS_KM = 6371.0;
    private static final double SUN_RADIUS_KM = 695700.0;
    /** Obliquity of the ecliptic at J2000, in degrees. */
    private static final double OBLIQUITY = 23.4393;

    public static final Vec3 ORIGIN = new Vec3(0.0, 0.0, 0.0);
    /** Ecliptic north pole: the ecliptic is the XZ plane. */
    public static final Vec3 ECLIPTIC = new Vec3(0.0, 1.0, 0.0);
    /**
     * Earth to Sun, unit length: the Sun's J2000 mean geocentric longitude 280.46° (Earth's
     * heliocentric one plus 180°).
     */
    public static final Vec3 SUN_DIR = ecliptic(280.4646, 0.0);
    /** The Moon, geocentric: J2000 mean longitude 218.32°, in the ecliptic, at 384,400 km. */
    public static final Vec3 MOON = ecliptic(218.3165, 0.0).scale(384400.0 / AU_KM);
    /**
     * Earth's body axes: X to the March equinox (right ascension 0), Y the north pole (23.44°
     * from ecliptic north), Z = X × Y (right ascension 270°).
     */
    public static final Vec3[] EARTH_AXES = {equatorial(0.0, 0.0), equatorial(0.0, 90.0), equatorial(270.0, 0.0)};
    /** Saturn's north pole, IAU: right ascension 40.589°, declination 83.537°. */
    public static final Vec3 SATURN_POLE = equatorial(40.589, 83.537);
    /** North galactic pole (J2000): right ascension 192.859°, declination 27.128°. */
    public static final Vec3 GALAXY_NORTH = equatorial(192.85948, 27.12825);
    /** Towards the galactic centre (Sgr A*): right ascension 266.405°, declination -28.936°. */
    public static final Vec3 TO_CENTRE = equatorial(266.40510, -28.93617);
    /** Camera up at the end of the dive: ecliptic north, so the view levels to the ecliptic. */
    public static final Vec3 DIVE_UP = ECLIPTIC;
    /**
     * The side of the hole the dive ends on: away from the Sun as seen from Earth, the side the
     * flight comes from, so OrbitMath's pivot offset turns without crossing the hole.
     */
    public static final Vec3 LENS_BASE = SUN_DIR.scale(-1.0);
    /** Lift of the final approach: OrbitMath adds 0.35 of it, about 19° above the ecliptic. */
    public static final Vec3 LENS_TILT = ECLIPTIC;

    /**
     * The planets other than Earth (drawn on its own): name, semi-major axis (AU), mean radius
     * (km) and J2000 mean longitude (degrees), from the usual approximate Keplerian elements.
     */
    public static final Object[][] PLANET_DATA = {
            {"mercury", 0.38710, 2439.7, 252.2503},
            {"venus", 0.72333, 6051.8, 181.9791},
            {"mars", 1.52371, 3389.5, 355.4533},
            {"jupiter", 5.20289, 69911.0, 34.3964},
            {"saturn", 9.53668, 58232.0, 49.9495},
            {"uranus", 19.18916, 25362.0, 313.2381},
            {"neptune", 30.06992, 24622.0, 304.8800},
    };
    /** Heliocentric positions from PLANET_DATA: circular orbits in the ecliptic. */
    public static final Vec3[] PLANETS = new Vec3[PLANET_DATA.length];

    static {
        for (int i = 0; i < PLANETS.length; i++) {
            PLANETS[i] = ecliptic((Double) PLANET_DATA[i][3], 0.0).scale((Double) PLANET_DATA[i][1]);
        }
    }

    /**
     * Sampler name -> texture path (resolved by the library like UltraMode's noise texture):
     * Earth by day and night, the Moon, Saturn's rings and the Milky Way sky.
     */
    public static final Map<String, String> textures;

    static {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("EarthDay", "space/earth_day.png");
        map.put("EarthNight", "space/earth_night.png");
        map.put("MoonSurface", "space/moon.png");
        map.put("SaturnRings", "space/saturn_rings.png");
        map.put("MilkyWay", "space/milky_way.png");
        textures = Collections.unmodifiableMap(map);
    }

    /**
     * The flight out from Earth that cameraAt follows: stage coordinate -> log10 of the camera's
     * distance from Earth in AU, from 3 Earth radii (Earth fills about two thirds of the view) to
     * 1 AU, where OrbitMath's middle regime takes over.
     */
    private static final double[] FLIGHT_STOPS = {58.0, 170.0};
    private static final double[] FLIGHT_LOGS = {Math.log10(3.0 * EARTH_RADIUS_KM / AU_KM), 0.0};

    /**
     * The camera at a stage coordinate of the flight out: on the night side, on the line from the
     * Sun through Earth, looking back at Earth (and the Sun behind it) with a 60° view.
     */
    public static CameraState cameraAt(float t) {
        double distance = Math.pow(10.0, interpolate(t, FLIGHT_STOPS, FLIGHT_LOGS));
        return lookAt(0, SUN_DIR.scale(-distance), ORIGIN, ECLIPTIC, 60.0);
    }

    /**
     * A camera at eye looking at at, with up bent square to the view. frame 0 takes eye and at
     * as geocentric, frame 1 as heliocentric.
     */
    public static CameraState lookAt(int frame, Vec3 eye, Vec3 at, Vec3 up, double fov) {
        Vec3 forward = at.sub(eye).normalize();
        Vec3 right = forward.cross(up).normalize();
        Vec3 geocentric = frame == 0 ? eye : eye.add(sunPosition());
        return new CameraState(geocentric.sub(sunPosition()), geocentric, right.cross(forward), forward, right, fov);
    }

    /** The Sun, geocentric: 1 AU along SUN_DIR (a circular Earth orbit). */
    public static Vec3 sunPosition() {
        return SUN_DIR;
    }

    /**
     * How much of the Sun's disc Earth hides, seen from cameraAt(t): the overlap of the two discs
     * across the Sun's diameter, capped by their area ratio (an annular eclipse past ~0.0092 AU).
     */
    public static float shadowAmount(float t) {
        CameraState c = cameraAt(t);
        Vec3 toEarth = ORIGIN.sub(c.geocentric());
        Vec3 toSun = sunPosition().sub(c.geocentric());
        double earth = Math.asin(Math.min(1.0, EARTH_RADIUS_KM / AU_KM / toEarth.length()));
        double sun = Math.asin(Math.min(1.0, SUN_RADIUS_KM / AU_KM / toSun.length()));
        double apart = Math.acos(Math.max(-1.0, Math.min(1.0, toEarth.normalize().dot(toSun.normalize()))));
        return (float) Math.min(saturate((earth + sun - apart) / (2.0 * sun)), earth * earth / (sun * sun));
    }

    public static double log10(double v) {
        return Math.log10(v);
    }

    /** Piecewise-linear through the points (xs[i], ys[i]), xs ascending; flat outside them. */
    public static double interpolate(double x, double[] xs, double[] ys) {
        if (x <= xs[0]) {
            return ys[0];
        }
        for (int i = 1; i < xs.length; i++) {
            if (x <= xs[i]) {
                return lerp(ys[i - 1], ys[i], (x - xs[i - 1]) / (xs[i] - xs[i - 1]));
            }
        }
        return ys[ys.length - 1];
    }

    public static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    public static Vec3 lerp(Vec3 a, Vec3 b, double t) {
        return a.lerp(b, t);
    }

    /** Smoothstep of t clamped to 0..1. */
    public static double smooth(double t) {
        double s = saturate(t);
        return s * s * (3.0 - 2.0 * s);
    }

    public static double saturate(double v) {
        return Math.max(0.0, Math.min(1.0, v));
    }

    public static float saturate(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    public static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    /** 0 before a, rising to 1 at b, 1 until c, falling to 0 at d. */
    public static float trapezoid(float x, float a, float b, float c, float d) {
        return saturate((x - a) / Math.max(b - a, 1.0e-6f)) * (1f - saturate((x - c) / Math.max(d - c, 1.0e-6f)));
    }

    /** Unit vector at an ecliptic longitude and latitude (degrees). */
    private static Vec3 ecliptic(double lon, double lat) {
        double l = Math.toRadians(lon);
        double b = Math.toRadians(lat);
        // Ecliptic x (equinox), y (longitude 90°) and z (north) become +X, -Z and +Y here.
        return new Vec3(Math.cos(b) * Math.cos(l), Math.sin(b), -Math.cos(b) * Math.sin(l));
    }

    /** Unit vector at a J2000 right ascension and declination (degrees). */
    private static Vec3 equatorial(double ra, double dec) {
        double a = Math.toRadians(ra);
        double d = Math.toRadians(dec);
        double e = Math.toRadians(OBLIQUITY);
        double x = Math.cos(d) * Math.cos(a);
        double y = Math.cos(d) * Math.sin(a);
        double z = Math.sin(d);
        // Equator to ecliptic is a turn by the obliquity about the equinox axis; then as above.
        return new Vec3(x, -y * Math.sin(e) + z * Math.cos(e), -(y * Math.cos(e) + z * Math.sin(e)));
    }
}
