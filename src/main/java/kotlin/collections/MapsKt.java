/*
 * Gathers map helpers in one class. Each static method passes its arguments straight to a sibling
 * class and returns that result unchanged.
 */
package kotlin.collections;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.sequences.Sequence;

/**
 * Because it extends MapsKt___MapsKt, that class's public static members can also be reached
 * through MapsKt.
 */
public final class MapsKt extends MapsKt___MapsKt {
    public static Map emptyMap() {
        return MapsKt__MapsKt.emptyMap();
    }

    public static HashMap hashMapOf(Pair... pairs) {
        return MapsKt__MapsKt.hashMapOf(pairs);
    }

    /**
     * Forwards the capacity calculation for a map that is expected to hold i entries.
     */
    public static int mapCapacity(int i) {
        return MapsKt__MapsJVMKt.mapCapacity(i);
    }

    public static Map mapOf(Pair... pairs) {
        return MapsKt__MapsKt.mapOf(pairs);
    }

    public static Map mutableMapOf(Pair... pairs) {
        return MapsKt__MapsKt.mutableMapOf(pairs);
    }

    public static Map toMap(Iterable iterable) {
        return MapsKt__MapsKt.toMap(iterable);
    }

    public static Map toMap(Map map) {
        return MapsKt__MapsKt.toMap(map);
    }

    public static Map toMutableMap(Map map) {
        return MapsKt__MapsKt.toMutableMap(map);
    }

    public static Object getValue(Map map, Object obj) {
        return MapsKt__MapsKt.getValue(map, obj);
    }

    /**
     * toList and asSequence use MapsKt___MapsKt, while the others use MapsKt__MapsKt or
     * MapsKt__MapsJVMKt.
     */
    public static List toList(Map map) {
        return MapsKt___MapsKt.toList(map);
    }

    public static Sequence asSequence(Map map) {
        return MapsKt___MapsKt.asSequence(map);
    }
}
