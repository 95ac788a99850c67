package com.galtalin.vault.item;
import com.galtalin.testkit.Host;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
class DbgZzTest {
    @Test void dbg() {
        Host.server();
        System.out.println("ITEMS " + ForgeRegistries.ITEMS.getKeys());
        System.out.println("ORE " + ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "arctanium_ore")));
        System.out.println("PICK " + ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "asymptotic_pocket_pickaxe")));
        System.out.println("GLM " + net.minecraftforge.common.loot.LootModifierManager.getModifiers());
    }
}
