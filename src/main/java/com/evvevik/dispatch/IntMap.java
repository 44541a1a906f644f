package com.evvevik.dispatch;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton map from integer keys to integer values
 */
public final class IntMap
{
    /**
     * Singleton reference to the int map
     */
    private static IntMap INSTANCE = new IntMap();

    /**
     * The stored keys and the values they map to
     */
    private ConcurrentHashMap<Integer, Integer> values = null;

    /**
     * Creates a new instance of this object
     */
    private IntMap()
    {
        // Each key maps to one value.
        this.values = new ConcurrentHashMap<>();
    }

    /**
     * Returns the single instance of the map
     *
     * @return the map
     */
    public static IntMap getInstance()
    {
        return INSTANCE;
    }

    /**
     * Returns the mapped value
     *
     * @param key the key
     * @return the mapped reference
     */
    public int get(int key)
    {
        // A missing key gives null, and unboxing it throws NullPointerException. The key must be
        // put first.
        return this.values.get(key);
    }

    /**
     * Places an item in the map
     *
     * @param key   the key
     * @param value the value to store
     */
    public void put(int key, int value)
    {
        // Replaces any value already stored for the key.
        this.values.put(key, value);
    }
}
