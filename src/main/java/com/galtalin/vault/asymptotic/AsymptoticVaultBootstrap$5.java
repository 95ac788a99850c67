/*
 * Supplies the asymptotic_vault block entity type, binding AsymptoticVaultBlockEntity's
 * constructor to the ASYMPTOTIC_VAULT block, which must therefore be registered before get runs.
 */
package com.galtalin.vault.asymptotic;

import java.util.function.Supplier;

import net.minecraft.world.level.block.entity.BlockEntityType;

class AsymptoticVaultBootstrap$5 implements Supplier<BlockEntityType<AsymptoticVaultBlockEntity>> { AsymptoticVaultBootstrap$5() {}
    @Override
    public BlockEntityType<AsymptoticVaultBlockEntity> get()
    {
        return BlockEntityType.Builder.m_155273_(AsymptoticVaultBlockEntity::new, AsymptoticVaultBootstrap.ASYMPTOTIC_VAULT.get())
                .m_58966_(null);
    }
}
