package app.startup;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import androidx.startup.Initializer;
import androidx.startup.StartupException;
import androidx.tracing.Trace;

/**
 * Creates <code>Initializer</code> components together with
 * their dependencies and caches the created results.
 */
public final class AppInitializer {
    /**
     * The object used to control access to the shared instance
     * and to component initialization.
     */
    public static final Object LOCK = new Object();

    /**
     * volatile so that a thread taking the unlocked read in getInstance sees a fully constructed
     * instance.
     */
    public static volatile AppInitializer instance;

    public final Context context;

    public final HashSet<Class<?>> initializing;

    /**
     * Results keyed by Initializer class and guarded by LOCK. An entry is added only after create
     * returns, so a failed component is never cached.
     */
    public final HashMap<Class<?>, Object> components;

    /**
     * Initializes a new <code>AppInitializer</code>
     * using the application context of the specified
     * <code>Context</code>.
     *
     * @param context the <code>Context</code> used
     *                to initialize an instance
     */
    public AppInitializer(Context context) {
        // Keeps the application context, so the shared instance does not hold an Activity alive.
        this.context = context.getApplicationContext();
        this.initializing = new HashSet<>();
        this.components = new HashMap<>();
    }

    /**
     * Returns the shared <code>AppInitializer</code>, creating
     * it on first use.
     * <p> Double-checked locking on <code>LOCK</code> makes sure
     * that only one instance is created.
     *
     * @param context the <code>Context</code> used to create
     *                the instance if none exists yet
     *
     * @return the shared <code>AppInitializer</code>
     */
    public static AppInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    // Once an instance exists, the context argument of later calls is ignored.
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    /**
     * Creates the specified <code>Initializer</code> component,
     * after recursively creating its dependencies, or returns the
     * cached result if it was created before.
     *
     * @param component the <code>Class</code> of the
     *                  <code>Initializer</code> component
     *                  to be initialized
     * @param set a <code>Set</code> of <code>Initializer</code>
     *            components still being initialized, used to
     *            detect cycles
     * @param <T> the type of the created result
     *
     * @return the result created by <code>component</code>
     */
    @SuppressWarnings("unchecked")
    public <T> T doInitialize(Class<? extends Initializer<?>> component, Set<Class<?>> set) {
        // Java monitors are reentrant, so the recursive calls for dependencies enter LOCK again on
        // the same thread without blocking.
        synchronized (LOCK) {
            T item;
            boolean trace = Trace.isEnabled();
            try {
                if (trace) Trace.beginSection(component.getSimpleName());
                // set holds the components on the current creation path. Meeting one again means a
                // cycle: for A needs B needs A, A is still in set when B asks for it.
                if (set.contains(component)) {
                    String message = String.format(
                            "Cannot initialize %s. Cycle detected.",
                            component.getName());
                    throw new IllegalStateException(message);
                } else if (!components.containsKey(component)) {
                    set.add(component);
                    try {
                        // Requires a no-argument constructor. Any failure, including a cycle found
                        // in a nested call, is caught below and rethrown wrapped in
                        // StartupException.
                        Initializer<?> initializer = (Initializer<?>) component.
                                getDeclaredConstructor().newInstance();
                        List<Class<? extends Initializer<?>>> dependencies = initializer.dependencies();
                        if (!dependencies.isEmpty()) {
                            for (Class<? extends Initializer<?>> dep : dependencies) {
                                if (!components.containsKey(dep)) {
                                    doInitialize(dep, set);
                                }
                            }
                        }
                        item = (T) initializer.create(context);
                        // The component leaves the path only after create succeeds, and is then
                        // cached so later calls return the same object.
                        set.remove(component);
                        components.put(component, item);
                    } catch (Throwable ref) {
                        throw new StartupException(ref);
                    }
                } else {
                    item = (T) components.get(component);
                }
            } finally {
                Trace.endSection();
            }
            return item;
        }
    }
}
