// Stand-in for the host class net.minecraft.client.renderer.entity.ItemRenderer: draws an item's baked model (placeholder geometry) into the buffers it is given.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Draws items and also keeps a list of every item drawn with its pose matrix, which the game's
 * renderer does not do. Each item gets a placeholder cube, cached per item and ignoring level,
 * entity and seed, where the game picks the item's baked model and its overrides.
 */
public class ItemRenderer {
    private final ModelManager modelManager;
    private final Map<Item, BakedModel> itemModels = new IdentityHashMap<>();
    private final List<Rendered> rendered = new ArrayList<>();

    public ItemRenderer(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    // getModel: the item's model, a placeholder cube; drawn by the item's own renderer when its model file
    // (assets/<ns>/models/item/<path>.json) has builtin/entity up its parent chain
    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) {
        if (stack.m_41619_()) return modelManager.getMissingModel();
        synchronized (itemModels) {
            return itemModels.computeIfAbsent(stack.m_41720_(), item -> {
                ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
                ResourceLocation model = key == null ? new ResourceLocation("minecraft", "item/" + item)
                        : new ResourceLocation(key.m_135827_(), "item/" + key.m_135815_());
                return SimpleBakedModel.cube(model, hasBuiltinEntityParent(model));
            });
        }
    }

    /**
     * Follows parent links through model files on the classpath, at most 8 deep, where the game
     * resolves parents from its loaded resources; a missing or unreadable file gives false.
     */
    private static boolean hasBuiltinEntityParent(ResourceLocation model) {
        ResourceLocation current = model;
        for (int depth = 0; depth < 8 && current != null; depth++) {
            String path = "assets/" + current.m_135827_() + "/models/" + current.m_135815_() + ".json";
            try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
                if (in == null) return false;
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                if (!json.has("parent")) return false;
                String parent = json.get("parent").getAsString();
                if (parent.equals("builtin/entity") || parent.equals("minecraft:builtin/entity")) return true;
                current = new ResourceLocation(parent.contains(":") ? parent : "minecraft:" + parent);
            } catch (IOException | RuntimeException e) {
                return false;
            }
        }
        return false;
    }

    // renderStatic
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay, PoseStack pose,
                          MultiBufferSource buffers, Level level, int seed) {
        if (stack.m_41619_()) return;
        m_115143_(stack, context, false, pose, buffers, packedLight, packedOverlay, m_174264_(stack, level, null, seed));
    }

    // render: the model's context transform, centred on the block, every quad emitted at the pose
    public void m_115143_(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
                          MultiBufferSource buffers, int packedLight, int packedOverlay, BakedModel model) {
        if (stack.m_41619_() || model == null) return;
        pose.m_85836_();
        model.m_7442_().m_269404_(context).apply(leftHand, pose);
        pose.m_252880_(-0.5F, -0.5F, -0.5F);
        rendered.add(new Rendered(stack, context, model, new Matrix4f(pose.m_85850_().m_252922_())));
        if (model.m_7521_()) {
            if (stack.m_41720_().getRenderPropertiesInternal() instanceof IClientItemExtensions extensions
                    && extensions.getCustomRenderer() != null) {
                extensions.getCustomRenderer().m_108829_(stack, context, pose, buffers, packedLight, packedOverlay);
            }
            pose.m_85849_();
            return;
        }
        // Every quad goes into the solid render type with no enchantment glint, unlike the game,
        // which picks the type from the model and the stack.
        VertexConsumer consumer = buffers.m_6299_(RenderType.solid());
        PoseStack.Pose last = pose.m_85850_();
        for (int i = -1; i < Direction.values().length; i++) {
            Direction side = i < 0 ? null : Direction.values()[i];
            for (BakedQuad quad : model.m_213637_(null, side, null)) {
                putQuad(consumer, last, quad, packedLight, packedOverlay);
            }
        }
        pose.m_85849_();
    }

    private static void putQuad(VertexConsumer consumer, PoseStack.Pose pose, BakedQuad quad, int light, int overlay) {
        int[] data = quad.m_111303_();
        int stride = BakedQuad.VERTEX_STRIDE;
        for (int v = 0; v + stride <= data.length; v += stride) {
            Vector4f pos = pose.m_252922_().transform(new Vector4f(Float.intBitsToFloat(data[v]),
                    Float.intBitsToFloat(data[v + 1]), Float.intBitsToFloat(data[v + 2]), 1.0F));
            int packedNormal = data[v + 7];
            Vector3f normal = pose.m_252943_().transform(new Vector3f((byte) packedNormal, (byte) (packedNormal >> 8),
                    (byte) (packedNormal >> 16)));
            int abgr = data[v + 3];
            consumer.m_5954_(pos.x(), pos.y(), pos.z(), (abgr & 0xFF) / 255.0F, (abgr >> 8 & 0xFF) / 255.0F,
                    (abgr >> 16 & 0xFF) / 255.0F, (abgr >>> 24) / 255.0F, Float.intBitsToFloat(data[v + 4]),
                    Float.intBitsToFloat(data[v + 5]), overlay, light, normal.x(), normal.y(), normal.z());
        }
    }

    /** Every item drawn so far, with the pose its model was drawn at. */
    public List<Rendered> rendered() {
        return Collections.unmodifiableList(rendered);
    }

    public void clearRendered() {
        rendered.clear();
    }

    /** One item drawn. */
    public record Rendered(ItemStack stack, ItemDisplayContext context, BakedModel model, Matrix4f pose) {
    }
}
