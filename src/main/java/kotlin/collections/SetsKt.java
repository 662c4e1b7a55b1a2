/*
 * Collects set helpers whose static methods each forward to SetsKt__SetsKt, SetsKt___SetsKt or
 * SetsKt__SetsJVMKt and return that result.
 */
package kotlin.collections;

import java.util.Set;

public final class SetsKt extends SetsKt___SetsKt {
    public static Set emptySet() {
        return SetsKt__SetsKt.emptySet();
    }

    public static Set minus(Set set, Object obj) {
        return SetsKt___SetsKt.minus(set, obj);
    }

    public static Set mutableSetOf(Object... elements) {
        return SetsKt__SetsKt.mutableSetOf(elements);
    }

    public static Set plus(Set set, Object obj) {
        return SetsKt___SetsKt.plus(set, obj);
    }

    public static Set plus(Set set, Iterable elements) {
        return SetsKt___SetsKt.plus(set, elements);
    }

    /**
     * Java picks this single-argument overload over the varargs one when exactly one argument is
     * passed, which sends the call to SetsKt__SetsJVMKt.
     */
    public static Set setOf(Object element) {
        return SetsKt__SetsJVMKt.setOf(element);
    }

    public static Set setOf(Object... elements) {
        return SetsKt__SetsKt.setOf(elements);
    }
}
