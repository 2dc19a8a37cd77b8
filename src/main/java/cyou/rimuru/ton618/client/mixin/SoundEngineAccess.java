/*
 * Exposes the sound engine's map of playing sounds so SoundManagerMixin can list them; only the
 * key set is used, and the value type stays unspecified.
 */
package cyou.rimuru.ton618.client.mixin;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1113;
import net.minecraft.class_1140;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The channel map, by its intermediary name. Read only. */
@Environment(EnvType.CLIENT)
@Mixin(class_1140.class)
interface SoundEngineAccess {

	@Accessor("field_18950")
	Map<class_1113, ?> ton618$channels();
}
