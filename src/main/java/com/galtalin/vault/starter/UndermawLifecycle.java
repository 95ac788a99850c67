/*
 * Judges whether a player has passed through a passage given as an ordered list of block
 * positions. It averages the centres of the first and last few positions into an entrance point
 * and an exit point. The player is through when nearer the exit than the entrance.
 */
package com.galtalin.vault.starter;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public final class UndermawLifecycle {
    private UndermawLifecycle() { }
    public static boolean fullyThrough(Player player, List<BlockPos> positions) {
        // With at least 8 positions, size/2 is at least 4, so count is always 4: e.g. 10 positions
        // average indices 0-3 for the entrance and 6-9 for the exit.
        if (player == null || positions == null || positions.size() < 8) return false;
        int count = Math.min(4, positions.size() / 2);
        double entranceX = 0.0D; double entranceY = 0.0D; double entranceZ = 0.0D;
        double exitX = 0.0D; double exitY = 0.0D; double exitZ = 0.0D;
        for (int i = 0; i < count; i++) {
            BlockPos entrance = positions.get(i);
            BlockPos exit = positions.get(positions.size() - count + i);
            entranceX += entrance.m_123341_() + 0.5D;
            entranceY += entrance.m_123342_() + 0.5D;
            entranceZ += entrance.m_123343_() + 0.5D;
            exitX += exit.m_123341_() + 0.5D;
            exitY += exit.m_123342_() + 0.5D;
            exitZ += exit.m_123343_() + 0.5D;
        }
        entranceX /= count; entranceY /= count; entranceZ /= count;
        exitX /= count; exitY /= count; exitZ /= count;
        double px = player.m_20185_();
        // The player's y is raised by half of m_20192_ before measuring.
        double py = player.m_20186_() + player.m_20192_() * 0.5D;
        double pz = player.m_20189_();
        // Squared distances give the same ordering as true distances without a square root.
        double entranceDistance = square(px - entranceX) + square(py - entranceY) + square(pz - entranceZ);
        double exitDistance = square(px - exitX) + square(py - exitY) + square(pz - exitZ);
        // A tie counts as not through.
        return exitDistance < entranceDistance;
    }
    private static double square(double value) { return value * value; }
}
