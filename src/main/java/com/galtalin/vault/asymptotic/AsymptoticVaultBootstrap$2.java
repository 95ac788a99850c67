/*
 * Supplies the asymptotic_vault_part block. Each get call builds a new AsymptoticVaultPartBlock
 * from the same property chain the main vault block uses.
 */
package com.galtalin.vault.asymptotic;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

class AsymptoticVaultBootstrap$2 implements Supplier<Block> { AsymptoticVaultBootstrap$2() {}
    @Override
    public Block get()
    {
        return new AsymptoticVaultPartBlock(BlockBehaviour.Properties.m_284310_()
                .m_60913_(5.0F, 1200.0F)
                .m_60918_(SoundType.f_56743_)
                .m_60955_());
    }
}
