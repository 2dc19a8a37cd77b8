/*
 * Turns one scalar stage coordinate into camera states, body positions and named float vectors for
 * shaders during a scripted flight. At class initialisation the static fields build a fixed frame
 * from the camera at 169.999: a sun direction, orthonormal axes, a spiral centre, a hole normal
 * and an in-plane basis. stateAt chooses one of three regimes by radius, and stateBeyond takes
 * over for the deferred dive past holeRadius. emitCameraUniforms combines them with
 * emitDiskLayers, packTransform or emitFeedSpiral, pushing each named vector to a caller-supplied
 * sink. Static initialisers run top to bottom, so unitFrame and diskLogs may call stateAt only
 * because every field it reads is declared above them.
 */
package cyou.rimuru.ton618.client.fx;

import java.util.function.BiConsumer;

public final class OrbitMath {

    private OrbitMath() {
    }

    /**
     * Piecewise-linear remap of a stage coordinate in the inner range.
     */
    static float scaleInner(float dcoord) {
        // The two pieces meet at 110, where both give 126 (58 + 66*68/66). Above that 148 maps to
        // 126 + 38*44/38 = 170. Nothing is clamped, so inputs below 44 fall below 58.
        return dcoord < innerRadiusMid ? transitionRadius + (dcoord - innerRadiusStart) * 68f / 66f
                : 126f + (dcoord - innerRadiusMid) * 44f / 38f;
    }

    // --- key stage-coordinate boundaries -------------------------------------------------
    public static final float earthOrbit = 148f;
    /**
     * innerRadiusStart, innerRadiusMid and transitionRadius are the breakpoints of scaleInner;
     * being compile-time constants, they are usable there despite being declared later.
     */
    public static final float innerRadiusStart = 44f;
    public static final float innerRadiusMid = 110.0f;
    public static final float transitionRadius = 58.0f;
    public static final float fadeInStart = 194f;
    public static final float diskStart = 212.0f;
    public static final float lensStart = 256.0f;
    public static final float holeRadius = 268f;
    public static final float sunEdge = 382.0f;
    public static final float diskEnd = 402.0f;
    public static final float outerLimit = 400.0f;
    public static final float midOutStart = 330.0f;
    public static final float farStart = 344.0f;
    public static final float lateStart = 410.0f;
    public static final float zoneOuter = 428.0f;
    public static final float zoneEnd = 434.0f;
    public static final float maxRadius = 470.0f;

    /**
     * Multiplies holeEmit in the fourth component of the non-dive "Hole" vector.
     */
    public static final double scaleFactor = 1300.0;
    public static final double diskTempScale = 2.9;
    public static final double ringSpread = 11.0;
    public static final double jetSpeed = 70.0;

    /**
     * Every direction and point derived below is computed once from this camera state.
     */
    static final FxTextureRegistry.CameraState baseStateA = FxTextureRegistry.cameraAt(169.999f);

    static final FxTextureRegistry.Vec3 unitSunPosition = baseStateA.heliocentric().normalize();
    static final FxTextureRegistry.Vec3 saturnPole = unitSunPosition.scale(-1.0);
    /**
     * Gram-Schmidt step: removes the part of up lying along saturnPole and normalises, leaving a
     * unit vector perpendicular to saturnPole.
     */
    static final FxTextureRegistry.Vec3 earthRelative =
            baseStateA.up().sub(saturnPole.scale(baseStateA.up().dot(saturnPole))).normalize();
    /**
     * Completes the orthonormal triple saturnPole, earthRelative, galaxyAxis.
     */
    static final FxTextureRegistry.Vec3 galaxyAxis = saturnPole.cross(earthRelative).normalize();
    static final double centreDistance = 1450.0;
    // Axis tilted 19 degrees from saturnPole towards galaxyAxis.
    static final FxTextureRegistry.Vec3 galaxyNorth = saturnPole
            .scale(Math.cos(Math.toRadians(19.0)))
            .add(galaxyAxis.scale(Math.sin(Math.toRadians(19.0)))).normalize();
    /**
     * Spiral centre for positionAt: 1450 along the sun direction plus 7280 along galaxyNorth.
     */
    static final FxTextureRegistry.Vec3 centreVector = unitSunPosition.scale(centreDistance)
            .add(galaxyNorth.scale(7279.999999999999));
    /**
     * earthRelative is tipped 5 degrees away from galaxyNorth, then turned -6 degrees about
     * galaxyNorth, which is unit length as rotateAround requires.
     */
    static final FxTextureRegistry.Vec3 holeNormal = rotateAround(
            earthRelative.scale(Math.cos(Math.toRadians(5.0))).sub(galaxyNorth.scale(Math.sin(Math.toRadians(5.0)))),
            galaxyNorth, Math.toRadians(-6.0)).normalize();

    /**
     * Point the outer regime of stateAt moves the camera towards.
     */
    static final FxTextureRegistry.Vec3 earthMoonMix =
            centreVector.sub(galaxyNorth.scale(4160.0)).add(holeNormal.scale(1300.0));

    /**
     * Splits the vector from centreVector to the origin into a part along holeNormal and an
     * in-plane part. Because of this, positionAt just above zero gives centre +
     * radialAxis*startRadius + holeNormal*relativeOffset, which is the origin again, so the spiral
     * starts where ru <= 0 leaves off.
     */
    static final FxTextureRegistry.Vec3 centreToOrigin = FxTextureRegistry.ORIGIN.sub(centreVector);
    static final double relativeOffset = centreToOrigin.dot(holeNormal);
    static final double startRadius = centreToOrigin.sub(holeNormal.scale(relativeOffset)).length();
    static final FxTextureRegistry.Vec3 radialAxis = centreToOrigin.sub(holeNormal.scale(relativeOffset)).normalize();
    /**
     * In-plane partner of radialAxis, so the cos/sin terms in positionAt turn from radialAxis towards
     * tangentAxis.
     */
    static final FxTextureRegistry.Vec3 tangentAxis = holeNormal.cross(radialAxis);

    /**
     * Paired by index with planetFluxLogs, so both arrays must keep the same length.
     */
    static final double[] planetRadii = {148.0, 158.0, 172.0, 188.0, 202.0, 218.0, 240.0, 268.0};
    /**
     * log10 distances; the first entry is the base camera's own distance. stateAt raises 10 to the
     * interpolated value, so distance changes geometrically between stops.
     */
    static final double[] planetFluxLogs = {
            FxTextureRegistry.log10(baseStateA.heliocentric().length()), FxTextureRegistry.log10(230.0),
            FxTextureRegistry.log10(500.0), FxTextureRegistry.log10(880.0), FxTextureRegistry.log10(1180.0),
            FxTextureRegistry.log10(1400.0), FxTextureRegistry.log10(1510.0), FxTextureRegistry.log10(1560.0)
    };

    public static FxTextureRegistry.CameraState stateAt(float radius) {
        if (radius < earthOrbit) {
            // Below 148 the coordinate goes through the scaleInner remap first.
            return FxTextureRegistry.cameraAt(scaleInner(radius));
        }
        if (radius < holeRadius) {
            // t is 0 at 148 and 1 at diskStart; for example, radius 180 gives 32/64 = 0.5.
            double t = (radius - earthOrbit) / (diskStart - earthOrbit);
            FxTextureRegistry.Vec3 eye = unitSunPosition.scale(Math.pow(10.0,
                    FxTextureRegistry.interpolate(radius, planetRadii, planetFluxLogs)));
            double fov = FxTextureRegistry.lerp(60.0, 46.0, FxTextureRegistry.smooth(t));
            return FxTextureRegistry.lookAt(1, eye, FxTextureRegistry.ORIGIN, earthRelative, fov);
        }
        // t runs from 0 at 268 to 1 at 394, saturated outside that span.
        double t = FxTextureRegistry.saturate((double) ((radius - holeRadius) / 126f));
        // Mixes 70% smoothstep with 30% cubic. Both are 0 at t=0 and 1 at t=1; at t=0.5 the result
        // is 0.35 + 0.0375 = 0.3875.
        double approach = t * t * (3 - 2 * t) * 0.7 + t * t * t * 0.3;
        // Starts from 10^(last planetFluxLogs) = 1560 units along the sun direction, the last
        // distance of the middle regime.
        FxTextureRegistry.Vec3 eye = unitSunPosition.scale(Math.pow(10.0, planetFluxLogs[planetFluxLogs.length - 1]))
                .lerp(earthMoonMix, approach);
        double g = unitProgress(radius);
        // The look target begins on the Sun's spiral and moves to centreVector as g goes from 0.15
        // to 0.75.
        FxTextureRegistry.Vec3 centre = positionAt(g).lerp(
                centreVector, FxTextureRegistry.smooth((g - 0.15) / 0.60));
        return FxTextureRegistry.lookAt(1, eye, centre, earthRelative,
                FxTextureRegistry.lerp(46.0, 58.0, FxTextureRegistry.smooth(t * 1.3)));
    }

    // --- dive past the hole boundary -----------------------------------------------------
    static final FxTextureRegistry.CameraState unitFrame = stateAt(holeRadius);
    /**
     * A plain distance, not a logarithm; feedLogs and stateBeyond take its log10.
     */
    static final double pivotDistance =
            unitFrame.geocentric().sub(FxTextureRegistry.sunPosition()).length();
    /**
     * At 268, stateBeyond places the camera at sunPosition + pivotOffset*pivotDistance, which is
     * unitFrame's own position, so the dive starts without a jump.
     */
    static final FxTextureRegistry.Vec3 pivotOffset =
            unitFrame.geocentric().sub(FxTextureRegistry.sunPosition()).normalize();
    static final FxTextureRegistry.Vec3 lensDirection =
            FxTextureRegistry.LENS_BASE.add(FxTextureRegistry.LENS_TILT.scale(0.35)).normalize();
    static final FxTextureRegistry.Vec3 holeAxis = new FxTextureRegistry.Vec3(0.087, 0.996, 0.0).normalize();
    // Stage coordinate -> log10 of the camera's distance from the pivot.
    static final double[] feedStops = {268, 276, 300, 310, 318, 324, 330, 344};
    /**
     * Paired by index with feedStops. The first two entries are relative to pivotDistance, so the
     * schedule opens at the entry frame's distance.
     */
    static final double[] feedLogs = {
            FxTextureRegistry.log10(pivotDistance),
            FxTextureRegistry.log10(pivotDistance * 0.9),
            FxTextureRegistry.log10(235.0), FxTextureRegistry.log10(40.0),
            FxTextureRegistry.log10(4.2), FxTextureRegistry.log10(0.6),
            FxTextureRegistry.log10(0.008), FxTextureRegistry.log10(0.0016)
    };
    // Stage coordinate -> log10 of the hole's apparent angular size in degrees.
    static final double[] diskStops = {268.0, 280.0, 318.0, 330.0, 344.0};
    /**
     * The first entry comes from horizonAngle, so the dive begins at the size seen at holeRadius.
     * The size is then held at 2.5 degrees from 280 to 318 and halves over the last two stops.
     */
    static final double[] diskLogs = {
            FxTextureRegistry.log10(horizonAngle()), FxTextureRegistry.log10(2.5),
            FxTextureRegistry.log10(2.5), FxTextureRegistry.log10(1.2), FxTextureRegistry.log10(0.6)
    };

    /** Remaps the stage coordinate so the range farStart..outerLimit catches up after the hold at holeRadius. */
    public static float clampOrbit(float dcoord) {
        // Input up to 268 passes through; 268 to 344 holds at 268; from 344 the next 56 units
        // cover 114. For example, 372 gives 268 + 28*114/56 = 325. At 400 both branches give 382.
        if (dcoord <= holeRadius) {
            return dcoord;
        }
        if (dcoord < farStart) {
            return holeRadius;
        }
        if (dcoord < outerLimit) {
            return holeRadius + (dcoord - farStart) * 114f / 56f;
        }
        return dcoord - 18f;
    }

    private static double horizonAngle() {
        // Apparent half-angle in degrees: atan of 3380 over the distance from the frame at
        // holeRadius to centreVector.
        return Math.toDegrees(Math.atan(3380.0 /
                centreVector.sub(stateAt(holeRadius).heliocentric()).length()));
    }

    /**
     * Position of the Sun along its spiral towards the hole for a progress value;
     * the origin for progress at or below zero.
     */
    public static FxTextureRegistry.Vec3 positionAt(double ru) {
        if (ru <= 0.0) {
            return FxTextureRegistry.ORIGIN;
        }
        // Progress above 1 is clamped, so the spiral stops at its outer end.
        double x = Math.pow(FxTextureRegistry.saturate(ru), 1.6);
        // The radius grows from startRadius to 3845.4 while the angle sweeps up to 1.5 radians; the
        // offset along holeNormal fades to zero, ending in the plane through centreVector.
        double amp = FxTextureRegistry.lerp(startRadius, 3845.4, x);
        double phase = 1.5 * x;
        return centreVector
                .add(radialAxis.scale(amp * Math.cos(phase)))
                .add(tangentAxis.scale(amp * Math.sin(phase)))
                .add(holeNormal.scale(relativeOffset * (1.0 - x)));
    }

    /** Position of a planet trailing the Sun along the spiral. */
    static FxTextureRegistry.Vec3 planetPosition(int i, double ru) {
        // Planet i lags the Sun by at most 0.014*(i+1) in progress; for i=2 that is 0.042.
        // Math.max keeps the lagged progress at zero or above, and positionAt returns the origin
        // there. i must index PLANETS.
        double offset = 0.014 * (i + 1) * FxTextureRegistry.smooth(3.0 * ru);
        FxTextureRegistry.Vec3 bodyVector = FxTextureRegistry.PLANETS[i].scale(1.0 - FxTextureRegistry.smooth(1.6 * ru));
        return positionAt(Math.max(ru - offset, 0.0)).add(bodyVector);
    }

    public static float approachFade(float dcoord, boolean deferred) {
        // When deferred, the hold factor is 1 up to 268 and falls to 0 by 276.
        float hold = deferred ? 1f - FxTextureRegistry.saturate((dcoord - holeRadius) / 8f) : 1f;
        return approachFade(dcoord) * hold;
    }

    public static float approachFade(float dcoord) {
        // Rises from 152 to 160, then drops as unitProgress goes from 0.45 to 0.60, roughly dcoord
        // 315.7 to 331.6.
        return FxTextureRegistry.saturate((dcoord - earthOrbit - 4f) / 8f)
                * (1f - FxTextureRegistry.saturate((unitProgress(dcoord) - 0.45f) / 0.15f));
    }

    public static float ramp(float dcoord) {
        return FxTextureRegistry.clamp((dcoord - diskStart) / 26f, 0f, 1f);
    }

    /**
     * Progress from 0 at holeRadius to 1 at 374; the spiral, feed and sun phases use it.
     */
    public static float unitProgress(float dcoord) {
        return FxTextureRegistry.clamp((dcoord - holeRadius) / 106f, 0f, 1f);
    }

    public static float lateFade(float dcoord) {
        return FxTextureRegistry.clamp((dcoord - sunEdge) / 20f, 0f, 1f);
    }

    /**
     * Emits "Disk", "Flow", "Lens" and "Jet" in that order, four floats each.
     */
    public static void emitDiskLayers(float dcoord, boolean deferred, BiConsumer<String, float[]> sink) {
        float ramp = ramp(dcoord);
        float coreBlend = unitProgress(dcoord);
        float zoneT = lateFade(dcoord);

        // Temperature first moves from ringSpread to 14.5 with coreBlend, then towards 3.248 with
        // zoneT; at 374, with coreBlend 1 and zoneT 0, it is 14.5.
        double diskTemp = FxTextureRegistry.lerp(FxTextureRegistry.lerp(ringSpread, 14.5,
                Math.pow(coreBlend, 1.4)), 3.248, Math.pow(zoneT, 0.6));
        // The sine factor peaks at 2.2 when zoneT is 0.4 and returns to 1 once zoneT reaches 0.8;
        // the last factor takes over as zoneT passes 0.72.
        double diskBright = ramp * (1.0 + 1.3 * Math.pow(coreBlend, 1.6))
                * (1.0 + 1.2 * Math.sin(Math.PI * Math.min(zoneT * 1.25, 1.0)))
                * (1.0 - FxTextureRegistry.smooth((zoneT - 0.72) / 0.28));
        // Hard cutoff at diskEnd, where lateFade reaches 1.
        if (dcoord >= diskEnd) {
            diskBright = 0.0;
        }
        sink.accept("Disk", new float[]{(float) diskTempScale, (float) diskTemp,
                (float) diskBright, (float) (0.12 + 0.50 * coreBlend + 0.45 * zoneT)});

        // 0 below 256, rising linearly to 1 at holeRadius.
        float above = dcoord < lensStart ? 0f : FxTextureRegistry.saturate((dcoord - lensStart) / (holeRadius - lensStart));
        if (deferred) {
            // Deferred layers carry no flow terms, only zeros.
            sink.accept("Flow", new float[4]);
        } else {
            double polOther = 4.2 * Math.pow(coreBlend, 2.1);
            double polStipple = 3.2 * Math.pow(coreBlend, 1.25);
            float track = FxTextureRegistry.saturate(1.35f * coreBlend - 0.25f);
            float fadeJet = 1f - FxTextureRegistry.saturate((coreBlend - 0.8f) / 0.2f) * 0.7f;
            float motes = FxTextureRegistry.saturate(5.0f * coreBlend) * fadeJet * (1f - zoneT);
            sink.accept("Flow", new float[]{(float) polOther, (float) polStipple, track, motes});
        }
        // -1 marks "before lensStart"; after that caustic grows by 1 per 14 units without bound,
        // and contrast keeps the same -1 marker.
        float caustic = dcoord < lensStart ? -1f : (dcoord - lensStart) / 14f;
        float contrast = caustic < 0f ? -1f : (float) (caustic * caustic * 2.6);
        // Halo falls linearly from 0.16 at 256 to 0 at caustic 1.4, i.e. dcoord 275.6.
        float halo = (caustic < 0f || caustic > 1.4f) ? 0f : 0.16f * (1f - caustic / 1.4f);
        sink.accept("Lens", new float[]{
                above * (0.05f + 0.07f * coreBlend) * (1f - zoneT),
                contrast, halo, zoneT
        });

        // Rises from 222 to 240, is boosted up to 1.8x by coreBlend, and reaches zero once zoneT
        // is 0.625 (dcoord 394.5).
        float jet = FxTextureRegistry.saturate((dcoord - diskStart - 10f) / 18f) * (1f + 0.8f * coreBlend)
                * (1f - FxTextureRegistry.saturate(1.6f * zoneT));
        sink.accept("Jet", new float[]{jet, 70f, 1.6f, 0f});
    }

    /**
     * Computes the camera, body and scene uniforms for a stage coordinate and hands each
     * named vector to the sink.
     */
    public static void emitCameraUniforms(float dcoord, float diskBlend, float stars, boolean deferred,
                                   BiConsumer<String, float[]> sink) {
        // The dive applies only to deferred calls past holeRadius; stateFor uses the same test.
        boolean dive = deferred && dcoord > holeRadius;
        FxTextureRegistry.CameraState f = stateFor(dcoord, deferred);
        // fov is in degrees and is converted before the half-angle tangent is taken.
        double halfFovTan = Math.tan(Math.toRadians(f.fov()) * 0.5);
        sink.accept("CamFwd", f.forward().toArray());
        sink.accept("CamUp", f.up().toArray());
        sink.accept("CamRight", f.right().toArray());
        sink.accept("EarthRel", FxTextureRegistry.ORIGIN.sub(f.geocentric()).toArray());
        sink.accept("MoonRel", FxTextureRegistry.MOON.sub(f.geocentric()).toArray());
        sink.accept("EarthX", FxTextureRegistry.EARTH_AXES[0].toArray());
        sink.accept("EarthY", FxTextureRegistry.EARTH_AXES[1].toArray());
        sink.accept("EarthZ", FxTextureRegistry.EARTH_AXES[2].toArray());
        sink.accept("SunDir", FxTextureRegistry.SUN_DIR.toArray());
        // During the dive the Sun's spiral progress is pinned to its start.
        float sunPhase = dive ? 0f : unitProgress(dcoord);
        sink.accept("SunRelS", positionAt(sunPhase).sub(f.heliocentric()).toArray());

        // Four floats per planet: position relative to the camera, then radius.
        float[] planets = new float[FxTextureRegistry.PLANETS.length * 4];
        for (int i = 0; i < FxTextureRegistry.PLANETS.length; i++) {
            FxTextureRegistry.Vec3 relS = planetPosition(i, sunPhase).sub(f.heliocentric());
            planets[i * 4] = (float) relS.x();
            planets[i * 4 + 1] = (float) relS.y();
            planets[i * 4 + 2] = (float) relS.z();
            // Planet radius in kilometres converted to astronomical units.
            planets[i * 4 + 3] = (float) (((Double) FxTextureRegistry.PLANET_DATA[i][2]) / 1.495978707E08);
        }
        sink.accept("Planet", planets);
        sink.accept("Ecliptic", FxTextureRegistry.ECLIPTIC.toArray());
        sink.accept("SaturnPole", FxTextureRegistry.SATURN_POLE.toArray());
        sink.accept("GalaxyN", FxTextureRegistry.GALAXY_NORTH.toArray());
        sink.accept("ToCentre", FxTextureRegistry.TO_CENTRE.toArray());

        // Hole emission ramps from 188 to 212.
        float holeEmit = FxTextureRegistry.saturate((dcoord - 188f) / 24f);
        if (dive) {
            // In the dive, "Hole" carries a direction and apparent size from packTransform rather
            // than a position.
            sink.accept("Hole", packTransform(dcoord, f));
            FxTextureRegistry.Vec3 axisLocal = FxTextureRegistry.lerp(holeNormal, holeAxis,
                    FxTextureRegistry.smooth((dcoord - holeRadius) / 30.0));
            sink.accept("HoleN", new float[]{(float) axisLocal.x(), (float) axisLocal.y(),
                    (float) axisLocal.z(), ramp(dcoord)});
            // The disk schedule runs on the clampOrbit coordinate, so it holds at 268 and then
            // catches up between 344 and 400.
            emitDiskLayers(OrbitMath.clampOrbit(dcoord), true, sink);
            // No feed stream during the dive.
            sink.accept("Feed", new float[32]);
            // Zeroed like Feed so shaders see no feed envelope.
            sink.accept("FeedK", new float[4]);
        } else {
            FxTextureRegistry.Vec3 holePos = centreVector.sub(f.heliocentric());
            // The fourth component is 1300*holeEmit, forced to 0 at or below 0.002.
            sink.accept("Hole", new float[]{(float) holePos.x(), (float) holePos.y(), (float) holePos.z(),
                    holeEmit > 0.002f ? (float) (scaleFactor * holeEmit) : 0f});
            sink.accept("HoleN", new float[]{(float) holeNormal.x(), (float) holeNormal.y(),
                    (float) holeNormal.z(), ramp(dcoord)});
            emitDiskLayers(dcoord, deferred, sink);
            emitFeedSpiral(dcoord, f, sink);
        }

        // ryOut drops from 1 to 0 between 112 and 120; rySpan rises from 148 to 168; eclipsePhase
        // falls as sunPhase goes from 0.8 to 1.
        float ryOut = 1f - FxTextureRegistry.saturate((dcoord - 112f) / 8.0f);
        float ryIn = FxTextureRegistry.trapezoid(dcoord, 120f, 134f, 262f, 282f);
        float rySpan = FxTextureRegistry.saturate((dcoord - earthOrbit) / 20.0f);
        float eclipsePhase = 1f - FxTextureRegistry.saturate((sunPhase - 0.80f) / 0.20f);
        // Past 148 the input is capped, so the shadow stays at its scaleInner(148) = 170 value.
        float eclipseAmount = FxTextureRegistry.shadowAmount(scaleInner(Math.min(dcoord, earthOrbit)));
        // The dive replaces these three values with its own ramps and passes the disk
        // blend through.
        if (dive) {
            ryOut = FxTextureRegistry.saturate((dcoord - 298f) / 8.0f);
            rySpan = 1f - FxTextureRegistry.saturate((dcoord - 296f) / 8.0f);
            eclipseAmount = diskBlend;
        }
        sink.accept("S0", new float[]{(float) halfFovTan, dcoord / 20f, stars, diskBlend});
        sink.accept("S1", new float[]{ryOut, ryIn, rySpan, eclipsePhase});
        sink.accept("S2", new float[]{eclipseAmount, 0.2727f, dive ? 1f : 0f, 0f});
        sink.accept("S3", new float[]{0.004650467f, dive ? 0f : sunShadow(dcoord),
                !dive && !(dcoord < lateStart) ? (dcoord - lateStart) / 20f : -1f,
                1f - FxTextureRegistry.saturate((sunPhase - 0.4f) / 0.3f)});
    }

    public static float sunShadow(float dcoord) {
        // Ramps from 0 at 396 to 1 at 402.
        return FxTextureRegistry.saturate((dcoord - 396f) / 6f);
    }

    /**
     * Disk-layer blend: fades out between midOutStart and farStart once deferred and past
     * the hole boundary, otherwise follows {@link #earthFade(float)}.
     */
    public static float diskFade(float dcoord, boolean deferred) {
        if (!deferred || dcoord <= holeRadius) {
            return earthFade(dcoord);
        }
        // Fades from 1 at 330 to 0 at 344.
        return 1f - FxTextureRegistry.clamp((dcoord - midOutStart) / (farStart - midOutStart), 0f, 1f);
    }

    /** Fades in from 44 over 14 units; zero below 44 and from 418 on. */
    public static float earthFade(float dcoord) {
        if (dcoord < 44f || dcoord >= 418f) {
            return 0f;
        }
        return FxTextureRegistry.clamp((dcoord - 44f) / 14f, 0f, 1f);
    }

    /** Camera state, switching to the dive frame past the hole boundary when deferred. */
    public static FxTextureRegistry.CameraState stateFor(float dcoord, boolean deferred) {
        if (deferred && dcoord > holeRadius) {
            return stateBeyond(dcoord);
        }
        return stateAt(dcoord);
    }

    /**
     * Dive camera: moves from the frame at holeRadius towards the Sun-side pivot along a
     * logarithmic distance schedule while turning to face it.
     */
    static FxTextureRegistry.CameraState stateBeyond(float dcoord) {
        // Camera distance from the pivot, read off the feedStops/feedLogs schedule.
        double distance = Math.pow(10.0, FxTextureRegistry.interpolate(dcoord, feedStops, feedLogs));
        // 0 at the starting distance pivotDistance; reaches 1 when the distance has fallen to 40,
        // swinging the offset direction to lensDirection.
        double pivotFade = FxTextureRegistry.smooth(
                (Math.log10(pivotDistance) - Math.log10(distance)) / (Math.log10(pivotDistance) - Math.log10(40.0)));
        FxTextureRegistry.Vec3 eye = FxTextureRegistry.sunPosition()
                .add(FxTextureRegistry.lerp(pivotOffset, lensDirection, pivotFade).scale(distance));
        // The argument is 1 near distance 10^0.6 (about 4), aiming at the origin, and 0 near
        // 10^-1.3 (about 0.05), aiming at sunPosition.
        double brake = FxTextureRegistry.smooth((Math.log10(distance) + 1.3) / 1.9);
        FxTextureRegistry.Vec3 aim = FxTextureRegistry.sunPosition()
                .lerp(FxTextureRegistry.ORIGIN, brake)
                .sub(eye).normalize();
        // Over the first 16 units the forward direction turns from the entry frame's forward to aim;
        // up turns over 40 units and fov widens from 46 to 62 over 50.
        FxTextureRegistry.Vec3 forward = FxTextureRegistry.lerp(unitFrame.forward(), aim,
                FxTextureRegistry.smooth((dcoord - holeRadius) / 16.0));
        FxTextureRegistry.Vec3 up = FxTextureRegistry.lerp(earthRelative,
                FxTextureRegistry.DIVE_UP, FxTextureRegistry.smooth((dcoord - holeRadius) / 40.0));
        return FxTextureRegistry.lookAt(0, eye, eye.add(forward), up, FxTextureRegistry.lerp(46.0, 62.0,
                FxTextureRegistry.smooth((dcoord - holeRadius) / 50.0)));
    }

    /** Hole direction and apparent size during the dive. */
    static float[] packTransform(float dcoord, FxTextureRegistry.CameraState f) {
        // Over the first 12 units the direction turns from the entry frame's view of centreVector
        // to the camera-to-sun direction.
        FxTextureRegistry.Vec3 holeDir = FxTextureRegistry.lerp(
                centreVector.sub(unitFrame.heliocentric()).normalize(),
                FxTextureRegistry.sunPosition().sub(f.geocentric()).normalize(),
                FxTextureRegistry.smooth((dcoord - holeRadius) / 12.0));
        // Angular size in degrees from diskStops/diskLogs, converted to a tangent; the fourth
        // component is that tangent divided by 2.6.
        double sTan = Math.tan(Math.toRadians(Math.pow(10.0,
                FxTextureRegistry.interpolate(dcoord, diskStops, diskLogs))));
        return new float[]{(float) holeDir.x(), (float) holeDir.y(), (float) holeDir.z(),
                (float) (sTan / 2.6)};
    }

    /**
     * Eight samples along the Sun's spiral around its current progress, with
     * brightness weights, plus the envelope values.
     */
    static void emitFeedSpiral(float dcoord, FxTextureRegistry.CameraState f,
                                       BiConsumer<String, float[]> sink) {
        float progress = unitProgress(dcoord);
        // The envelope rises over progress 0.08 to 0.43 and falls over 0.86 to 1.
        float env = FxTextureRegistry.saturate((progress - 0.08f) / 0.35f)
                * (1f - FxTextureRegistry.saturate((progress - 0.86f) / 0.14f));
        double innerSpan = 0.050 * env;
        double outerSpan = Math.min(0.75, 1.0 - progress) * env;
        float[] spiral = new float[32];
        for (int i = 0; i < 8; i++) {
            // Offsets step evenly from -innerSpan (i=0) to +outerSpan (i=7). At progress 0.5, env
            // is 1, the spans are 0.05 and 0.5, and the step is 0.55/7 ≈ 0.079.
            double offset = -innerSpan + (innerSpan + outerSpan) * i / 7.0;
            FxTextureRegistry.Vec3 v = positionAt(progress + offset).sub(f.heliocentric());
            // Peaks at the current progress, tapering to both ends.
            double fade = offset < 0
                    ? 1.0 + offset / Math.max(innerSpan, 1e-6)
                    : 1.0 - 0.6 * offset / Math.max(outerSpan, 1e-6);
            spiral[i * 4] = (float) v.x();
            spiral[i * 4 + 1] = (float) v.y();
            spiral[i * 4 + 2] = (float) v.z();
            spiral[i * 4 + 3] = (float) Math.max(fade, 0.0);
        }
        sink.accept("Feed", spiral);
        sink.accept("FeedK", new float[]{env, 1f - FxTextureRegistry.saturate((progress - 0.40f) / 0.30f), 0f, 0f});
    }

    /** Rodrigues rotation of v about a unit axis. */
    static FxTextureRegistry.Vec3 rotateAround(FxTextureRegistry.Vec3 v, FxTextureRegistry.Vec3 axis, double angle) {
        // angle is in radians.
        double c = Math.cos(angle);
        double s = Math.sin(angle);
        return v.scale(c).add(axis.cross(v).scale(s)).add(axis.scale(axis.dot(v) * (1.0 - c)));
    }

}
