/*
 * Keeps one instance per class in a static map. Each instance is created with the class's
 * no-argument constructor the first time it is asked for and returned on every later call.
 */
package com.valrera.android.xsbusi;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one instance of each service class, made on first use.
 */
public class ServiceManager {

    private static final Map<Class<?>, Object> services = new HashMap<>();

    /**
     * Synchronized, so concurrent first calls still create only one instance; a class whose
     * no-argument constructor is missing, inaccessible or throws ends in IllegalStateException.
     */
    public static synchronized <T> T getService(Class<T> cls) {
        Object service = services.get(cls);
        if (service == null) {
            try {
                service = cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + cls.getName(), e);
            }
            services.put(cls, service);
        }
        return cls.cast(service);
    }
}
