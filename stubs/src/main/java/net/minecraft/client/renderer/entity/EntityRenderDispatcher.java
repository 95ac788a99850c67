// Stand-in for the host class net.minecraft.client.renderer.entity.EntityRenderDispatcher: the host's call to draw an entity at a position (players with the player model, Forge's render events, the fire overlay).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;

public class EntityRenderDispatcher {
    private static final ResourceLocation FIRE = new ResourceLocation("minecraft", "textures/block/fire_0.png");
    private static final ResourceLocation PLAYER_SKIN = new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
    private final PlayerRenderer playerRenderer = new PlayerRenderer(false);
    private final List<Entity> rendered = new ArrayList<>();
    private final List<Entity> burning = new ArrayList<>();

    // render: an entity at a camera-relative position; a player is drawn with the player model between
    // Forge's player render events, a living entity is followed by Forge's living render event, and a
    // burning entity gets its fire quad
    public void m_114384_(Entity entity, double x, double y, double z, float yaw, float partialTick, PoseStack pose,
                          MultiBufferSource buffers, int packedLight) {
        pose.m_85836_();
        pose.m_85837_(x, y, z);
        rendered.add(entity);
        if (entity instanceof AbstractClientPlayer player) {
            if (!MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, playerRenderer, partialTick, pose, buffers))) {
                renderPlayer(player, partialTick, pose, buffers, packedLight);
                MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, playerRenderer, partialTick, pose, buffers));
            }
        }
        if (entity instanceof LivingEntity living) {
            MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(living, partialTick, pose, buffers));
        }
        if (entity.m_6051_()) {
            burning.add(entity);
            renderFlame(pose, buffers, entity);
        }
        pose.m_85849_();
    }

    private void renderPlayer(AbstractClientPlayer player, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        // model space: Y down, feet at 24 units; the parts themselves turn units into blocks (1/16)
        pose.m_85841_(-1.0F, -1.0F, 1.0F);
        pose.m_85837_(0.0D, -1.5D, 0.0D);
        playerRenderer.m_7200_().m_102861_(player, 0.0F, 0.0F, player.f_19797_ + partialTick, 0.0F, player.m_146909_());
        playerRenderer.m_7200_().m_7695_(pose, buffers.m_6299_(RenderType.m_234338_(PLAYER_SKIN)), light,
                OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        playerRenderer.armorLayer().render(pose, buffers, light, player); // the worn armour
        pose.m_85849_();
    }

    private static void renderFlame(PoseStack pose, MultiBufferSource buffers, Entity entity) {
        float half = entity.m_20205_() * 0.7F;
        float height = entity.m_20206_();
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_234338_(FIRE));
        Matrix4f m = pose.m_85850_().m_252922_();
        float[][] corners = {{-half, 0, 0, 1}, {half, 0, 1, 1}, {half, height, 1, 0}, {-half, height, 0, 0}};
        for (float[] c : corners) {
            consumer.m_252986_(m, c[0], c[1], 0.0F).m_6122_(255, 255, 255, 255).m_7421_(c[2], c[3])
                    .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
        }
    }

    /** The entities drawn, oldest first. */
    public List<Entity> rendered() {
        return Collections.unmodifiableList(rendered);
    }

    /** The entities drawn with fire, oldest first. */
    public List<Entity> burning() {
        return Collections.unmodifiableList(burning);
    }

    public void clearRendered() {
        rendered.clear();
        burning.clear();
    }
}
