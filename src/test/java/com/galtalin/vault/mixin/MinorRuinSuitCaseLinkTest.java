/*
 * Runs the armor-stand linking handler by reflection. It places two suit cases near a stand, calls
 * the handler once without the ruin marker and once with it, and then reads the linked case's
 * position, facing and variant back from the stand's persistent data. The handler is looked up by
 * name and invoked with a null receiver, so it must be static; it gets a fresh join event for the
 * stand and a non-cancellable callback.
 */
package com.galtalin.vault.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.galtalin.testkit.Host;
import com.galtalin.vault.mixin.worldgen.MinorRuinSuitCaseRewardMixin;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * MinorRuinSuitCaseRewardMixin's handler, which would run at the head of ArctanianSuitCaseEvents.onEntityJoinLevel:
 * no mixin environment runs here, so the test makes that call itself, with the join event the host posts.
 */
class MinorRuinSuitCaseLinkTest {
    private static void join(ArmorStand stand) throws Exception {
        Method handler = MinorRuinSuitCaseRewardMixin.class.getDeclaredMethod("galtalin$linkMinorRuinArmorStand",
                EntityJoinLevelEvent.class, CallbackInfo.class);
        handler.setAccessible(true);
        // The CallbackInfo is named after the host method and created as non-cancellable.
        handler.invoke(null, new EntityJoinLevelEvent(stand, stand.m_9236_()), new CallbackInfo("onEntityJoinLevel", false));
    }

    private static void put(ServerLevel level, BlockPos pos, String block) {
        level.m_7731_(pos, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("arctanias_vault", block)).m_49966_(), 3);
    }

    @Test
    void ruinStandIsLinkedToTheNearestTwoBlockCase() throws Exception {
        ServerLevel level = Host.overworld();
        ArmorStand stand = new ArmorStand(EntityType.ARMOR_STAND, level);
        // The stand is centred on block (500, 64, 500).
        stand.m_6034_(500.5D, 64.0D, 500.5D);
        // a red case two blocks west (side block to its +X) and a plain case further off (side block to its -Z)
        put(level, new BlockPos(498, 64, 500), "arctanian_suit_case_red");
        put(level, new BlockPos(499, 64, 500), "arctanian_suit_case_red_side");
        // Measured from block centres, the red case is 2 blocks away on one axis, while the plain
        // case is about 2.8 blocks away horizontally and one block higher, so the red case is the
        // nearer one.
        put(level, new BlockPos(502, 65, 502), "arctanian_suit_case");
        put(level, new BlockPos(502, 65, 501), "arctanian_suit_case_side");

        join(stand);
        // Without the marker, the handler writes no link keys at all.
        assertFalse(stand.getPersistentData().m_128441_("galtalinSuitCaseX"));

        // Gives the stand the marker string; with it, the handler on the second join links the
        // stand.
        stand.m_20049_("galtalin_minor_ruin_armor");
        join(stand);
        CompoundTag data = stand.getPersistentData();
        // The stored link must be the red case's main block, not its side block and not the plain
        // case.
        assertEquals(new BlockPos(498, 64, 500), new BlockPos(data.m_128451_("galtalinSuitCaseX"), data.m_128451_("galtalinSuitCaseY"),
                data.m_128451_("galtalinSuitCaseZ")));
        // The red case, whose side block sits to its +X, is expected to be recorded as facing
        // south, together with the "_red" variant suffix.
        assertEquals("south", data.m_128461_("galtalinSuitCaseFacing"));
        assertEquals("_red", data.m_128461_("galtalinSuitCaseVariantSuffix"));
    }
}
