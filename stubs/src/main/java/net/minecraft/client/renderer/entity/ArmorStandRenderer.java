// Stand-in for the host class net.minecraft.client.renderer.entity.ArmorStandRenderer: a plain replacement, not the original.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ArmorStand;

public class ArmorStandRenderer {
    private static final ResourceLocation WOOD = new ResourceLocation("minecraft", "textures/entity/armorstand/wood.png");

    /** getTextureLocation: the texture a stand is drawn with, the wooden stand's. */
    public ResourceLocation m_5478_(ArmorStand stand) {
        return WOOD;
    }
}
