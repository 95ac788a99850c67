/*
 * Checks the wad-of-cash death drop on the running host. Each case sets the two config values,
 * spawns a fresh mob on its own spot, applies a 1000-point hit, then counts and removes the wad
 * item entities within two blocks. The static x counter moves each new mob ten blocks east, so
 * drops left by earlier deaths are not counted again. The @AfterEach hook puts both values back to
 * enabled with a 0.07 chance, so one case's settings never leak into the next.
 */
package com.galtalin.vault.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;
import com.galtalin.vault.config.ArctaniasVaultConfig;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WadOfCashDropTest {
    /**
     * Shared by both tests and never reset, so the strip only grows eastward during a run; the 43
     * mob deaths in this class end at x = -6570.
     */
    private static int x = -7000; // a strip of the overworld no other test uses

    private static long wadsDroppedAtDeath(LivingEntity entity) {
        ServerLevel level = Host.overworld();
        // The entity has to die inside this call, so that its drops already exist when the search
        // below runs.
        entity.m_6469_(entity.m_269291_().m_269093_(), 1000.0F);
        Item wad = ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "wad_of_cash"));
        AABB around = new AABB(entity.m_20185_() - 2, entity.m_20186_() - 2, entity.m_20189_() - 2,
                entity.m_20185_() + 2, entity.m_20186_() + 2, entity.m_20189_() + 2);
        // A box four blocks wide, centred on the entity, is searched; only item entities whose
        // stack is the wad item are kept.
        var wads = level.m_6249_(null, around, e -> e instanceof ItemEntity item && item.m_32055_().m_150930_(wad));
        // Removing the wads that were found keeps them out of any later search whose box overlaps
        // this one.
        wads.forEach(e -> e.m_146870_());
        return wads.size();
    }

    private static long mobDeath() {
        // The counter advances before the spawn, so the first mob stands at x = -6990, plus 0.5 to
        // centre it in the block.
        x += 10;
        return wadsDroppedAtDeath(Host.mob(x + 0.5, 64, -7000.5, 4));
    }

    @AfterEach
    void restoreConfig() {
        // Runs after every test, because each test changes static config values that outlive the
        // test.
        ArctaniasVaultConfig.WAD_OF_CASH_DROPS_ENABLED.set(true);
        ArctaniasVaultConfig.WAD_OF_CASH_DROP_CHANCE.set(0.07D);
    }

    /** The listed loot modifier adds one wad of cash to a mob's death loot when the switch is on and the chance passes. */
    @Test
    void mobDeathDropsOneWadOfCash() {
        // Makes sure the host server is up before the config and the registries are used.
        Host.server();
        ArctaniasVaultConfig.WAD_OF_CASH_DROP_CHANCE.set(1.0D);
        assertEquals(1, mobDeath());
    }

    /** The switch, a zero chance and a non-mob death drop nothing; a middling chance drops on some deaths only. */
    @Test
    void switchChanceAndNonMobsGateTheDrop() {
        Host.server();
        ArctaniasVaultConfig.WAD_OF_CASH_DROP_CHANCE.set(1.0D);
        // The stand is placed at x = -7500.5, away from the mob strip, so its search cannot pick
        // up mob drops; because the chance is 1, its zero count shows that non-mobs are excluded.
        ArmorStand stand = new ArmorStand(Host.overworld(), -7500.5, 64, -7000.5);
        Host.overworld().m_7967_(stand);
        assertEquals(0, wadsDroppedAtDeath(stand));
        ArctaniasVaultConfig.WAD_OF_CASH_DROPS_ENABLED.set(false);
        assertEquals(0, mobDeath());
        ArctaniasVaultConfig.WAD_OF_CASH_DROPS_ENABLED.set(true);
        ArctaniasVaultConfig.WAD_OF_CASH_DROP_CHANCE.set(0.0D);
        assertEquals(0, mobDeath());
        ArctaniasVaultConfig.WAD_OF_CASH_DROP_CHANCE.set(0.5D);
        long drops = 0;
        // With a 0.5 chance over 40 deaths, all or none dropping each has a probability of 2^-40,
        // so the bounds fail only by extreme chance.
        for (int i = 0; i < 40; i++) {
            drops += mobDeath();
        }
        assertTrue(drops > 0 && drops < 40, drops + " of 40");
    }
}
