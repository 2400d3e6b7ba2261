// Stand-in (stubs/) for Bukkit's PersistentDataType: the value types the plug-in stores.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {

    PersistentDataType<Integer, Integer> INTEGER = () -> Integer.class;
    PersistentDataType<Long, Long> LONG = () -> Long.class;
    PersistentDataType<String, String> STRING = () -> String.class;

    Class<C> getComplexType();
}
