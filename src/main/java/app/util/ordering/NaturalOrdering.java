/*
 * Singleton comparator for ascending order that uses a.compareTo(b). The raw compare casts both
 * arguments to Comparable. reversed returns the ReverseOrdering singleton, whose own reversed
 * returns this instance.
 */
package app.util.ordering;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

final class NaturalOrdering implements Comparator {
	public static final NaturalOrdering INSTANCE = new NaturalOrdering();

	public int compare(Comparable<Object> a, Comparable<Object> b) {
		// A null argument throws an exception here and never reaches compareTo.
		Intrinsics.checkNotNullParameter(a, "a");
		Intrinsics.checkNotNullParameter(b, "b");
		return a.compareTo(b);
	}

	private NaturalOrdering() {
	}

	@Override
	public int compare(Object o, Object o1) {
		return compare((Comparable) o, (Comparable) o1);
	}

	@Override
	public final Comparator<Comparable<Object>> reversed() {
		return (Comparator<Comparable<Object>>) (Comparator) ReverseOrdering.INSTANCE;
	}
}
