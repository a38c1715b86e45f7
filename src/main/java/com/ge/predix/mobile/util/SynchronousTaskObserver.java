/*
 * Blocks a caller until an asynchronous task reports back through taskComplete, then exposes its
 * outcome.
 */
package com.ge.predix.mobile.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A synchronous task observer. This will make an asynchronous call appear like
 * a synchronous call from the caller's perspective.
 * 
 */
public final class SynchronousTaskObserver<T> implements TaskObserver<T> {

	/**
	 * A count of one means only the first taskComplete releases waiters; later calls just
	 * overwrite the fields.
	 */
	private final CountDownLatch latch = new CountDownLatch(1);
	private boolean success;
	private T result;
	private String errorMessage;

    @Override
	public void taskComplete(boolean success, T result, String errorMessage) {
		this.result = result;
		this.success = success;
		this.errorMessage = errorMessage;
		// The fields are set before the count down, so a released waiter sees them.
		latch.countDown();
	}

	public void waitForResult(long timeout, TimeUnit unit) throws InterruptedException {
		if (timeout == -1l) {
			latch.await();
		} else {
			// A timeout returns silently, leaving result null and isFailure true.
			latch.await(timeout, unit);
		}
	}

	public void waitForResult() {
		try {
			waitForResult(-1l, TimeUnit.DAYS);
		} catch (InterruptedException e) {
			// An interrupt is recorded as a failure carrying the exception message.
			taskComplete(false, null, e.getMessage());
		}
	}

	public final boolean isFailure() {
		return ! this.success;
	}

	public final T getResult() {
		return this.result;
	}
	
	public final String getErrorMessage() {
		return this.errorMessage;
	}
}
