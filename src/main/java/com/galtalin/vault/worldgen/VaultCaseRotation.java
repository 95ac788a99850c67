/*
 * Rotates or mirrors the direction stored in BlockStateProperties.f_61374_ and writes it back into
 * the block state. mirror turns the mirror into a rotation for the current direction and reuses
 * rotate.
 */
package com.galtalin.vault.worldgen;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class VaultCaseRotation
{
    private VaultCaseRotation() {}

    public static BlockState rotate(BlockState state, Rotation rotation)
    {
        Direction facing = state.m_61143_(BlockStateProperties.f_61374_);
        // The state must have this property; reading it from a state without it throws.
        return state.m_61124_(BlockStateProperties.f_61374_, rotation.m_55954_(facing));
    }

    public static BlockState mirror(BlockState state, Mirror mirror)
    {
        Direction facing = state.m_61143_(BlockStateProperties.f_61374_);
        // The Rotation returned for the current direction is applied through rotate, so the result
        // depends on that direction.
        return rotate(state, mirror.m_54846_(facing));
    }
}
