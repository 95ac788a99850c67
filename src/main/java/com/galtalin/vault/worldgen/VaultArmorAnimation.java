/*
 * Passes an armor stand's first tick to ArctanianSuitCaseEvents as if the stand had just joined
 * its level. This happens only where m_5776_ is false and only for stands carrying both the
 * galtalin_minor_ruin_armor and galtalin_suit_case tags. The return value tells the caller whether
 * the call was made.
 */
package com.galtalin.vault.worldgen;

import com.galtalin.vault.block.ArctanianSuitCaseEvents;

import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public final class VaultArmorAnimation
{
    private VaultArmorAnimation() {}

    public static boolean onFirstTick(ArmorStand stand)
    {
        if (stand.m_9236_().m_5776_()
                || !stand.m_19880_().contains("galtalin_minor_ruin_armor")
                || !stand.m_19880_().contains("galtalin_suit_case")) return false;

        // The new event goes straight to this one handler rather than onto an event bus, so no
        // other listener sees it.
        ArctanianSuitCaseEvents.onEntityJoinLevel(new EntityJoinLevelEvent(stand, stand.m_9236_()));
        return true;
    }
}
