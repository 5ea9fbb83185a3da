/*
 * Hands one value between threads: get blocks until set runs, and after that every get returns at
 * once.
 */
package com.ixtetor;

/**
 * 等待另一线程给出的结果
 */
public class FutureResult<T> {
	private T mValue;
	private boolean mDone = false;

	public synchronized T get() throws InterruptedException {
		while (!mDone) {
			wait();
		}
		return mValue;
	}

	public synchronized void set(T value) {
		mValue = value;
		mDone = true;
		notifyAll();
	}
}
