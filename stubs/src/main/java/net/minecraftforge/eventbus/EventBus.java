// Stand-in for the host class net.minecraftforge.eventbus.EventBus: a plain replacement, not the original.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The bus: listeners are kept in priority order (registration order within a priority). A posted
 * event reaches every listener whose event type is the event's class or a supertype of it. Once an
 * event is cancelled, only listeners that asked for cancelled events still run.
 */
public class EventBus implements IEventBus {
    /** One listener: its event type, order, and the call. */
    public record Listener(Class<?> eventType, EventPriority priority, boolean receiveCanceled,
                           Consumer<Event> call, String description) {
    }

    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<>());

    public EventBus(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    /** The listeners in the order a post runs them. */
    public List<Listener> listeners() {
        return Collections.unmodifiableList(new ArrayList<>(listeners));
    }

    @Override
    public void register(Object target) {
        synchronized (registered) {
            if (!registered.add(target)) {
                return; // a second registration of the same class or object is ignored
            }
        }
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        int found = 0;
        // Only methods declared on the class itself are scanned, whatever their access, so an
        // @SubscribeEvent method inherited from a superclass is not registered here; Forge's bus
        // looks at public methods, inherited ones included.
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null || Modifier.isStatic(method.getModifiers()) != isClass) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent annotation, but requires "
                        + params.length + " arguments; event handler methods must take exactly one Event argument");
            }
            method.setAccessible(true);
            Object instance = isClass ? null : target;
            add(new Listener(params[0], annotation.priority(), annotation.receiveCanceled(),
                    event -> invoke(method, instance, event), type.getName() + "." + method.getName()));
            found++;
        }
        if (found == 0) {
            System.err.println("[EventBus " + name + "] " + type.getName() + " has no "
                    + (isClass ? "static" : "instance") + " @SubscribeEvent methods; nothing registered");
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == null || type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type)) {
            throw new IllegalStateException("Failed to resolve the event type of listener " + consumer
                    + "; pass the event class explicitly");
        }
        @SuppressWarnings("unchecked")
        Class<T> eventType = (Class<T>) type;
        addListener(priority, receiveCancelled, eventType, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType,
                                              Consumer<T> consumer) {
        @SuppressWarnings("unchecked")
        Consumer<Event> call = event -> consumer.accept((T) event);
        add(new Listener(eventType, priority, receiveCancelled, call, describe(consumer)));
    }

    @Override
    public boolean post(Event event) {
        return post(event, null);
    }

    /**
     * Loader side: like {@link #post(Event)}, but a listener that throws is handed to onError and
     * the remaining listeners still run (when onError is null the throw propagates, as in post).
     */
    public boolean post(Event event, BiConsumer<Listener, Throwable> onError) {
        for (Listener listener : listeners) {
            if (!listener.eventType().isInstance(event)) {
                continue;
            }
            if (event.isCanceled() && !listener.receiveCanceled()) {
                continue;
            }
            // With onError set, a throwing listener is reported and the post moves on to the next
            // listener. Forge's bus has no such overload: it always hands the throw to its
            // exception handler and then rethrows it, which ends the post.
            if (onError == null) {
                listener.call().accept(event);
                continue;
            }
            try {
                listener.call().accept(event);
            } catch (Throwable t) {
                onError.accept(listener, t);
            }
        }
        return event.isCanceled();
    }

    private synchronized void add(Listener listener) {
        int index = listeners.size();
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i).priority().ordinal() > listener.priority().ordinal()) {
                index = i;
                break;
            }
        }
        listeners.add(index, listener);
    }

    private static void invoke(Method method, Object instance, Event event) {
        try {
            method.invoke(instance, event);
        } catch (InvocationTargetException e) {
            throw sneaky(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneaky(Throwable t) throws E {
        throw (E) t;
    }

    private static String describe(Object consumer) {
        String text = consumer.getClass().getName();
        int lambda = text.indexOf("$$Lambda");
        return lambda > 0 ? text.substring(0, lambda) + " (lambda)" : consumer.toString();
    }
}
