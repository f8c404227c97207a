/*
 * Holds one value that a thread can wait for: set stores it and releases the latch, after which
 * get returns it. The timed get returns whatever is stored when the wait ends, possibly null.
 * isDone means a non-null value is stored. Deserialization rebuilds the transient latch through
 * readResolve.
 */
package mao.concurrent;

import java.io.Serializable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A {@linkplain Serializable} implementation of {@linkplain Future}.
 */
public final class ValueFuture<T> implements Serializable, Future<T> {
	private final transient CountDownLatch latch;
	private volatile T v;

	public ValueFuture() {
		latch = new CountDownLatch(1);
	}

	public ValueFuture(T value) {
		latch = new CountDownLatch(1);
		v = value;
	}

	public final void set(T value) {
		this.v = value;
		latch.countDown();
	}

	@Override
	public final boolean isCancelled() {
		return false;
	}

	@Override
	public final boolean cancel(boolean mayInterruptIfRunning) {
		return false;
	}

	@Override
	public final boolean isDone() {
		return v != null;
	}

	@Override
	public final T get() throws InterruptedException {
		latch.await();
		return v;
	}

	@Override
	public final T get(long timeout, TimeUnit unit) throws InterruptedException {
		latch.await(timeout, unit);
		return v;
	}

	private Object readResolve() {
		// The latch is transient, so deserialization builds a fresh instance that keeps any stored
		// value.
		return v != null ? new ValueFuture<T>(v) : new ValueFuture<T>();
	}
}
