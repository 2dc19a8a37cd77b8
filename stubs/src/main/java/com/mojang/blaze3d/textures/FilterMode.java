// Stand-in for blaze3d's FilterMode: how a sampler filters.
package com.mojang.blaze3d.textures;

public enum FilterMode {
    LINEAR
}
