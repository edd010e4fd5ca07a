/*
 * Kotlin Sequence wrapper that allows one iteration only: the first iterator call takes the
 * wrapped sequence, and every later call throws.
 */
package util.sequence;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

/**
 * A sequence which can be iterated only once.
 *
 * @see SequenceBuildersKt#constrainOnce
 */
public final class ConsumableSequence<T> implements Sequence<T> {
	private final AtomicReference<Sequence<T>> sequenceRef;

	@SuppressWarnings("unchecked")
	public ConsumableSequence(Sequence<? extends T> sequence) {
		Intrinsics.checkNotNullParameter(sequence, "sequence");
		this.sequenceRef = new AtomicReference<>((Sequence<T>) sequence);
	}

	@Override
	public Iterator<T> iterator() {
		// getAndSet claims the sequence and clears it in one atomic step, so if two threads call
		// at once, only one gets it and the other sees null.
		Sequence<T> sequence = this.sequenceRef.getAndSet(null);

		if (sequence == null) {
			throw new IllegalStateException("This sequence can be consumed only once.");
		}

		return sequence.iterator();
	}
}
