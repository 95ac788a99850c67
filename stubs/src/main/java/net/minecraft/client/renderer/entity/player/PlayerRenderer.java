// Stand-in for the host class net.minecraft.client.renderer.entity.player.PlayerRenderer: draws players with a player model.
package net.minecraft.client.renderer.entity.player;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;

/**
 * Holds only a player model built from fixed boxes, plus one armour layer. The game's class is a
 * full entity renderer with many layers and a skin lookup; this one extends nothing.
 */
public class PlayerRenderer {
    private final PlayerModel<AbstractClientPlayer> model;
    private final HumanoidArmorLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>, HumanoidModel<AbstractClientPlayer>> armorLayer;

    public PlayerRenderer(boolean slim) {
        this.model = new PlayerModel<>(playerRoot(slim ? 3.0F : 4.0F), slim);
        this.armorLayer = new HumanoidArmorLayer<>(model, HumanoidArmorLayer.armorModel(0.5F), HumanoidArmorLayer.armorModel(1.0F));
    }

    /** The layer that draws the worn armour over the model. */
    public HumanoidArmorLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>, HumanoidModel<AbstractClientPlayer>> armorLayer() {
        return armorLayer;
    }

    // getModel
    public PlayerModel<AbstractClientPlayer> m_7200_() {
        return model;
    }

    /** The player's parts as boxes in model units (pivots and sizes of a 32-unit-tall player). */
    private static ModelPart playerRoot(float armWidth) {
        Map<String, ModelPart> parts = new HashMap<>();
        parts.put("head", part(0, 0, 0, box(-4, -8, -4, 4, 0, 4)));
        parts.put("hat", part(0, 0, 0, box(-4.5F, -8.5F, -4.5F, 4.5F, 0.5F, 4.5F)));
        parts.put("body", part(0, 0, 0, box(-4, 0, -2, 4, 12, 2)));
        parts.put("right_arm", part(-5, 2, 0, box(-armWidth + 1, -2, -2, 1, 10, 2)));
        parts.put("left_arm", part(5, 2, 0, box(-1, -2, -2, armWidth - 1, 10, 2)));
        parts.put("right_sleeve", part(-5, 2, 0, box(-armWidth + 0.75F, -2.25F, -2.25F, 1.25F, 10.25F, 2.25F)));
        parts.put("left_sleeve", part(5, 2, 0, box(-1.25F, -2.25F, -2.25F, armWidth - 0.75F, 10.25F, 2.25F)));
        parts.put("right_leg", part(-1.9F, 12, 0, box(-2, 0, -2, 2, 12, 2)));
        parts.put("left_leg", part(1.9F, 12, 0, box(-2, 0, -2, 2, 12, 2)));
        return new ModelPart(List.of(), parts);
    }

    private static ModelPart.Cube box(float x1, float y1, float z1, float x2, float y2, float z2) {
        return new ModelPart.Cube(x1, y1, z1, x2, y2, z2);
    }

    private static ModelPart part(float x, float y, float z, ModelPart.Cube cube) {
        ModelPart part = new ModelPart(List.of(cube), Map.of());
        part.x = x;
        part.y = y;
        part.z = z;
        return part;
    }
}
