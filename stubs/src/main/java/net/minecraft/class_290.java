// Stand-in for Minecraft's class_290 (VertexFormats): the vertex layouts the program names.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

public final class class_290 {
    public static final VertexFormat field_1575 = new VertexFormat("position_texture_color"); // POSITION_TEXTURE_COLOR

    private class_290() {
    }
}
