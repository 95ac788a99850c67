// Stand-in for the host class net.minecraft.world.level.block.Block: a plain replacement, not the original.
package net.minecraft.world.level.block;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A block type. Its states come from the properties declared in createBlockStateDefinition
 * (m_7926_); the default state is the first combination until registerDefaultState sets another.
 */
public class Block extends BlockBehaviour implements ItemLike {
    // stateDefinition
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;
    private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.f_49792_ = builder.create(BlockState::new);
        m_49959_(f_49792_.m_61090_());
    }

    // createBlockStateDefinition: subclasses add their properties here
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    // registerDefaultState
    protected final void m_49959_(BlockState state) {
        this.defaultState = state;
    }

    // defaultBlockState
    public final BlockState m_49966_() {
        return defaultState;
    }

    // box: a shape given in sixteenths of a block
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(x1 / 16.0D, y1 / 16.0D, z1 / 16.0D, x2 / 16.0D, y2 / 16.0D, z2 / 16.0D);
    }

    // getStateForPlacement
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_();
    }

    // setPlacedBy: after a player or mob placed the block
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    // playerWillDestroy: before a player's break removes the block
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
    }

    // popResource: drops a stack as an item entity near the centre of the position
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        if (level.f_46443_ || stack.m_41619_()) {
            return;
        }
        ThreadLocalRandom random = ThreadLocalRandom.current();
        double x = pos.m_123341_() + 0.5D + random.nextDouble(-0.25D, 0.25D);
        double y = pos.m_123342_() + 0.5D + random.nextDouble(-0.25D, 0.25D) - 0.125D;
        double z = pos.m_123343_() + 0.5D + random.nextDouble(-0.25D, 0.25D);
        ItemEntity entity = new ItemEntity(level, x, y, z, stack);
        entity.setPickUpDelay(10);
        level.m_7967_(entity);
    }

    // asItem: the registered BlockItem that places this block, or air
    @Override
    public Item m_5456_() {
        if (item == null) {
            for (Item candidate : ForgeRegistries.ITEMS.getValues()) {
                if (candidate instanceof BlockItem blockItem && blockItem.m_40614_() == this) {
                    item = candidate;
                    break;
                }
            }
        }
        return item != null ? item : Items.f_41852_;
    }

    public boolean isAir() {
        return properties.isAir();
    }

    /** The fluid in a state of this block: none, except for liquid blocks. */
    public FluidState getFluidState(BlockState state) {
        return FluidState.EMPTY;
    }

    /** The block's id: its registry name (null while it is not registered). */
    public ResourceLocation getRegistryName() {
        try {
            return BuiltInRegistries.f_256975_.m_7981_(this);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // getDescriptionId: "block.<namespace>.<path>"
    public String m_7705_() {
        ResourceLocation id = getRegistryName();
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    /** Whether the block is in a block tag, as the data files data/<ns>/tags/blocks/<path>.json list it. */
    public boolean isInTag(TagKey<Block> tag) {
        ResourceLocation id = getRegistryName();
        return id != null && TagFiles.members(tag.location()).contains(id);
    }

    @Override
    public String toString() {
        ResourceLocation id = getRegistryName();
        return "Block{" + (id != null ? id.toString() : getClass().getSimpleName()) + "}";
    }

    /** Reads block tags from the classpath, following "#tag" references; cached per tag. */
    private static final class TagFiles {
        private static final Map<ResourceLocation, Set<ResourceLocation>> CACHE = new HashMap<>();

        static synchronized Set<ResourceLocation> members(ResourceLocation tag) {
            Set<ResourceLocation> cached = CACHE.get(tag);
            if (cached != null) {
                return cached;
            }
            CACHE.put(tag, Collections.emptySet());
            Set<ResourceLocation> members = new LinkedHashSet<>();
            String path = "data/" + tag.m_135827_() + "/tags/blocks/" + tag.m_135815_() + ".json";
            try {
                Enumeration<URL> files = Block.class.getClassLoader().getResources(path);
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        if (json.has("replace") && json.get("replace").getAsBoolean()) {
                            members.clear();
                        }
                        for (JsonElement value : json.getAsJsonArray("values")) {
                            String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                            if (entry.startsWith("#")) {
                                members.addAll(members(new ResourceLocation(entry.substring(1))));
                            } else {
                                members.add(new ResourceLocation(entry));
                            }
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("Could not read block tag " + tag, e);
            }
            Set<ResourceLocation> result = Collections.unmodifiableSet(members);
            CACHE.put(tag, result);
            return result;
        }
    }
}
