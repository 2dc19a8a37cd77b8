/*
 * Gathers checks and side effects that spells share: deciding whether an entity may be hit,
 * shielding the caster, reading mobGriefing for the destructive flag, and sending payloads to
 * players near a point in one world.
 */
package cyou.rimuru.ton618.spell;

import cyou.rimuru.rimulib.net.RimuNet;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;

/** Shared spell helpers. */
public final class SpellUtils {
    /**
     * Also the lowest range sendToNearby uses, and equal to Spell's default range.
     */
    public static final double DEFAULT_RANGE = 512.0;

    private SpellUtils() {
    }

    /** Living, attackable, not-your-own, not-spectating. */
    public static boolean isValidTarget(Entity entity, ServerPlayer caster) {
        if (!(entity instanceof LivingEntity livingEntity) || !livingEntity.isAlive() || entity instanceof ArmorStand) {
            return false;
        }
        if (entity.isSpectator()) return false;
        // With no caster only the liveness, armor-stand and spectator checks apply, so nothing is
        // excluded as the caster, a fellow passenger or a pet.
        if (caster != null) {
            if (entity == caster || entity.isPassengerOfSameVehicle(caster)) return false;
            // A pet counts as the caster's only when its owner reference is present and its UUID
            // matches; unowned ownable entities stay targets.
            if (entity instanceof OwnableEntity pet && pet.getOwnerReference() != null
                    && caster.getUUID().equals(pet.getOwnerReference().getUUID())) return false;
        }
        return true;
    }

    /** Gives the caster Resistance V and Fire Resistance for 2 seconds. */
    public static void applyResistance(ServerPlayer caster) {
        // Amplifier 4 is level V, and 40 ticks is two seconds at 20 ticks per second. The effects
        // are marked ambient, hide their particles and show their icon.
        caster.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 40, 4, true, false, true));
        caster.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 40, 0, true, false, true));
    }

    /** Whether the world's mobGriefing rule is on. */
    public static boolean mobGriefingEnabled(ServerLevel level) {
        return level.getGameRules().get(GameRules.MOB_GRIEFING);
    }

    /** Sends the packet to every player within the default range of the position. */
    public static void sendToNearby(ServerLevel level, Vec3 pos, CustomPacketPayload packet) {
        sendToNearby(level, pos, DEFAULT_RANGE, packet);
    }

    /** Sends the packet to every player within the range, never less than the default range. */
    public static void sendToNearby(ServerLevel level, Vec3 pos, double range, CustomPacketPayload packet) {
        // Math.max widens short ranges: a request of 100 still reaches players within 512 blocks,
        // while 1000 is kept as it is.
        for (ServerPlayer player : PlayerLookup.around(level, pos, Math.max(range, DEFAULT_RANGE))) {
            RimuNet.send(player, packet);
        }
    }
}
