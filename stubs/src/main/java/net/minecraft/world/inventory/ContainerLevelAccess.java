// Stand-in for the host class net.minecraft.world.inventory.ContainerLevelAccess: a plain replacement, not the original.
package net.minecraft.world.inventory;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Gives a menu access to the level and position of the block it was opened at (if any). */
public interface ContainerLevelAccess {
    // NULL: no block behind the menu
    ContainerLevelAccess f_39287_ = new ContainerLevelAccess() {
        @Override
        public <T> Optional<T> m_6721_(BiFunction<Level, BlockPos, T> function) {
            return Optional.empty();
        }
    };

    // create
    static ContainerLevelAccess m_39289_(Level level, BlockPos pos) {
        return new ContainerLevelAccess() {
            @Override
            public <T> Optional<T> m_6721_(BiFunction<Level, BlockPos, T> function) {
                return Optional.ofNullable(function.apply(level, pos));
            }
        };
    }

    // evaluate
    <T> Optional<T> m_6721_(BiFunction<Level, BlockPos, T> function);

    // evaluate with a default
    default <T> T m_39299_(BiFunction<Level, BlockPos, T> function, T defaultValue) {
        return m_6721_(function).orElse(defaultValue);
    }

    // execute
    default void m_39292_(BiConsumer<Level, BlockPos> consumer) {
        m_6721_((level, pos) -> {
            consumer.accept(level, pos);
            return Optional.empty();
        });
    }
}
