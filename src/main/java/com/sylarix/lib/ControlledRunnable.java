package com.sylarix.lib;

import java.util.concurrent.CountDownLatch;

/**
 * A Runnable whose caller can wait until it has run.
 */
public abstract class ControlledRunnable implements Runnable {

	private final CountDownLatch mFinished = new CountDownLatch(1);

	protected abstract void controlledRun();

	@Override
	public void run() {
		try {
			controlledRun();
		} finally {
			mFinished.countDown();
		}
	}

	/**
	 * Blocks until run() has finished. An interrupt ends the wait early and stays set on the thread.
	 */
	public void waitFinish() {
		try {
			mFinished.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
