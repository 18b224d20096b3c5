/*
 * Singleton comparator for descending order that calls b.compareTo(a), so compare(1, 2) returns a
 * positive value. reversed returns the NaturalOrdering singleton.
 */
package app.util.ordering;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

final class ReverseOrdering implements Comparator {
	public static final ReverseOrdering INSTANCE = new ReverseOrdering();

	public int compare(Comparable<Object> a, Comparable<Object> b) {
		Intrinsics.checkNotNullParameter(a, "a");
		Intrinsics.checkNotNullParameter(b, "b");
		return b.compareTo(a);
	}

	private ReverseOrdering() {
	}

	@Override
	public int compare(Object o, Object o1) {
		// Both arguments must be Comparable, or the casts throw ClassCastException.
		return compare((Comparable) o, (Comparable) o1);
	}

	@Override
	public final Comparator<Comparable<Object>> reversed() {
		return (Comparator<Comparable<Object>>) (Comparator) NaturalOrdering.INSTANCE;
	}
}
