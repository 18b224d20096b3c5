package app.util.ordering;

import java.util.Comparator;

/**
 * Static entry points that delegate to OrderingCore.
 */
public final class Ordering extends OrderingRoot {
	public static <T extends Comparable<?>> int compare(T a, T b) {
		return OrderingCore.compare(a, b);
	}

	public static <T extends Comparable<? super T>> Comparator<T> naturalOrder() {
		return OrderingCore.naturalOrder();
	}
}
