// Stand-in for Paper's PersistentDataType and PersistentDataContainer: typed values kept on items and entities.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class PersistentDataType<P, C> {
    public static final PersistentDataType<String, String> STRING = new PersistentDataType<>(String.class);

    private final Class<C> type;

    private PersistentDataType(Class<C> type) { this.type = type; }

    public static final class Container {
        private final Map<NamespacedKey, Object> values = new HashMap<>();

        /**
         * A null value is stored; Paper rejects it.
         */
        public <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value) { values.put(key, value); }

        public <T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type) { return type.type.cast(values.get(key)); }

        public boolean has(NamespacedKey key) { return values.containsKey(key); }
    }
}
