package unnamed;

import kotlin.jvm.internal.Intrinsics;

/** Null checks of the views, handed on to kotlin-stdlib. */
public final class NullChecks {
    private NullChecks() {
    }

    /** A null value throws, naming the expression that gave it. */
    public static void checkValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    /** A null argument throws, naming the parameter. */
    public static void checkParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
