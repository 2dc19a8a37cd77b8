package cyou.rimuru.ton618.client.fx;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

/** Per-frame state shared by all effects. */
public record FxContext(Minecraft minecraft, float partialTick, Vec3 cameraPos) {}
