/*
 * Supplies the asymptotic_vault block. Each get call builds a new AsymptoticVaultBlock from
 * properties chained through m_60913_ with 5.0 and 1200.0, then m_60918_ and m_60955_.
 */
package com.galtalin.vault.asymptotic;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

class AsymptoticVaultBootstrap$1 implements Supplier<Block> { AsymptoticVaultBootstrap$1() {}
    @Override
    public Block get()
    {
        return new AsymptoticVaultBlock(BlockBehaviour.Properties.m_284310_()
                .m_60913_(5.0F, 1200.0F)
                .m_60918_(SoundType.f_56743_)
                .m_60955_());
    }
}
