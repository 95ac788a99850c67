package com.galtalin.vault.registry;

import com.galtalin.vault.menu.AsymptoticVaultMenu;
import com.galtalin.vault.menu.DropPickMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Menu types of the vault's own screens. Attached to the mod bus in the ArctaniasVault
 * constructor.
 */
public final class ModMenus {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, ModCreativeTabs.MODID);

    /**
     * The client reads the hand holding the drop pick from the extra buffer.
     */
    public static final RegistryObject<MenuType<DropPickMenu>> DROP_PICK_MENU =
            MENUS.register("drop_pick", () -> IForgeMenuType.create(DropPickMenu::new));

    /**
     * The client reads the vault's BlockPos from the extra buffer.
     */
    public static final RegistryObject<MenuType<AsymptoticVaultMenu>> ASYMPTOTIC_VAULT_MENU =
            MENUS.register("asymptotic_vault", () -> IForgeMenuType.create(AsymptoticVaultMenu::new));

    private ModMenus() {}
}
