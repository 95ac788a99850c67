// Stand-in for the host class net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer: a plain replacement, not the original (draws the armour a humanoid wears).
package net.minecraft.client.renderer.entity.layers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * The armour layer of a humanoid renderer. For each armour slot (chest, legs, feet, head) holding an
 * ArmorItem made for that slot, the layer's own model (inner for the legs, outer otherwise) takes the
 * wearer's pose, Forge's IClientItemExtensions.getHumanoidArmorModel may replace it, and the model is
 * drawn with the armour texture (Forge: the item's getArmorTexture when it gives one).
 */
public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>> {
    private static final EquipmentSlot[] ORDER = {EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.HEAD};
    private static final IClientItemExtensions DEFAULT_EXTENSIONS = new IClientItemExtensions() {
    };

    private final M parentModel;
    private final A innerModel;
    private final A outerModel;

    public HumanoidArmorLayer(M parentModel, A innerModel, A outerModel) {
        this.parentModel = parentModel;
        this.innerModel = innerModel;
        this.outerModel = outerModel;
    }

    /** Draws every worn armour piece of the entity, in the wearer's model space. */
    public void render(PoseStack pose, MultiBufferSource buffers, int packedLight, T entity) {
        for (EquipmentSlot slot : ORDER) {
            ItemStack stack = entity.m_6844_(slot);
            if (!(stack.m_41720_() instanceof ArmorItem armor) || armor.m_266204_().m_266308_() != slot) continue;
            A original = slot == EquipmentSlot.LEGS ? innerModel : outerModel;
            parentModel.m_102872_(original);
            Object properties = stack.m_41720_().getRenderPropertiesInternal();
            IClientItemExtensions extensions = properties instanceof IClientItemExtensions given ? given : DEFAULT_EXTENSIONS;
            HumanoidModel<?> model = extensions.getHumanoidArmorModel(entity, stack, slot, original);
            RenderType type = RenderType.armorCutoutNoCull(getArmorResource(entity, stack, slot, null));
            model.m_7695_(pose, buffers.m_6299_(type), packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /** Forge: the texture of an armour piece; the item's own when it gives one, else the vanilla layer texture. */
    public ResourceLocation getArmorResource(Entity entity, ItemStack stack, EquipmentSlot slot, String type) {
        String texture = stack.m_41720_().getArmorTexture(stack, entity, slot, type);
        if (texture != null) return new ResourceLocation(texture);
        return new ResourceLocation("minecraft", "textures/models/armor/" + (slot == EquipmentSlot.LEGS ? "layer_2" : "layer_1") + ".png");
    }

    /** A humanoid armour model: the body's boxes grown by the given margin (0.5 inner, 1.0 outer). */
    public static <E extends LivingEntity> HumanoidModel<E> armorModel(float grow) {
        Map<String, ModelPart> parts = new HashMap<>();
        parts.put("head", part(0, 0, 0, -4 - grow, -8 - grow, -4 - grow, 4 + grow, grow, 4 + grow));
        parts.put("hat", part(0, 0, 0, -4 - grow, -8 - grow, -4 - grow, 4 + grow, grow, 4 + grow));
        parts.put("body", part(0, 0, 0, -4 - grow, -grow, -2 - grow, 4 + grow, 12 + grow, 2 + grow));
        parts.put("right_arm", part(-5, 2, 0, -3 - grow, -2 - grow, -2 - grow, 1 + grow, 10 + grow, 2 + grow));
        parts.put("left_arm", part(5, 2, 0, -1 - grow, -2 - grow, -2 - grow, 3 + grow, 10 + grow, 2 + grow));
        parts.put("right_leg", part(-1.9F, 12, 0, -2 - grow, -grow, -2 - grow, 2 + grow, 12 + grow, 2 + grow));
        parts.put("left_leg", part(1.9F, 12, 0, -2 - grow, -grow, -2 - grow, 2 + grow, 12 + grow, 2 + grow));
        return new HumanoidModel<>(new ModelPart(List.of(), parts));
    }

    private static ModelPart part(float x, float y, float z, float x1, float y1, float z1, float x2, float y2, float z2) {
        ModelPart part = new ModelPart(List.of(new ModelPart.Cube(x1, y1, z1, x2, y2, z2)), Map.of());
        part.x = x;
        part.y = y;
        part.z = z;
        return part;
    }
}
