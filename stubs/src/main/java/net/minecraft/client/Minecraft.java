// Stand-in for the host class net.minecraft.client.Minecraft: the one client, with its player, level, options, screen and renderers.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderBlockScreenEffectEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    // ON_OSX
    public static final boolean f_91002_ = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac");

    private static final Minecraft INSTANCE = new Minecraft();

    // player
    public LocalPlayer f_91074_;
    // level
    public ClientLevel f_91073_;
    // options
    public final Options f_91066_ = new Options();
    // font
    public final Font f_91062_ = new Font();
    // gameRenderer
    public final GameRenderer f_91063_ = new GameRenderer();
    // gameMode
    public MultiPlayerGameMode f_91072_;
    // hitResult
    public HitResult f_91077_;
    // screen
    public Screen f_91080_;

    /** A 854x480 window at GUI scale 2. */
    private final Window window = new Window(427, 240);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ModelManager modelManager = new ModelManager();
    private final ItemRenderer itemRenderer = new ItemRenderer(modelManager);
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final SoundManager soundManager = new SoundManager();
    private final Set<Integer> heldKeys = new HashSet<>();
    private float partialTick;
    private boolean running = true;

    private Minecraft() {
    }

    // getInstance
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** The client enters a level with its player (as after logging in): the player is added to the level. */
    public void join(ClientLevel level, LocalPlayer player) {
        this.f_91073_ = level;
        this.f_91074_ = player;
        this.f_91072_ = new MultiPlayerGameMode();
        if (player != null && level != null) level.m_7967_(player);
        // the login sends the server's recipes to the client's own recipe manager
        net.minecraft.server.MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (level != null && server != null) level.m_7465_().m_44024_(server.getRecipeManager().m_44051_());
        // and the server player's inventory, whose changed slots then follow each tick
        net.minecraft.server.level.ServerPlayer counterpart = net.minecraftforge.network.NetworkHooks.serverPlayerOfClient();
        if (counterpart != null) net.minecraftforge.network.NetworkHooks.linkInventory(counterpart, player);
        if (player != null) f_91063_.m_109153_().setup(player);
    }

    /** The client leaves its level: no player, no level, no screen. */
    public void leave() {
        m_91152_(null);
        this.f_91073_ = null;
        this.f_91074_ = null;
        this.f_91072_ = null;
        this.f_91077_ = null;
        particleEngine.clearParticles();
    }

    // setScreen: Forge's opening event may swap or cancel the new screen; the old screen is told it is
    // removed, the new one is sized and initialised
    public void m_91152_(Screen screen) {
        if (screen != null) {
            ScreenEvent.Opening opening = new ScreenEvent.Opening(screen);
            if (MinecraftForge.EVENT_BUS.post(opening)) return;
            screen = opening.getNewScreen();
        }
        Screen old = f_91080_;
        if (old != null && old != screen) old.removed();
        f_91080_ = screen;
        if (screen != null) screen.init(this, window.m_85445_(), window.m_85446_());
    }

    // stop
    public void m_91395_() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public Window getWindow() {
        return window;
    }

    // renderBuffers
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    // getItemRenderer
    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    // getModelManager
    public ModelManager m_91304_() {
        return modelManager;
    }

    // getBlockEntityRenderDispatcher
    public BlockEntityRenderDispatcher m_167982_() {
        return blockEntityRenderDispatcher;
    }

    // getEntityModels
    public EntityModelSet m_167973_() {
        return entityModels;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    // getFrameTime: how far the current frame is between two ticks
    public float m_91296_() {
        return partialTick;
    }

    // shouldEntityAppearGlowing
    public boolean m_91314_(Entity entity) {
        return entity.m_146886_();
    }

    /**
     * A key press or release (GLFW key code). The bindings on that key follow it; a press while a screen is
     * open goes to the screen.
     */
    public void pressKey(int key, boolean down) {
        if (down) heldKeys.add(key);
        else heldKeys.remove(key);
        for (KeyMapping mapping : f_91066_.keyMappings) {
            if (mapping.getKey() == key) mapping.setDown(down);
        }
        if (down && f_91080_ != null) f_91080_.m_7933_(key, 0, 0);
    }

    public boolean isKeyHeld(int key) {
        return heldKeys.contains(key);
    }

    /**
     * The attack (button 0) or use (button 1) key pressed in game, with no screen open: Forge's interaction
     * key event is posted for the main hand. Returns the hand whose action goes ahead, or null when a
     * listener cancelled it or a screen is open. What the action then does on the server is the server
     * side's own.
     */
    public InteractionHand pressInteractionKey(int button) {
        if (f_91080_ != null || f_91074_ == null) return null;
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(button, InteractionHand.MAIN_HAND);
        if (MinecraftForge.EVENT_BUS.post(event)) return null;
        return InteractionHand.MAIN_HAND;
    }

    /** One client tick, between Forge's start and end client tick events: the screen, the level and the particles advance. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.tick();
        if (f_91073_ != null) f_91073_.tick();
        particleEngine.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * One frame: the camera follows the player; the level's entities and block entities are drawn relative
     * to it, then the particles, then the level stage event is posted, the in-block screen effect checked and the first-person
     * hand drawn; then the in-block overlay, the HUD overlay
     * event is posted and the open screen drawn. Everything drawn is recorded in the returned frame.
     */
    public Frame renderFrame(float partialTick, int mouseX, int mouseY) {
        this.partialTick = partialTick;
        MultiBufferSource.BufferSource buffers = renderBuffers.m_110104_();
        ResourceLocation inBlockOverlay = null;
        Camera camera = f_91063_.m_109153_();
        if (f_91073_ != null) {
            if (f_91074_ != null) camera.setup(f_91074_);
            Vec3 eye = camera.m_90583_();
            PoseStack pose = new PoseStack();
            for (Entity entity : f_91073_.m_104735_()) {
                if (entity == f_91074_ && f_91066_.m_92176_() == CameraType.FIRST_PERSON) continue;
                entityRenderDispatcher.m_114384_(entity, entity.m_20185_() - eye.f_82479_, entity.m_20186_() - eye.f_82480_,
                        entity.m_20189_() - eye.f_82481_, entity.m_146908_(), partialTick, pose, buffers, 0xF000F0);
            }
            for (BlockEntity blockEntity : f_91073_.getBlockEntities()) {
                BlockPos pos = blockEntity.m_58899_();
                pose.m_85836_();
                pose.m_85837_(pos.m_123341_() - eye.f_82479_, pos.m_123342_() - eye.f_82480_, pos.m_123343_() - eye.f_82481_);
                blockEntityRenderDispatcher.render(blockEntity, partialTick, pose, buffers, eye);
                pose.m_85849_();
            }
            particleEngine.render(camera, partialTick);
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, partialTick, camera));
            if (f_91074_ != null && f_91066_.m_92176_() == CameraType.FIRST_PERSON) {
                // the camera inside a solid block: Forge's screen-effect event, and unless cancelled the
                // block's texture over the view (drawn on the GUI below)
                BlockPos eyeBlock = BlockPos.m_274561_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
                BlockState inside = f_91073_.m_8055_(eyeBlock);
                if (!inside.m_60795_() && inside.m_60734_().properties().hasCollision()
                        && !MinecraftForge.EVENT_BUS.post(new RenderBlockScreenEffectEvent(f_91074_, pose, inside))) {
                    ResourceLocation id = ForgeRegistries.BLOCKS.getKey(inside.m_60734_());
                    if (id != null) inBlockOverlay = new ResourceLocation(id.m_135827_(), "textures/block/" + id.m_135815_() + ".png");
                }
                for (InteractionHand hand : InteractionHand.values()) {
                    ItemStack held = f_91074_.m_21120_(hand);
                    PoseStack handPose = new PoseStack();
                    if (!MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, handPose, held))) {
                        itemRenderer.m_269128_(held, hand == InteractionHand.MAIN_HAND ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                                : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, 0xF000F0, OverlayTexture.f_118083_, handPose, buffers,
                                f_91073_, f_91074_.m_19879_());
                    }
                }
            }
            buffers.m_109911_();
        }
        GuiGraphics gui = new GuiGraphics();
        if (inBlockOverlay != null) gui.m_280218_(inBlockOverlay, 0, 0, 0, 0, window.m_85445_(), window.m_85446_());
        if (f_91074_ != null) {
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, gui, VanillaGuiOverlay.HOTBAR.type()));
        }
        if (f_91080_ != null) f_91080_.m_88315_(gui, mouseX, mouseY, partialTick);
        return new Frame(gui, buffers);
    }

    /** What one frame drew: the GUI, and the level's buffers (their drawn batches). */
    public record Frame(GuiGraphics gui, MultiBufferSource.BufferSource buffers) {
    }
}
