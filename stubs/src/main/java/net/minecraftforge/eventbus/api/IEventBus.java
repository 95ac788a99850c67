// Stand-in for the host class net.minecraftforge.eventbus.api.IEventBus: a plain replacement, not the original.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** A bus of listeners; see net.minecraftforge.eventbus.EventBus for the behaviour. */
public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, any other object its instance ones. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer);

    /** Runs every listener of the event's type (and of its supertypes); true when it ended cancelled. */
    boolean post(Event event);
}
