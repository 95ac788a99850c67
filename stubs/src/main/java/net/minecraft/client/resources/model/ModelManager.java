// Stand-in for the host class net.minecraft.client.resources.model.ModelManager: the baked models by id (geometry is a placeholder cube).
package net.minecraft.client.resources.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    private final Map<ResourceLocation, BakedModel> models = new ConcurrentHashMap<>();
    private final BakedModel missing = SimpleBakedModel.cube(new ResourceLocation("minecraft", "missing"), false);

    /** Bakes (a placeholder for) a model id, as the extra models a mod asks for are baked. */
    public BakedModel bake(ResourceLocation id) {
        return models.computeIfAbsent(id, key -> SimpleBakedModel.cube(key, false));
    }

    /** A baked model by id; the missing model for an id never baked. */
    public BakedModel getModel(ResourceLocation id) {
        return models.getOrDefault(id, missing);
    }

    // getMissingModel
    public BakedModel getMissingModel() {
        return missing;
    }
}
