// Stand-in for blaze3d's VertexFormat: a vertex layout by name, with its draw modes.
package com.mojang.blaze3d.vertex;

public final class VertexFormat {
    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** DrawMode. */
    public enum class_5596 {
        field_27382 // QUADS
    }
}
