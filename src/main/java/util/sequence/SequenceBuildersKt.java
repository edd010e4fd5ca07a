package util.sequence;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

class SequenceBuildersKt {
	/**
	 * Creates a sequence from an iterator.
	 * The returned sequence constrains the number of times iterator can be iterated to just one time.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Sequence<T> asSequence(final Iterator<? extends T> iterator) {
		// The iterator can be walked only once. The wrapper makes a second iterator() call throw
		// instead of returning the drained iterator.
		Intrinsics.checkNotNullParameter(iterator, "<this>");
		return constrainOnce(new Sequence<T>() {
			@Override
			public Iterator<T> iterator() {
				return (Iterator<T>) iterator;
			}
		});
	}

	/**
	 * Wraps this sequence in order to guard against being iterated more than once.
	 *
	 * @see ConsumableSequence
	 */
	@SuppressWarnings("unchecked")
	public static final <T> Sequence<T> constrainOnce(Sequence<? extends T> sequence) {
		Intrinsics.checkNotNullParameter(sequence, "<this>");

		// An already-consumable sequence is returned unchanged to avoid double wrapping.
		return !(sequence instanceof ConsumableSequence)
			? new ConsumableSequence<>(sequence)
			: (Sequence<T>) sequence;
	}
}
