/*
 * Static wrappers over Kotlin's comparison helpers. The classes Ordering extends add no members.
 */
package app.util.ordering;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Static entry points that delegate to kotlin.comparisons.
 */
public final class Ordering extends OrderingRoot {
	public static <T extends Comparable<?>> int compare(T a, T b) {
		// compareValues orders null before any non-null value, so compare(null, x) is negative.
		return ComparisonsKt.compareValues(a, b);
	}

	public static <T extends Comparable<? super T>> Comparator<T> naturalOrder() {
		return ComparisonsKt.naturalOrder();
	}
}
