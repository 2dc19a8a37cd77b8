/*
 * Calls the mod's mixin handlers by reflection, with hand-made arguments and CallbackInfo objects,
 * to check the arm pose, the white loading screen and the sound track kept across the move into
 * the devoured world. The tests share the one cast started in the setup and run in method-name
 * order. The arm test therefore sees the cast early, at 30 ticks, and the loading screen test,
 * which ticks 380 more, sees its end. Renaming or reordering the tests changes what each one sees.
 */
package cyou.rimuru.ton618.client.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.client.magic.SkillTuning;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.ton618.GameTest;
import cyou.rimuru.ton618.client.fx.CasterPose;
import cyou.rimuru.ton618.client.fx.TonEffect;
import cyou.rimuru.ton618.hole.Ton618Devourer;
import cyou.rimuru.ton618.hole.Ton618Skill;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import net.minecraft.class_10055;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1140;
import net.minecraft.class_11890;
import net.minecraft.class_2724;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3419;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_8589;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * There is no mixin runtime here, so the handlers are called as the injections would call them, during an
 * unbounded cast of the player's own: the arm pose early in it, the white screen and the kept track at its end.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class MixinHandlersTest extends GameTest {

    @BeforeAll
    static void castUnbounded() {
        // Infinite power makes the cast unbounded, which the second test needs in order to reach
        // the devour.
        SkillTuning.set(Ton618Skill.TON_618, new Tuning(Float.POSITIVE_INFINITY, 1f, 1f));
        game.run("hold ton_618");
        game.run("use");
        game.run("tick 30");
    }

    /**
     * The handlers are declared on the mixin class, while each call passes an anonymous subclass
     * of it. The lookup therefore reads the superclass's declared methods and invokes the first
     * one whose name matches. Overloads are not told apart, and a name that is not found throws
     * NoSuchMethodException.
     */
    private static Object call(Object mixin, String name, Object... args) throws Exception {
        for (Method m : mixin.getClass().getSuperclass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(mixin, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    void theCastersArmTakesThePose() throws Exception {
        class_10055 state = new class_10055();
        // The handler fills the render state from the client player; the CallbackInfo is built
        // with its target name and false for not cancellable.
        call(new AvatarPoseMixin() { }, "ton618$castPose", (class_11890) game.client().field_1724, state, 0f,
                new CallbackInfo("method_62604", false));
        CasterPose pose = state.getData(CasterPose.DATA_KEY);
        assertTrue(pose.alpha() > 0f, "the render state carries the cast pose");

        class_591 model = new class_591();
        // ton618$apply is static, so it is invoked with a null receiver, once for each arm with
        // that arm's angles and the shared alpha.
        Method apply = PlayerModelPoseMixin.class.getDeclaredMethod("ton618$apply", class_630.class, float.class,
                float.class, float.class, float.class);
        apply.setAccessible(true);
        apply.invoke(null, model.field_3401, pose.rightPitch(), pose.rightYaw(), pose.rightRoll(), pose.alpha());
        apply.invoke(null, model.field_27433, pose.leftPitch(), pose.leftYaw(), pose.leftRoll(), pose.alpha());
        // A fresh model starts at 0, so a right arm field_3654 equal to pitch times alpha shows
        // that the angle is scaled by alpha.
        assertEquals(pose.rightPitch() * pose.alpha(), model.field_3401.field_3654, 1e-5, "the right arm rises");
        assertEquals(0f, model.field_27433.field_3654, "the left arm's unset angles leave it alone");
    }

    @Test
    void theLoadingScreenTurnsWhiteAtTheEndOfTheDevourAndTheTrackIsKept() throws Exception {
        // With the 30 setup ticks this is 410 ticks into the cast, near the end of the devour.
        game.run("tick 380");
        class_332 screen = new class_332();
        // This one is cancellable, because the handler cancels the background draw and instead
        // fills the whole screen with colour -1.
        CallbackInfo background = new CallbackInfo("method_25420", true);
        call(new LevelLoadingScreenMixin() { }, "ton618$maskBackground", screen, 0, 0, 0f, background);
        assertTrue(background.isCancelled());
        assertEquals(List.of(new class_332.Fill(0, 0, screen.method_51421(), screen.method_51443(), -1)), screen.fills());

        class_1113 track = TonEffect.getPlayingAmbience();
        assertNotNull(track);
        class_1113 other = new class_1109(class_2960.method_60656("ambient.cave"), class_3419.field_15256, 1f, 1f,
                class_1113.method_43221(), false, 0, class_1113.class_1114.field_5478, 0, 0, 0, true);
        // Gives the test a sound engine whose source map it can fill: the TON track and one other
        // sound each get a source.
        Channels engine = new Channels();
        engine.ton618$channels().put(track, new class_1140.Source());
        engine.ton618$channels().put(other, new class_1140.Source());
        SoundManagerMixin soundManager = new SoundManagerMixin() { };
        // The engine goes into the manager's field_5590 by reflection, so the keepTrack handler
        // works on this map.
        Field system = SoundManagerMixin.class.getDeclaredField("field_5590");
        system.setAccessible(true);
        system.set(soundManager, engine);

        class_2724 intoTheDark = new class_2724(new class_8589(Ton618Devourer.DEVOURED_WORLD), (byte) 0);
        // moveStart, given a packet for the devoured world, is called before the stop-all handler,
        // which then cancels the stop and drops every channel but the track. moveEnd afterwards
        // clears the forced ambience while the playing one stays.
        call(new ClientPacketListenerMixin() { }, "ton618$moveStart", intoTheDark, new CallbackInfo("method_11117", false));
        CallbackInfo stopAll = new CallbackInfo("method_4881", true);
        call(soundManager, "ton618$keepTrack", stopAll);
        assertTrue(stopAll.isCancelled());
        assertEquals(List.of(track), List.copyOf(engine.ton618$channels().keySet()), "only the TON track survives");
        call(new ClientPacketListenerMixin() { }, "ton618$moveEnd", intoTheDark, new CallbackInfo("method_11117", false));
        assertNull(TonEffect.getForcedAmbience());
        assertSame(track, TonEffect.getPlayingAmbience());
    }

    /** The sound system with the accessor the mixin would add. */
    static final class Channels extends class_1140 implements SoundEngineAccess {
        /**
         * Reads the private field_18950 map of class_1140 by reflection, so entries the test puts
         * in are the ones the handler sees; a reflection failure becomes an IllegalStateException.
         */
        @Override
        @SuppressWarnings("unchecked")
        public Map<class_1113, Object> ton618$channels() {
            try {
                Field sources = class_1140.class.getDeclaredField("field_18950");
                sources.setAccessible(true);
                return (Map<class_1113, Object>) sources.get(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
