package com.tormelin.util.queue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.tormelin.changdulib.util.Logger;

/**
 * Keeps background work from flooding: tasks are collected and run in batches on one worker
 * thread, one after another.
 */
public final class Throttle {

	private static final ExecutorService worker = Executors.newSingleThreadExecutor();

	private Throttle() {
	}

	/** Tasks collected until flush(), or until batchSize of them are waiting. */
	public static final class Batch {

		private final int batchSize;
		private final List<Runnable> pending = new ArrayList<Runnable>();

		public Batch(int batchSize) {
			this.batchSize = Math.max(1, batchSize);
		}

		/** Adds task to batch; a null batch or task is ignored. */
		public static void enqueue(Batch batch, Runnable task) {
			if (batch != null && task != null) {
				batch.add(task);
			}
		}

		public void add(Runnable task) {
			boolean full;
			synchronized (pending) {
				pending.add(task);
				full = pending.size() >= batchSize;
			}
			if (full) {
				flush();
			}
		}

		/** Hands the waiting tasks to the worker. */
		public void flush() {
			final List<Runnable> tasks;
			synchronized (pending) {
				if (pending.isEmpty()) {
					return;
				}
				tasks = new ArrayList<Runnable>(pending);
				pending.clear();
			}
			worker.execute(new Runnable() {
				public void run() {
					for (Runnable task : tasks) {
						try {
							task.run();
						} catch (Exception e) {
							Logger.error(e);
						}
					}
				}
			});
		}
	}
}
