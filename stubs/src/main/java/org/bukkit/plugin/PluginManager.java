package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Stand-in for Bukkit's PluginManager: the loaded plug-ins and their event handlers.
 */
public final class PluginManager {

    private record Handler(Listener listener, Method method, EventPriority priority) {
    }

    private final List<Plugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    /** Adds a loaded plug-in. */
    public void addPlugin(Plugin plugin) { plugins.add(plugin); }

    /** The loaded plug-ins in load order. */
    public List<Plugin> getPlugins() { return plugins; }

    public Plugin getPlugin(String name) {
        return plugins.stream().filter(p -> p.getDescription().getName().equals(name)).findFirst().orElse(null);
    }

    /** Registers the listener's {@link EventHandler} methods, kept in priority order. */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1) handlers.add(new Handler(listener, method, handler.priority()));
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /** Hands the event to every handler that takes its type. */
    public void callEvent(Object event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                // A failing handler throws here and stops the handlers after it, unlike Bukkit,
                // which logs the error and goes on.
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
            }
        }
    }
}
