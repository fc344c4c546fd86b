/*
 * Generic recycling pool: acquire moves an object from the free set to the busy set, creating one
 * through create when none is free, and release moves it back.
 */
package com.melreren.charts.pools;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractObjectPool<T> {

    private Set<T> free, busy;

    /**
     * Capacities only size the hash sets; the pool still grows without limit.
     */
    AbstractObjectPool(int initialFreeCapacity, int initialBusyCapacity) {
        free = new HashSet<>(initialFreeCapacity);
        busy = new HashSet<>(initialBusyCapacity);
    }

    public synchronized T acquire() {
        if (free.isEmpty()) {
            free.add(create());
        }
        T object = free.iterator().next();
        free.remove(object);
        busy.add(object);
        return object;
    }

    public synchronized void release(final T object) {
        busy.remove(object);
        free.add(object);
    }

    protected abstract T create();
}
