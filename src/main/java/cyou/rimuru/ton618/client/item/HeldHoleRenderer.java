/*
 * Renders the held black hole item as one quad that faces the viewer, drawn through a translucent
 * render layer picked each frame between a plain and an ultra variant. method_65699 reads the wall
 * clock and a pulse strength, moves the pose to the cube centre with a small bob and a
 * one-sixteenth scale, then submits a callback that builds the quad in drawHalo. drawHalo derives
 * a billboard basis from the camera and a slowly precessing disc axis, and hands each corner to
 * emitCorner. emitCorner packs the corner signs into UV and the axis angles plus the pulse into
 * colour. pulseStrength keeps two static fields that every call and every instance share.
 */
package cyou.rimuru.ton618.client.item;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.serialization.MapCodec;

import cyou.rimuru.ton618.client.fx.EffectManager;
import cyou.rimuru.ton618.client.fx.HoleEffect;
import cyou.rimuru.ton618.client.fx.UltraMode;
import cyou.rimuru.ton618.hole.Ton618Skill;

import java.util.function.Consumer;

import net.minecraft.class_10508;
import net.minecraft.class_10515;
import net.minecraft.class_10799;
import net.minecraft.class_11659;
import net.minecraft.class_12247;
import net.minecraft.class_156;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_811;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Item model renderer for the held black hole: a camera-facing quad drawn
 * with a custom shader. The corner signs go into the UV channel and the
 * tilted disc axis and the cast pulse go into the vertex colour.
 */
public final class HeldHoleRenderer implements class_10508 {

	public static final class_2960 MODEL_TYPE_ID = class_2960.method_60655("ton618", "ton_618");

	/**
	 * Both pipelines blend translucently, write no depth and disable culling, so the quad shows
	 * from either side and does not occlude geometry drawn after it.
	 */
	private static final RenderPipeline HELD_HOLE_PIPELINE = class_10799.method_67887(
			RenderPipeline.builder(class_10799.field_60125, class_10799.field_60126)
					.withLocation(class_2960.method_60655("ton618", "pipeline/held_hole"))
					.withVertexShader(class_2960.method_60655("ton618", "core/held_hole"))
					.withFragmentShader(class_2960.method_60655("ton618", "core/held_hole"))
					.withBlend(BlendFunction.TRANSLUCENT)
					.withDepthWrite(false)
					.withCull(false)
					.withVertexFormat(class_290.field_1575, VertexFormat.class_5596.field_27382)
					.build());

	/**
	 * Built once at class load; method_65699 chooses between this layer and the ultra one on every
	 * frame.
	 */
	private static final class_1921 HELD_HOLE_LAYER = class_1921.method_75940(
			"ton618_held_hole",
			class_12247.method_75927(HELD_HOLE_PIPELINE).method_75937().method_75938());

	/**
	 * Variant with the ultra fragment shader and the noise texture bound to
	 * Sampler0.
	 */
	private static final RenderPipeline HELD_HOLE_ULTRA_PIPELINE = class_10799.method_67887(
			RenderPipeline.builder(class_10799.field_60125, class_10799.field_60126)
					.withLocation(class_2960.method_60655("ton618", "pipeline/held_hole_ultra"))
					.withVertexShader(class_2960.method_60655("ton618", "core/held_hole"))
					.withFragmentShader(class_2960.method_60655("ton618", "core/held_hole_ultra"))
					.withSampler("Sampler0")
					.withBlend(BlendFunction.TRANSLUCENT)
					.withDepthWrite(false)
					.withCull(false)
					.withVertexFormat(class_290.field_1575, VertexFormat.class_5596.field_27382)
					.build());

	/**
	 * Binds the noise texture to the Sampler0 slot that the ultra pipeline declares, with a linear
	 * filtering sampler fetched from the cache through the supplier.
	 */
	private static final class_1921 HELD_HOLE_ULTRA_LAYER = class_1921.method_75940(
			"ton618_held_hole_ultra",
			class_12247.method_75927(HELD_HOLE_ULTRA_PIPELINE)
					.method_76560("Sampler0",
							class_2960.method_60655("ton618", "textures/ultra/noise.png"),
							() -> RenderSystem.getSamplerCache().method_75297(FilterMode.LINEAR))
					.method_75937()
					.method_75938());

	/** Quad half edge, in sixteenths of a block. */
	private static final float HALO_SIZE = 7.5f;

	/**
	 * Holds no state, so a unit codec is enough, and every bake returns a fresh renderer that
	 * ignores the context.
	 */
	public record HeldHoleRendererUnbaked() implements class_10515.class_10516 {

		@Override
		public class_10515<?> method_65698(class_10515.class_11695 context) {
			return new HeldHoleRenderer();
		}

		@Override
		public MapCodec<HeldHoleRendererUnbaked> method_65696() {
			return CODEC;
		}
	}

	public static final MapCodec<HeldHoleRendererUnbaked> CODEC = MapCodec.unit(new HeldHoleRendererUnbaked());

	@Override
	public void method_65699(class_811 displayContext, class_4587 poseStack, class_11659 submitNodeCollector,
			int lightCoords, int overlayCoords, boolean glint, int outlineColor) {
		// Seconds, wrapped every hour (3,600,000 ms) so the float stays small and the time-based
		// angles keep their precision; for example, 3,601,500 ms gives 1.5.
		float time = (class_156.method_658() % 3_600_000L) / 1000.0f;
		float pulse = pulseStrength();
		// First-person contexts use the pose matrix alone.
		boolean firstPerson = displayContext.method_29998();
		// GUI and fixed views use a fixed camera basis.
		boolean guiOrFixed = displayContext == class_811.field_4317
				|| displayContext == class_811.field_4319;
		poseStack.method_22903();
		// Centres the quad in the unit item cube and offsets it vertically by 0.03 times a
		// function of time * 1.7, giving the bob.
		poseStack.method_46416(0.5f, 0.5f + 0.03f * class_3532.method_15374(time * 1.7f), 0.5f);
		// After this scale one model unit is a sixteenth of a block, so the 7.5 half edge comes
		// out near 0.47 blocks.
		poseStack.method_22905(0.0625f, 0.0625f, 0.0625f);
		// Time, pulse and both flags are captured by the callback; the quad is the same for both
		// layers, and only the fragment shader and the bound noise texture differ.
		submitNodeCollector.method_73529(1).method_73483(poseStack,
				UltraMode.ultraEnabled ? HELD_HOLE_ULTRA_LAYER : HELD_HOLE_LAYER,
				(pose, vertex) -> drawHalo(pose, vertex, time, pulse, firstPerson, guiOrFixed));
		// Pairs with method_22903 above, so the translate and scale do not carry over into the
		// caller's pose.
		poseStack.method_22909();
	}

	/**
	 * Pulse strength in [0, 1] while the local player's TON 618 effect is in
	 * its first 80 ticks: ramps up over 5 ticks and fades out from tick 50 to
	 * tick 80.
	 */
	private static float pulseStrength() {
		class_310 minecraft = class_310.method_1551();
		if (minecraft.field_1724 == null) {
			return 0.0f;
		}
		HoleEffect effect = EffectManager.findEffect(Ton618Skill.TON_618);
		// A TON 618 effect cast by another entity never pulses this player's held item.
		if (effect == null
				|| effect.getCasterId() != minecraft.field_1724.method_5628()
				|| effect.getAge() > 80) {
			return 0.0f;
		}
		// The effect age only advances per tick, so the wall clock since the
		// last seen age interpolates within the tick (50 ms).
		long now = class_156.method_658();
		// A new age restarts the interpolation clock, while repeated frames within the same tick
		// reuse the stored start time.
		if (effect.getAge() != trackedAge) {
			trackedAge = effect.getAge();
			trackedStartTime = now;
		}
		// Adds the elapsed fraction of a 50 ms tick, capped at 1 so a late tick never runs ahead;
		// age 3 first seen 25 ms ago gives 3.5.
		float age = effect.getAge() + class_3532.method_15363((now - trackedStartTime) / 50.0f, 0.0f, 1.0f);
		// Ramp times fade: age 2.5 gives 0.5 * 1 = 0.5, age 65 gives 1 * (1 - 15/30) = 0.5, and
		// age 80 gives 0.
		return class_3532.method_15363(age / 5.0f, 0.0f, 1.0f)
				* (1.0f - class_3532.method_15363((age - 50.0f) / 30.0f, 0.0f, 1.0f));
	}

	/**
	 * Starts at Long.MIN_VALUE, so the first call with a live effect records a start time.
	 */
	private static long trackedAge = Long.MIN_VALUE;
	private static long trackedStartTime;

	/** Builds the camera-facing quad and encodes the disc axis in its vertex colour. */
	private static void drawHalo(class_4587.class_4665 pose, class_4588 vertex, float time, float pulse,
			boolean firstPerson, boolean guiOrFixed) {
		// First-person contexts use the pose alone; otherwise the global model-view matrix is
		// multiplied in front, so the inverse below maps eye space back into the quad's local
		// space.
		Matrix4f modelView = firstPerson
				? new Matrix4f(pose.method_23761())
				: new Matrix4f(RenderSystem.getModelViewMatrix()).mul(pose.method_23761());
		// The inverse carries the eye-space origin, which is the camera, into local coordinates.
		Matrix4f inverse = new Matrix4f(modelView).invert();
		// In GUI and fixed views the view direction is fixed at +Z; otherwise the camera position in
		// local space, normalized, points from the item to the eye.
		Vector3f toCamera = guiOrFixed
				? new Vector3f(0.0f, 0.0f, 1.0f)
				: inverse.transformPosition(new Vector3f()).normalize();
		// transformDirection ignores translation, so only the rotation and scale of the matrix
		// affect the up vector.
		Vector3f cameraUp = guiOrFixed
				? new Vector3f(0.0f, 1.0f, 0.0f)
				: inverse.transformDirection(new Vector3f(0.0f, 1.0f, 0.0f)).normalize();
		// Orthonormal billboard basis from the camera direction and up vector.
		Vector3f right = new Vector3f(cameraUp).cross(toCamera);
		// When cameraUp is almost parallel to toCamera, their cross product is close to zero and
		// normalizing it would give garbage or NaN.
		if (right.lengthSquared() < 1.0e-6f) {
			// Camera looking straight up or down: any tangent will do.
			right.set(1.0f, 0.0f, 0.0f);
		}
		right.normalize();
		// toCamera × (cameraUp × toCamera) is cameraUp projected off the view direction, so quadUp
		// stays on cameraUp's side; right, quadUp, toCamera form a right-handed basis.
		Vector3f quadUp = new Vector3f(toCamera).cross(right).normalize();

		// The disc axis tilts by a slowly varying angle and precesses about
		// the vertical over time.
		float tilt = (float) Math.toRadians(14.0 + 4.0 * Math.sin(time * 0.31));
		float precess = time * 0.22f;
		// Spherical coordinates with Y as the pole give a unit vector already; normalize only
		// removes rounding error.
		Vector3f axis = new Vector3f(
				(float) (Math.sin(tilt) * Math.cos(precess)),
				(float) Math.cos(tilt),
				(float) (Math.sin(tilt) * Math.sin(precess))).normalize();
		// Elevation of the axis towards the camera and its azimuth in the
		// billboard basis, both mapped to [0, 1].
		float upDot = axis.dot(toCamera);
		// Clamped because rounding can push a dot product of unit vectors slightly past ±1, which
		// would make asin return NaN.
		float polar = (float) Math.asin(class_3532.method_15363(upDot, -1.0f, 1.0f));
		float azimuth = (float) Math.atan2(axis.dot(right), axis.dot(quadUp));
		// Polar in [-π/2, π/2] and azimuth in [-π, π] each map onto [0, 1]; an axis pointing
		// straight at the camera gives diskU 1, and one along quadUp gives azimuth 0 and diskV
		// 0.5.
		float diskU = class_3532.method_15363(0.5f + polar / 3.1415927f, 0.0f, 1.0f);
		float diskV = class_3532.method_15363(0.5f + azimuth / 6.2831855f, 0.0f, 1.0f);

		// A full pulse grows the quad by 15%, from a half edge of 7.5 to 8.625 sixteenths.
		float scale = HALO_SIZE * (1.0f + 0.15f * pulse);
		Vector3f origin = new Vector3f();
		// Corners run (-,-), (+,-), (+,+), (-,+), which is counter-clockwise seen from the camera
		// because right × quadUp equals toCamera.
		emitCorner(pose, vertex, origin, right, quadUp, -scale, -scale, -1.0f, -1.0f, diskU, diskV, pulse);
		emitCorner(pose, vertex, origin, right, quadUp, scale, -scale, 1.0f, -1.0f, diskU, diskV, pulse);
		emitCorner(pose, vertex, origin, right, quadUp, scale, scale, 1.0f, 1.0f, diskU, diskV, pulse);
		emitCorner(pose, vertex, origin, right, quadUp, -scale, scale, -1.0f, 1.0f, diskU, diskV, pulse);
	}

	/** Corners of the model bounds, slightly inset from the unit cube. */
	@Override
	public void method_72175(Consumer<Vector3fc> output) {
		// Each bit of i selects the low or high coordinate on one axis, so 0 to 7 covers all eight
		// corners; i = 5 (binary 101) gives (0.97, 0.03, 0.97).
		for (int i = 0; i < 8; i++) {
			output.accept(new Vector3f(
					(i & 1) == 0 ? 0.03f : 0.97f,
					(i & 2) == 0 ? 0.03f : 0.97f,
					(i & 4) == 0 ? 0.03f : 0.97f));
		}
	}

	/**
	 * Emits one quad corner offset from the origin along the basis vectors.
	 * The corner signs go into the UV channel, the disc axis coordinates and
	 * the pulse into the colour.
	 */
	private static void emitCorner(class_4587.class_4665 pose, class_4588 vertex, Vector3fc origin,
			Vector3fc right, Vector3fc up, float rightOffset, float upOffset,
			float rightSign, float upSign, float diskU, float diskV, float pulse) {
		// Only the position goes through the pose; UV and colour carry data for the shader rather
		// than texture coordinates or tint, and alpha is always 1.
		vertex.method_56824(pose,
						origin.x() + right.x() * rightOffset + up.x() * upOffset,
						origin.y() + right.y() * rightOffset + up.y() * upOffset,
						origin.z() + right.z() * rightOffset + up.z() * upOffset)
				.method_22913(rightSign, upSign)
				.method_22915(diskU, diskV, pulse, 1.0f);
	}
}
