/*
 * Draws a sonar effect on the client while the player holds an ArctanianScannerItem in the main
 * hand and ScannerModeInputClient.allowPrimaryNoArg() allows it. A ring charges at the item's tip,
 * is launched along the player's look direction and travels about 24 blocks, and the detections
 * attached to each pulse appear as floating item icons. onScannerItemRendered stores the tip's
 * world position whenever the held scanner is drawn. onRenderLevel runs the 1.8 s charge cycle on
 * wall-clock time, launches a pulse once 1 s has passed and that tip sample is under 120 ms old,
 * and draws rings and markers. onClientTick ages launched pulses, turns their due detections into
 * markers, expires markers and records press edges. All three handlers share the static pulse
 * list, the marker map, the cycle fields and the tip sample.
 */
package com.galtalin.vault.client.effect;

import com.galtalin.vault.item.ArctanianScannerItem;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side sonar overlay.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ScannerDirectionalSonarClientEvents {
    /**
     * Length in blocks of the detection cylinder and of the pulse's flight. The ring is drawn
     * until 0.25 blocks past this value.
     */
    private static final double MAX_RANGE = 24.0;
    /**
     * Reveal ticks are computed as distance divided by this value. drawPulse multiplies it by 20
     * to get the ring's speed per second.
     */
    private static final double SPEED_PER_TICK = 0.55;
    /**
     * The cone widens linearly at this rate. At 10 blocks the radius is 0.125 + 1.2 = 1.325.
     */
    private static final double RADIUS_PER_BLOCK = 0.12;
    /**
     * Beyond 18 blocks, radiusAtDistance adds up to END_FLARE_EXTRA more radius, eased over the
     * last 6 blocks.
     */
    private static final double END_FLARE_START = 18.0;
    private static final double END_FLARE_EXTRA = 0.75;
    /**
     * Radius of a launched ring at distance 0. It also equals the final radius of the charge ring,
     * 0.018 + 0.107.
     */
    private static final double START_RADIUS = 0.125;
    private static final double RING_THICKNESS = 0.075;
    /**
     * Charge time measured from the cycle start before a pulse may launch. The full Pulse
     * constructor also subtracts it to back-date chargeStartNanos.
     */
    private static final long CHARGE_NANOS = 1000000000L;

    /**
     * A new charge cycle begins every 1.8 s of holding, so a launch 1 s into one cycle is followed
     * by the next charge 0.8 s later.
     */
    private static final long PULSE_INTERVAL_NANOS = 1800000000L;

    private static final float TIP_X = 0.921875F;
    /**
     * SONAR_X, TIP_Y and TIP_Z form a point in the item's local space, which the render pose maps
     * to the emitter position.
     */
    private static final float SONAR_X = 1.03125F;
    private static final float TIP_Y = 0.553125F;
    private static final float TIP_Z = 0.46875F;

    private static final float AXIS_BACK_X = 0.859375F;


    /**
     * Marker lifetime in client ticks. A later detection of the same block resets it to this
     * value.
     */
    private static final int MARKER_LIFE = 100;
    /**
     * Each ring is split into 64 angular slices, and each slice is emitted as two quads.
     */
    private static final int SEGMENTS = 64;
    /**
     * Side length in blocks of a marker icon, applied as a scale to the unit quad spanning -0.5 to
     * 0.5.
     */
    private static final float MARKER_WORLD_SIZE = 0.42F;

    /**
     * Ore tags checked by isOre alongside the name-based tests.
     */
    private static final TagKey<Block> FORGE_ORES = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("forge", "ores"));
    private static final TagKey<Block> C_ORES = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("c", "ores"));

    /**
     * Launched pulses only. The charging pulse lives in activePulse until launch. Entries are
     * removed by onClientTick once their age passes 46.
     */
    private static final List<Pulse> PULSES = new ArrayList<>();
    /**
     * Keyed by block position, so a block found again by a later pulse refreshes its existing
     * marker rather than adding a second one.
     */
    private static final Map<BlockPos, Marker> MARKERS = new HashMap<>();

    /**
     * Scanning state at the end of the previous tick. onClientTick uses it to detect a fresh
     * press, and onScannerItemRendered requires it.
     */
    private static boolean wasScanning = false;

    /**
     * Zero means no cycle is running. Otherwise it is a System.nanoTime() value, advanced only in
     * whole PULSE_INTERVAL_NANOS steps.
     */
    private static long chargeCycleStartNanos = 0L;
    private static boolean launchedThisCycle = false;
    /**
     * The pulse being charged in the current cycle. It is set to null after launch or when
     * scanning stops.
     */
    private static ScannerDirectionalSonarClientEvents.Pulse activePulse = null;

    /**
     * World-space emitter point from the latest scanner render. tipWorldNanos stamps it so
     * onRenderLevel can reject samples older than 120 ms.
     */
    private static double tipWorldX = 0.0;
    private static double tipWorldY = 0.0;
    private static double tipWorldZ = 0.0;
    private static long tipWorldNanos = 0L;

    private ScannerDirectionalSonarClientEvents() {
    }

    /**
     * Returns true only when minecraft.f_91080_ is null, the options and their f_92095_ field
     * exist, the scanner input mode allows the primary action, and the main-hand stack's item is
     * an ArctanianScannerItem. Null arguments give false.
     */
    private static boolean isScannerHeldAndPressed(Minecraft minecraft, LocalPlayer player) {
        if (minecraft != null && player != null && minecraft.f_91080_ == null && minecraft.f_91066_ != null && minecraft.f_91066_.f_92095_ != null) {
            Options options = minecraft.f_91066_;
            if (!ScannerModeInputClient.allowPrimaryNoArg()) {
                return false;
            } else {
                ItemStack stack = player.m_21120_(InteractionHand.MAIN_HAND);
                return stack != null && !stack.m_41619_() && stack.m_41720_() instanceof ArctanianScannerItem;
            }
        } else {
            return false;
        }
    }

    /**
     * Runs once per client tick in the END phase. Pulses are advanced before markers are aged, so
     * a marker created this tick loses one life immediately and starts at 99. The cycle state is
     * updated last.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            Minecraft minecraft = Minecraft.m_91087_();
            LocalPlayer player = minecraft == null ? null : minecraft.f_91074_;
            ClientLevel level = minecraft == null ? null : minecraft.f_91073_;
            // Computed before any shared state changes, so the whole tick acts on a single reading
            // of the input.
            boolean scanning = player != null && level != null && isScannerHeldAndPressed(minecraft, player);
            Iterator pulseIterator = PULSES.iterator();

            while (pulseIterator.hasNext()) {
                Pulse pulse = (Pulse) pulseIterator.next();
                // Age starts at -1 at launch, so the first tick after launch makes it 0.
                ++pulse.age;
                if (!pulse.pending.isEmpty()) {
                    Iterator detectionIterator = pulse.pending.iterator();

                    while (detectionIterator.hasNext()) {
                        Detection detection = (Detection) detectionIterator.next();
                        // A detection 5 blocks out has revealTick ceil(5 / 0.55) = 10. It turns
                        // into a marker on the tick when age reaches 10. By then the ring, at 11
                        // blocks per second, has passed the 5-block mark at about 9.1 ticks.
                        if (detection.revealTick <= pulse.age) {
                            Marker marker = (Marker) MARKERS.get(detection.pos);
                            if (marker == null) {
                                // An existing marker at the same position keeps its map entry and
                                // takes on the newer icon and full life instead.
                                MARKERS.put(detection.pos, new Marker(detection.pos, detection.icon, MARKER_LIFE));
                            } else {
                                marker.life = MARKER_LIFE;
                                marker.icon = detection.icon;
                            }

                            // Removing the detection once it fires keeps it from resetting the
                            // marker again on later ticks.
                            detectionIterator.remove();
                        }
                    }
                }

                // The limit is 46 ticks: MAX_RANGE / SPEED_PER_TICK (24 / 0.55) is 43.64,
                // ceil gives 44, plus 2. Every revealTick from a range of 24 is at most 44, so
                // every pending detection fires before its pulse is dropped.
                if (pulse.age > (int) Math.ceil(MAX_RANGE / SPEED_PER_TICK) + 2) {
                    pulseIterator.remove();
                }
            }

            Iterator markerIterator = MARKERS.values().iterator();

            while (markerIterator.hasNext()) {
                Marker marker = (Marker) markerIterator.next();
                // Markers count down one life per tick and are dropped at zero. A marker that is
                // not refreshed disappears after 100 ticks.
                --marker.life;
                if (marker.life <= 0) {
                    markerIterator.remove();
                }
            }

            if (scanning) {
                // On a fresh press, or when no cycle is running, the charge restarts from now with
                // an unattached pulse. This replaces any cycle onRenderLevel began in frames drawn
                // before this tick saw the press.
                if (!wasScanning || chargeCycleStartNanos == 0L) {
                    chargeCycleStartNanos = System.nanoTime();
                    launchedThisCycle = false;
                    activePulse = new Pulse(chargeCycleStartNanos);
                }
            } else {
                // Releasing drops only the charging pulse. Launched pulses stay in PULSES and keep
                // revealing their detections.
                chargeCycleStartNanos = 0L;
                launchedThisCycle = false;
                activePulse = null;
            }

            // Stored last, because onScannerItemRendered reads this value during the next frames.
            wasScanning = scanning;
        }
    }

    /**
     * Given the pose used to draw a stack, records the world-space emitter point. It does nothing
     * for the left hand, while not scanning, in display modes other than 2 and 4, or in third
     * person when the stack is not the same instance as the main-hand stack.
     */
    public static void onScannerItemRendered(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft == null ? null : minecraft.f_91074_;
        ClientLevel level = minecraft == null ? null : minecraft.f_91073_;
        if (minecraft != null && player != null && level != null && pose != null && stack != null && context != null) {
            if(leftHand) return;

            if (wasScanning && isScannerHeldAndPressed(minecraft, player)) {
                ItemStack mainHandStack = player.m_21120_(InteractionHand.MAIN_HAND);

                // 2 = third person right hand, 4 = first person right hand
                byte displayMode = context.m_269462_();
                if(displayMode != 2 && displayMode != 4) {
                    return;
                }

                // This check compares references with !=, not stack contents.
                if(displayMode == 2 && stack != mainHandStack) {
                    return;
                }

                Camera camera = minecraft.f_91063_ == null ? null : minecraft.f_91063_.m_109153_();
                Vec3 cameraPos = camera == null ? null : camera.m_90583_();
                if (camera != null && cameraPos != null) {
                    // The tip point is transformed by the current pose matrix. The code then
                    // treats the result as view coordinates: x runs along the negated left vector,
                    // y along up, and negative z along look.
                    Matrix4f matrix4f = pose.m_85850_().m_252922_();
                    Vector3f tip = new Vector3f(SONAR_X, TIP_Y, TIP_Z);
                    matrix4f.transformPosition(tip);
                    Vector3f look = camera.m_253058_();
                    Vector3f up = camera.m_253028_();
                    Vector3f left = camera.m_252775_();
                    if (look != null && up != null && left != null) {
                        double localX = (double) tip.x();
                        double localY = (double) tip.y();
                        double localZ = (double) tip.z();
                        // A view point (0.2, -0.1, -0.5) lands 0.2 blocks to the right of the
                        // camera, 0.1 below it and 0.5 ahead of it.
                        tipWorldX = cameraPos.f_82479_ - (double) left.x() * localX + (double) up.x() * localY - (double) look.x() * localZ;
                        tipWorldY = cameraPos.f_82480_ - (double) left.y() * localX + (double) up.y() * localY - (double) look.y() * localZ;
                        tipWorldZ = cameraPos.f_82481_ - (double) left.z() * localX + (double) up.z() * localY - (double) look.z() * localZ;
                        // This timestamp is what onRenderLevel compares against its 120 ms
                        // freshness window.
                        tipWorldNanos = System.nanoTime();
                    }
                }
            }
        }
    }

    /**
     * Builds a unit frame around the direction, which is assumed to be unit length. r = (-dirZ, 0,
     * dirX) is horizontal, and u = r × dir. For a direction of (0,0,1) this gives r = (-1,0,0) and
     * u = (0,1,0). The pulse is passed to ScannerEntityModeBridge.collectDetections before being
     * added to PULSES as already launched.
     */
    private static void emitPulseFromTip(ClientLevel level, double originX, double originY, double originZ, double dirX, double dirY, double dirZ, long launchNanos) {
        double rx = -dirZ;
        double ry = 0.0;
        double rz = dirX;
        double rLen = Math.sqrt(rx * rx + rz * rz);
        // For a straight-up or straight-down direction, r has zero length, so +X is used instead.
        // For (0,1,0) this gives u = (0,0,1), and the ring lies in the X-Z plane.
        if (rLen < 1.0E-4) {
            rx = 1.0;
            rz = 0.0;
            rLen = 1.0;
        }

        rx /= rLen;
        rz /= rLen;
        double ux = ry * dirZ - rz * dirY;
        double uy = rz * dirX - rx * dirZ;
        double uz = rx * dirY - ry * dirX;
        double uLen = Math.sqrt(ux * ux + uy * uy + uz * uz);
        if (uLen < 1.0E-4) {
            ux = 0.0;
            uy = 1.0;
            uz = 0.0;
            uLen = 1.0;
        }

        ux /= uLen;
        uy /= uLen;
        uz /= uLen;
        Pulse pulse = new Pulse(originX, originY, originZ, dirX, dirY, dirZ, rx, ry, rz, ux, uy, uz, launchNanos);
        ScannerEntityModeBridge.collectDetections(level, pulse);
        PULSES.add(pulse);
    }

    /**
     * Scans the axis-aligned box around the 24-block segment, padded by the largest radius (3.755)
     * plus 1. It keeps block centres inside the widening cone and queues ore icons with reveal
     * ticks. For a pulse along +Z from the origin, the box is 10 × 10 × 34, or 3,400 block reads.
     */
    private static void collectDetections(ClientLevel level, Pulse pulse) {
        double endX = pulse.ox + pulse.dx * MAX_RANGE;
        double endY = pulse.oy + pulse.dy * MAX_RANGE;
        double endZ = pulse.oz + pulse.dz * MAX_RANGE;
        double radius = radiusAtDistance(MAX_RANGE);
        int minX = (int) Math.floor(Math.min(pulse.ox, endX) - radius - 1.0);
        int maxX = (int) Math.floor(Math.max(pulse.ox, endX) + radius + 1.0);
        int minY = (int) Math.floor(Math.min(pulse.oy, endY) - radius - 1.0);
        int maxY = (int) Math.floor(Math.max(pulse.oy, endY) + radius + 1.0);
        int minZ = (int) Math.floor(Math.min(pulse.oz, endZ) - radius - 1.0);
        int maxZ = (int) Math.floor(Math.max(pulse.oz, endZ) + radius + 1.0);

        for (int x = minX; x <= maxX; ++x) {
            for (int y = minY; y <= maxY; ++y) {
                for (int z = minZ; z <= maxZ; ++z) {
                    double dxCenter = (double) x + 0.5 - pulse.ox;
                    double dyCenter = (double) y + 0.5 - pulse.oy;
                    double dzCenter = (double) z + 0.5 - pulse.oz;
                    // This projection equals the distance along the axis only when pulse.dx, dy
                    // and dz form a unit vector.
                    double along = dxCenter * pulse.dx + dyCenter * pulse.dy + dzCenter * pulse.dz;
                    if (!(along < 0.0) && !(along > MAX_RANGE)) {
                        // The squared distance from the axis by Pythagoras. max(0, …) absorbs
                        // small negative results from rounding.
                        double perpSq = Math.max(0.0, dxCenter * dxCenter + dyCenter * dyCenter + dzCenter * dzCenter - along * along);
                        // The 0.7 margin lets blocks whose centre is just outside the cone still
                        // count.
                        double limit = radiusAtDistance(along) + 0.7;
                        if (!(perpSq > limit * limit)) {
                            BlockPos pos = new BlockPos(x, y, z);
                            BlockState state = level.m_8055_(pos);
                            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
                            if (key != null) {
                                if (isOre(state, key)) {
                                    ItemStack stack = iconForOre(state, key);
                                    if (stack != null && !stack.m_41619_()) {
                                        // Matches the reveal check in onClientTick. The minimum of
                                        // 1 delays even a block at the origin until the pulse's
                                        // second tick.
                                        int revealTick = Math.max(1, (int) Math.ceil(along / SPEED_PER_TICK));
                                        pulse.pending.add(new Detection(pos, stack, revealTick));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Accepts minecraft:ancient_debris by id, anything in either ore tag per m_204336_, or a path
     * ending in "_ore", containing "_ore_" or equal to "ore". For example, "x:tin_ore_block" is
     * accepted, while "x:core" is not because it lacks the underscore.
     */
    private static boolean isOre(BlockState state, ResourceLocation location) {
        String id = location.toString();
        if("minecraft:ancient_debris".equals(id)) return true;
        if (state.m_204336_(FORGE_ORES) || state.m_204336_(C_ORES)) return true;
        // indexOf(58) searches for the ':' character, which separates the namespace from the path.
        int colon = id.indexOf(58);
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        return path.endsWith("_ore") || path.contains("_ore_") || path.equals("ore");
    }

    /**
     * Chooses the icon in order: explicit vanilla output, then guessed item ids, then the block's
     * own item. For "mod:deepslate_tin_ore", the name becomes "tin", and mod:tin_ingot is tried
     * first. A Throwable from the final fallback yields null, which collectDetections skips.
     */
    private static ItemStack iconForOre(BlockState state, ResourceLocation location) {
        String id = location.toString();
        String explicit = explicitOutput(id);
        if (explicit != null) {
            ItemStack stack = stackForId(explicit);
            if (stack != null && !stack.m_41619_()) return stack;
        }

        int colon = id.indexOf(58);
        String namespace = colon >= 0 ? id.substring(0, colon) : "minecraft";
        String name = colon >= 0 ? id.substring(colon + 1) : id;
        // The prefixes are stripped in this fixed order. "deepslate_stone_x_ore" loses both
        // prefixes, but "stone_deepslate_x_ore" loses only "stone_".
        if (name.startsWith("deepslate_")) name = name.substring("deepslate_".length());
        if (name.startsWith("stone_")) name = name.substring("stone_".length());
        if (name.startsWith("nether_")) name = name.substring("nether_".length());
        if (name.startsWith("end_")) name = name.substring("end_".length());
        if (name.endsWith("_ore")) name = name.substring(0, name.length() - 4);

        String[] candidates = new String[]{
                namespace + ":" + name + "_ingot",
                namespace + ":" + name,
                namespace + ":" + name + "_gem",
                namespace + ":" + name + "_dust",
                namespace + ":raw_" + name
        };

        for (String candidate : candidates) {
            ItemStack stack = stackForId(candidate);
            if (stack != null && !stack.m_41619_()) return stack;
        }

        try {
            return new ItemStack(state.m_60734_(), 1);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Suffix tests match any namespace and any prefix. Both "minecraft:deepslate_iron_ore" and
     * "mod:nether_iron_ore" map to minecraft:iron_ingot. Because the suffix tests run first, the
     * first one to match decides the result.
     */
    private static String explicitOutput(String id) {
        if (id.endsWith("coal_ore")) return "minecraft:coal";
        if (id.endsWith("iron_ore")) return "minecraft:iron_ingot";
        if (id.endsWith("copper_ore")) return "minecraft:copper_ingot";
        if (id.endsWith("gold_ore")) return "minecraft:gold_ingot";
        if (id.endsWith("redstone_ore")) return "minecraft:redstone";
        if (id.endsWith("lapis_ore")) return "minecraft:lapis_lazuli";
        if (id.endsWith("diamond_ore")) return "minecraft:diamond";
        if (id.endsWith("emerald_ore")) return "minecraft:emerald";
        if (id.equals("minecraft:nether_quartz_ore")) return "minecraft:quartz";
        if (id.equals("minecraft:nether_gold_ore")) return "minecraft:gold_ingot";
        if (id.equals("minecraft:ancient_debris")) return "minecraft:netherite_scrap";
        return null;
    }

    /**
     * An id without a colon is treated as being in the minecraft namespace. Any Throwable, such as
     * ResourceLocation rejecting invalid characters, yields null.
     */
    private static ItemStack stackForId(String id) {
        try {
            int colon = id.indexOf(58);
            ResourceLocation location = new ResourceLocation(colon >= 0 ? id.substring(0, colon) : "minecraft", colon >= 0 ? id.substring(colon + 1) : id);
            Item value = ForgeRegistries.ITEMS.getValue(location);
            return value == null ? null : new ItemStack(value, 1);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Runs every frame at the AFTER_PARTICLES stage. It drives charging and launching from
     * System.nanoTime(), so timing follows wall-clock time rather than ticks, and then draws
     * everything.
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            Camera camera = event.getCamera();
            PoseStack poseStack = event.getPoseStack();
            if (camera != null && poseStack != null) {
                Vec3 cameraPos = camera.m_90583_();
                if (cameraPos == null) {
                    return;
                }

                Minecraft minecraft = Minecraft.m_91087_();
                LocalPlayer player = minecraft == null ? null : minecraft.f_91074_;
                ClientLevel level = minecraft == null ? null : minecraft.f_91073_;
                boolean scanning = player != null && level != null && isScannerHeldAndPressed(minecraft, player);
                long nanos = System.nanoTime();
                float partialTick;
                if (scanning) {
                    // Lets a cycle start in a frame before the tick handler has seen the press.
                    if (chargeCycleStartNanos == 0L) {
                        chargeCycleStartNanos = nanos;
                        launchedThisCycle = false;
                        activePulse = new Pulse(chargeCycleStartNanos);
                    }

                    long total = Math.max(0L, nanos - chargeCycleStartNanos);
                    if (total >= PULSE_INTERVAL_NANOS) {
                        // Skips whole intervals after a stall. If 4 s passed since the cycle
                        // start, cycles = 2, the start moves 3.6 s forward, and total becomes 0.4
                        // s. A cycle that never launched is replaced at the rollover.
                        long cycles = total / PULSE_INTERVAL_NANOS;
                        chargeCycleStartNanos += cycles * PULSE_INTERVAL_NANOS;
                        total = Math.max(0L, nanos - chargeCycleStartNanos);
                        launchedThisCycle = false;
                        activePulse = new Pulse(chargeCycleStartNanos);
                    }

                    // Restores a charging pulse if this cycle has not launched but activePulse was
                    // cleared.
                    if (!launchedThisCycle && activePulse == null) {
                        activePulse = new Pulse(chargeCycleStartNanos);
                    }

                    if (!launchedThisCycle && activePulse != null) {
                        // 120,000,000 ns is 120 ms. If the scanner was not drawn recently, the
                        // ring neither attaches nor launches until a fresh tip sample arrives.
                        boolean tipValid = tipWorldNanos != 0L && nanos - tipWorldNanos < 120000000L;
                        if (tipValid) {
                            Vec3 look = player.m_20154_();
                            if (look != null) {
                                double lx = look.f_82479_;
                                double ly = look.f_82480_;
                                double lz = look.f_82481_;
                                double lLen = Math.sqrt(lx * lx + ly * ly + lz * lz);
                                if (lLen > 1.0E-6) {
                                    lx /= lLen;
                                    ly /= lLen;
                                    lz /= lLen;
                                    // Called every frame during the charge, so the ring follows
                                    // the tip and the look direction. The direction is normalised
                                    // first, because collectDetections-style projections assume
                                    // unit length.
                                    activePulse.setAttached(tipWorldX, tipWorldY, tipWorldZ, lx, ly, lz);
                                    if (total >= CHARGE_NANOS) {
                                        // At launch, the pulse switches from tip-following to
                                        // flight. age returns to -1 so tick counting and reveal
                                        // ticks start from here, and pending is cleared before
                                        // detections are collected.
                                        activePulse.launchNanos = nanos;
                                        activePulse.attached = false;
                                        activePulse.age = -1;
                                        activePulse.pending.clear();
                                        ScannerEntityModeBridge.collectDetections(level, activePulse);
                                        PULSES.add(activePulse);
                                        activePulse = null;
                                        launchedThisCycle = true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    activePulse = null;
                }

                // Skips all GL state changes when there is nothing to draw.
                if (!PULSES.isEmpty() || !MARKERS.isEmpty() || activePulse != null) {
                    partialTick = event.getPartialTick();
                    renderRings(poseStack, cameraPos, partialTick, nanos);
                    renderMarkers(poseStack, camera, cameraPos);
                }
            }
        }
    }

    /**
     * Batches every ring into one QUADS buffer. Depth testing stays on so terrain hides rings, but
     * depth writes are off so overlapping translucent rings don't hide each other. Culling is
     * disabled while the batch is built and re-enabled afterwards.
     */
    private static void renderRings(PoseStack poseStack, Vec3 cameraPos, float partialTick, long nanos) {
        if (!PULSES.isEmpty() || activePulse != null) {
            poseStack.m_85836_();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableCull();
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.setShader(GameRenderer::m_172811_);
            Tesselator tesselator = Tesselator.m_85913_();
            BufferBuilder builder = tesselator.m_85915_();
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            Matrix4f matrix4f = poseStack.m_85850_().m_252922_();
            // A charging pulse is drawn only after setAttached has given it a position. Before
            // that, its origin is zero.
            if (activePulse != null && activePulse.attached) {
                // Charge progress from 0 to 1 over CHARGE_NANOS. After 0.5 s, t is 0.5.
                float t = (float) Math.max(0.0, Math.min(1.0, Math.max(0.0, (double) (nanos - activePulse.chargeStartNanos) / 1.0E9) / ((double) CHARGE_NANOS / 1.0E9)));
                drawAttachedCharge(builder, matrix4f, activePulse, t, cameraPos);
            }

            for (Pulse pulse : PULSES) {
                drawPulse(builder, matrix4f, pulse, partialTick, cameraPos);
            }

            tesselator.m_85914_();
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
            poseStack.m_85849_();
        }
    }

    /**
     * Eases the charge with smoothstep. At t = 0.5, u = 0.5, giving radius 0.0715, half-band
     * 0.0215, ring 0.05 to 0.093, and alpha 180. At t = 1, the radius reaches 0.125, the same as a
     * launched ring's starting radius.
     */
    private static void drawAttachedCharge(VertexConsumer consumer, Matrix4f matrix4f, Pulse pulse, float t01, Vec3 cameraPos) {
        float u = t01 * t01 * (3.0F - 2.0F * t01);
        double radius = 0.018 + 0.107 * u;
        double band = 0.005;
        double bandMax = 0.038;
        double halfBand = band + (bandMax - band) * u;
        // The 0.003 floor keeps the inner edge from crossing the centre when the band exceeds the
        // radius.
        double inner = Math.max(0.003, radius - halfBand);
        double outer = radius + halfBand;
        // Coordinates are made relative to the camera, because the pose matrix from the render
        // event does not include the camera translation.
        double cx = pulse.ox - cameraPos.f_82479_;
        double cy = pulse.oy - cameraPos.f_82480_;
        double cz = pulse.oz - cameraPos.f_82481_;
        int alpha = 105 + (int) (150.0F * u);

        for (int i = 0; i < SEGMENTS; ++i) {
            double a0 = 6.283185307179586 * (double) i / SEGMENTS;
            double a1 = 6.283185307179586 * (double) (i + 1) / SEGMENTS;
            ringSegmentDoubleSided(consumer, matrix4f, pulse, cx, cy, cz, a0, a1, inner, outer, alpha);
        }

    }

    /**
     * Linear growth, plus a smoothstep flare past 18 blocks. At 21 blocks: 2.645 + 0.75 × 0.5 =
     * 3.02. At 24 blocks: 3.005 + 0.75 = 3.755.
     */
    private static double radiusAtDistance(double distance) {
        double base = START_RADIUS + distance * RADIUS_PER_BLOCK;
        if (distance <= END_FLARE_START) return base;
        double fall = Math.max(0.0, Math.min(1.0, (distance - END_FLARE_START) / 6.0));
        fall = fall * fall * (3.0 - 2.0 * fall);
        return base + END_FLARE_EXTRA * fall;
    }

    /**
     * Draws a launched ring at its current wall-clock distance along the axis. A pulse stays in
     * PULSES but is not drawn once it passes 24.25 blocks, at about 2.2 s, until the tick handler
     * removes it.
     */
    private static void drawPulse(VertexConsumer consumer, Matrix4f matrix4f, Pulse pulse, float partialTick, Vec3 cameraPos) {
        // The distance in blocks is taken from wall-clock time, not ticks: 0.55 × 20 = 11
        // blocks per second. The ring is drawn up to 24.25 blocks.
        double distance = Math.max(0.0, (double) (System.nanoTime() - pulse.launchNanos) / 1.0E9) * SPEED_PER_TICK * 20.0;
        if (!(distance < 0.0) && !(distance > MAX_RANGE + 0.25)) {
            double radius = radiusAtDistance(distance);
            // The band thickens slightly with size. At 24 blocks the half-thickness is 0.0375 +
            // 3.755 × 0.004 ≈ 0.0525.
            double thickness = 0.0375 + radius * 0.004;
            double inner = Math.max(0.003, radius - thickness);
            double outer = radius + thickness;
            double centerX = pulse.ox + pulse.dx * distance;
            double centerY = pulse.oy + pulse.dy * distance;
            double centerZ = pulse.oz + pulse.dz * distance;
            double cx = centerX - cameraPos.f_82479_;
            double cy = centerY - cameraPos.f_82480_;
            double cz = centerZ - cameraPos.f_82481_;
            // Alpha stays at 240 up to 19 blocks, then falls linearly to 95 at 24. At 21.5 blocks
            // it is 95 + 72 = 167. Past 24 blocks it holds at 95.
            double endFade = Math.max(0.0, Math.min(1.0, (MAX_RANGE - distance) / 5.0));
            int alpha = 95 + (int) (145.0 * endFade);

            for (int i = 0; i < SEGMENTS; ++i) {
                double a0 = 6.283185307179586 * (double) i / SEGMENTS;
                double a1 = 6.283185307179586 * (double) (i + 1) / SEGMENTS;
                ringSegmentDoubleSided(consumer, matrix4f, pulse, cx, cy, cz, a0, a1, inner, outer, alpha);
            }

        }
    }

    /**
     * Emits one slice as two quads offset 0.0025 blocks to either side along the pulse direction,
     * the second with reversed winding, so the two faces never share a plane.
     */
    private static void ringSegmentDoubleSided(VertexConsumer consumer, Matrix4f matrix4f, Pulse pulse, double cx, double cy, double cz, double a0, double a1, double inner, double outer, int alpha) {
        ringVertex(consumer, matrix4f, pulse, cx, cy, cz, a0, inner, alpha, 0.0025);
        ringVertex(consumer, matrix4f, pulse, cx, cy, cz, a0, outer, alpha, 0.0025);
        ringVertex(consumer, matrix4f, pulse, cx, cy, cz, a1, outer, alpha, 0.0025);
        ringVertex(consumer, matrix4f, pulse, cx, cy, cz, a1, inner, alpha, 0.0025);
        ringVertex(consumer, matrix4f, pulse, cx, cy, cz, a1, inner, alpha, -0.0025);
        ringVertex(consumer, matrix4f, pulse, cx, cy, cz, a1, outer, alpha, -0.0025);
        ringVertex(consumer, matrix4f, pulse, cx, cy, cz, a0, outer, alpha, -0.0025);
        ringVertex(consumer, matrix4f, pulse, cx, cy, cz, a0, inner, alpha, -0.0025);
    }

    private static void ringVertex(VertexConsumer consumer, Matrix4f matrix4f, Pulse pulse, double cx, double cy, double cz, double angle, double radius, int alpha, double normal) {
        double ca = Math.cos(angle);
        double sa = Math.sin(angle);
        // Point = centre + d × normal + (r·cos + u·sin) × radius. This places the ring in the
        // plane spanned by r and u, perpendicular to the direction of travel.
        double x = cx + pulse.dx * normal + pulse.rx * ca * radius + pulse.ux * sa * radius;
        double y = cy + pulse.dy * normal + pulse.ry * ca * radius + pulse.uy * sa * radius;
        double z = cz + pulse.dz * normal + pulse.rz * ca * radius + pulse.uz * sa * radius;
        VertexConsumer vertexConsumer = consumer.m_252986_(matrix4f, (float) x, (float) y, (float) z);
        // The ring colour is fixed at RGB 0, 228, 255, and only the alpha varies per ring.
        ScannerRingColorBridge.color(vertexConsumer, 0, 228, 255, alpha).m_5752_();
    }

    /**
     * Draws each marker's item sprite as a 0.42-block quad at its block centre, transformed by
     * camera.m_253121_(). Depth testing is off, so markers show through terrain. The whole batch
     * shares one sprite texture and one buffer.
     */
    private static void renderMarkers(PoseStack poseStack, Camera camera, Vec3 cameraPos) {
        if (!MARKERS.isEmpty()) {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft != null && minecraft.f_91073_ != null) {
                ItemRenderer renderer = minecraft.m_91291_();
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                RenderSystem.disableCull();
                RenderSystem.disableDepthTest();
                RenderSystem.depthMask(false);
                RenderSystem.setShader(GameRenderer::m_172820_);
                RenderSystem.setShaderTexture(0, InventoryMenu.f_39692_);
                Tesselator tesselator = Tesselator.m_85913_();
                BufferBuilder builder = tesselator.m_85915_();
                builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
                int seed = 0;

                for (Marker marker : MARKERS.values()) {
                    BlockPos pos = marker.pos;
                    double x = (double) pos.m_123341_() + 0.5 - cameraPos.f_82479_;
                    double y = (double) pos.m_123342_() + 0.5 - cameraPos.f_82480_;
                    double z = (double) pos.m_123343_() + 0.5 - cameraPos.f_82481_;
                    // Skips a marker whose centre is within 0.01 blocks of the camera.
                    if (!(x * x + y * y + z * z < 1.0E-4)) {
                        // The seed advances only for markers that pass the distance check, so each
                        // drawn marker gets a different value.
                        BakedModel model = renderer.m_174264_(marker.icon, minecraft.f_91073_, null, seed++);
                        if (model != null) {
                            TextureAtlasSprite sprite = model.m_6160_();
                            if (sprite != null) {
                                poseStack.m_85836_();
                                poseStack.m_85837_(x, y, z);
                                poseStack.m_252781_(camera.m_253121_());
                                poseStack.m_85841_(MARKER_WORLD_SIZE, MARKER_WORLD_SIZE, MARKER_WORLD_SIZE);
                                Matrix4f matrix4f = poseStack.m_85850_().m_252922_();
                                float u0 = sprite.m_118409_();
                                float u1 = sprite.m_118410_();
                                float v0 = sprite.m_118411_();
                                float v1 = sprite.m_118412_();
                                // Fades with remaining life, clamped to 90–255. Life 100 gives
                                // 255, life 30 gives 150, and life 10 is raised to 90.
                                int alpha = Math.max(90, Math.min(255, marker.life * 5));
                                markerVertex(builder, matrix4f, -0.5F, -0.5F, 0.0F, u0, v1, alpha);
                                markerVertex(builder, matrix4f, 0.5F, -0.5F, 0.0F, u1, v1, alpha);
                                markerVertex(builder, matrix4f, 0.5F, 0.5F, 0.0F, u1, v0, alpha);
                                markerVertex(builder, matrix4f, -0.5F, 0.5F, 0.0F, u0, v0, alpha);
                                poseStack.m_85849_();
                            }
                        }
                    }
                }

                tesselator.m_85914_();
                RenderSystem.depthMask(true);
                RenderSystem.enableDepthTest();
                RenderSystem.enableCull();
                RenderSystem.disableBlend();
            }
        }
    }

    /**
     * Emits one corner with position, sprite UV and white tint at the given alpha.
     */
    private static void markerVertex(VertexConsumer consumer, Matrix4f matrix4f, float x, float y, float z, float u, float v, int alpha) {
        VertexConsumer vertexConsumer = consumer.m_252986_(matrix4f, x, y, z);
        vertexConsumer.m_7421_(u, v).m_6122_(255, 255, 255, alpha).m_5752_();
    }

    /**
     * Shared between the charge and flight phases. During charging, setAttached moves the pulse
     * each frame. After launch, its origin, direction and frame stay fixed while drawPulse moves
     * it by elapsed time.
     */
    private static final class Pulse {
        /**
         * Origin in world coordinates: the tip at launch time.
         */
        double ox;
        double oy;
        double oz;
        /**
         * Direction of travel. Cone tests and ring placement assume it has unit length.
         */
        double dx;
        double dy;
        double dz;
        /**
         * Horizontal unit vector perpendicular to d. It falls back to +X when d is vertical.
         */
        double rx;
        double ry;
        double rz;
        /**
         * Unit vector r × d. Together with r, it spans the ring's plane.
         */
        double ux;
        double uy;
        double uz;
        /**
         * Wall-clock launch time that drawPulse measures distance from. It is 0 while charging.
         */
        long launchNanos;
        final long chargeStartNanos;
        /**
         * True while the pulse follows the tip during charging. Only attached pulses get a charge
         * ring.
         */
        boolean attached = false;
        /**
         * Ticks since launch, incremented by onClientTick. It starts at -1, so revealTick 1 fires
         * on the pulse's second tick.
         */
        int age = -1;
        /**
         * Detections not yet revealed. onClientTick removes each one as its revealTick is reached.
         */
        final List<Detection> pending = new ArrayList<>();

        /**
         * Creates a charging pulse. Origin and direction stay zero until setAttached.
         */
        Pulse(long chargeStartNanos) {
            this.chargeStartNanos = chargeStartNanos;
            this.launchNanos = 0L;
        }

        Pulse(double ox, double oy, double oz, double dx, double dy, double dz, double rx, double ry, double rz, double ux, double uy, double uz, long launchNanos) {
            // Back-dating by CHARGE_NANOS makes a pulse created at launch look as if it had
            // completed a full 1 s charge.
            this.chargeStartNanos = launchNanos - CHARGE_NANOS;
            this.ox = ox;
            this.oy = oy;
            this.oz = oz;
            this.dx = dx;
            this.dy = dy;
            this.dz = dz;
            this.rx = rx;
            this.ry = ry;
            this.rz = rz;
            this.ux = ux;
            this.uy = uy;
            this.uz = uz;
            this.launchNanos = launchNanos;
        }

        /**
         * Recomputes the same r/u frame as emitPulseFromTip and marks the pulse attached.
         * launchNanos, age and pending are left for the caller to reset at launch.
         */
        void setAttached(double ox, double oy, double oz, double dx, double dy, double dz) {
            this.ox = ox;
            this.oy = oy;
            this.oz = oz;
            this.dx = dx;
            this.dy = dy;
            this.dz = dz;
            double rx = -dz;
            double ry = 0.0;
            double rz = dx;
            double rLen = Math.sqrt(rx * rx + rz * rz);
            if (rLen < 1.0E-4) {
                rx = 1.0;
                rz = 0.0;
                rLen = 1.0;
            }

            rx /= rLen;
            rz /= rLen;
            double ux = ry * dz - rz * dy;
            double uy = rz * dx - rx * dz;
            double uz = rx * dy - ry * dx;
            double uLen = Math.sqrt(ux * ux + uy * uy + uz * uz);
            if (uLen < 1.0E-4) {
                ux = 0.0;
                uy = 1.0;
                uz = 0.0;
                uLen = 1.0;
            }

            ux /= uLen;
            uy /= uLen;
            uz /= uLen;
            this.rx = rx;
            this.ry = ry;
            this.rz = rz;
            this.ux = ux;
            this.uy = uy;
            this.uz = uz;
            this.attached = true;
        }

        /**
         * Same frame construction, plus the launch reset: it stamps launchNanos, detaches the
         * pulse, sets age back to -1 and clears pending.
         */
        void setOriginAndDirection(double ox, double oy, double oz, double dx, double dy, double dz, long launchNanos) {
            this.ox = ox;
            this.oy = oy;
            this.oz = oz;
            this.dx = dx;
            this.dy = dy;
            this.dz = dz;
            double rx = -dz;
            double ry = 0.0;
            double rz = dx;
            double rLen = Math.sqrt(rx * rx + rz * rz);
            if (rLen < 1.0E-4) {
                rx = 1.0;
                rz = 0.0;
                rLen = 1.0;
            }

            rx /= rLen;
            rz /= rLen;
            double ux = ry * dz - rz * dy;
            double uy = rz * dx - rx * dz;
            double uz = rx * dy - ry * dx;
            double uLen = Math.sqrt(ux * ux + uy * uy + uz * uz);
            if (uLen < 1.0E-4) {
                ux = 0.0;
                uy = 1.0;
                uz = 0.0;
                uLen = 1.0;
            }

            ux /= uLen;
            uy /= uLen;
            uz /= uLen;
            this.rx = rx;
            this.ry = ry;
            this.rz = rz;
            this.ux = ux;
            this.uy = uy;
            this.uz = uz;
            this.launchNanos = launchNanos;
            this.attached = false;
            this.age = -1;
            this.pending.clear();
        }
    }

    /**
     * One block found by a pulse, waiting until the pulse's age reaches revealTick.
     */
    private static final class Detection {
        final BlockPos pos;
        final ItemStack icon;
        final int revealTick;

        Detection(BlockPos pos, ItemStack icon, int revealTick) {
            this.pos = pos;
            this.icon = icon;
            this.revealTick = revealTick;
        }
    }

    /**
     * A visible icon at a block. pos is final because it is the key in MARKERS. icon and life
     * change when the same block is detected again.
     */
    private static final class Marker {
        final BlockPos pos;
        ItemStack icon;
        int life;

        Marker(BlockPos pos, ItemStack icon, int life) {
            this.pos = pos;
            this.icon = icon;
            this.life = life;
        }
    }
}
