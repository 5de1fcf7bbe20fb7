// Stand-in for the attendance base services class kd.wtc.wtbs.common.util.Tuple.
package kd.wtc.wtbs.common.util;

/** A key and a value. */
public class Tuple<K, V> {
    private final K key;
    private final V value;

    public Tuple(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "(" + key + ", " + value + ")";
    }
}
