package util.sequence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.collections.CollectionsKt;

/** Sequence conversions */
class SequenceConversionsKt {
	/**
	 * Appends all elements to the given [destination] collection.
	 */
	public static final <T, C extends Collection<? super T>> C
		toCollection(Sequence<? extends T> sequence, C destination) {
		Intrinsics.checkNotNullParameter(sequence, "<this>");
		Intrinsics.checkNotNullParameter(destination, "destination");
		// Consumes the sequence. For a ConsumableSequence this is its one allowed pass.
		for (Iterator<? extends T> iterator = sequence.iterator(); iterator.hasNext();) {
			T item = iterator.next();
			destination.add(item);
		}
		// The same destination is returned, with items appended after any existing contents.
		return destination;
	}

	/**
	 * Returns a [List] containing all elements of the original sequence.
	 */
	public static <T> List<T> toList(Sequence<? extends T> sequence) {
		Intrinsics.checkNotNullParameter(sequence, "<this>");
		// Fills a fresh ArrayList and passes it to toReadOnlyList. This method keeps no other
		// reference to the list.
		return CollectionsKt.optimizeReadOnlyList(toMutableList(sequence));
	}

	/**
	 * Returns a [MutableList] filled with all elements of this sequence.
	 */
	public static final <T> List<T> toMutableList(Sequence<? extends T> sequence) {
		Intrinsics.checkNotNullParameter(sequence, "<this>");
		return (List<T>) toCollection(sequence, new ArrayList<T>());
	}
}
