// Stand-in for the host class net.minecraft.client.renderer.block.model.ItemTransforms: a model's transform per display context.
package net.minecraft.client.renderer.block.model;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.item.ItemDisplayContext;

public class ItemTransforms {
    public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms(Map.of());

    private final Map<ItemDisplayContext, ItemTransform> transforms = new EnumMap<>(ItemDisplayContext.class);

    public ItemTransforms(Map<ItemDisplayContext, ItemTransform> transforms) {
        this.transforms.putAll(transforms);
    }

    // getTransform: the context's transform, or none
    public ItemTransform m_269404_(ItemDisplayContext context) {
        return transforms.getOrDefault(context, ItemTransform.f_111754_);
    }
}
