/*
 * Runs BoundedCallable tasks on a lazily created singleton pool of three threads. Its queue orders
 * entries by priority, then by submission sequence. Each task is wrapped in an Entry, a FutureTask
 * that puts itself in a shared running set while it executes, so cancelGroup can reach both queued
 * and running tasks of one group.
 */
package com.tormelin.common.task;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The shared background executor: a few threads taking grouped tasks by priority (higher
 * first, then in submission order).
 */
public final class TaskManager {

	private static final int THREADS = 3;

	private static TaskManager instance;

	private final Executor executor = new Executor();

	private TaskManager() {
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	public Executor getExecutor() {
		return executor;
	}

	/** Runs BoundedCallables by priority and cancels them by group. */
	public static final class Executor {

		private final AtomicLong sequence = new AtomicLong();
		/**
		 * Core and maximum size are both three, and the priority queue is unbounded, so the pool
		 * never grows past three. Idle threads exit after 30 s because core thread timeout is
		 * allowed.
		 */
		private final ThreadPoolExecutor pool = new ThreadPoolExecutor(THREADS, THREADS, 30L, TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>());
		/**
		 * Guarded by its own monitor: Entry.run adds and removes entries, and cancelGroup iterates
		 * over it.
		 */
		private final Set<Entry<?>> running = new HashSet<Entry<?>>();

		Executor() {
			pool.allowCoreThreadTimeOut(true);
		}

		public <T> Future<T> submit(BoundedCallable<T> task) {
			Entry<T> entry = new Entry<T>(task, sequence.getAndIncrement());
			pool.execute(entry);
			return entry;
		}

		/** Cancels the waiting and running tasks of the group. */
		public void cancelGroup(int groupId) {
			// Iterates over an array snapshot of the queue, so removing entries inside the loop
			// does not disturb the iteration.
			for (Runnable r : pool.getQueue().toArray(new Runnable[0])) {
				if (r instanceof Entry && ((Entry<?>) r).task.getGroupId() == groupId) {
					((Entry<?>) r).cancel(true);
					pool.remove(r);
				}
			}
			synchronized (running) {
				for (Entry<?> e : running) {
					if (e.task.getGroupId() == groupId) {
						// cancel(true) interrupts the worker thread; the task stops early only if
						// its call responds to the interrupt.
						e.cancel(true);
					}
				}
			}
		}

		private final class Entry<T> extends FutureTask<T> implements Comparable<Entry<?>> {
			final BoundedCallable<T> task;
			final long seq;

			Entry(BoundedCallable<T> task, long seq) {
				super(task);
				this.task = task;
				this.seq = seq;
			}

			@Override
			public void run() {
				synchronized (running) {
					running.add(this);
				}
				try {
					super.run();
				} finally {
					synchronized (running) {
						running.remove(this);
					}
				}
			}

			@Override
			public int compareTo(Entry<?> other) {
				if (task.getPriority() != other.task.getPriority()) {
					// Higher priority sorts first, for example 5 before 2. Equal priorities fall
					// back to seq, so earlier submissions run first.
					return task.getPriority() > other.task.getPriority() ? -1 : 1;
				}
				return seq < other.seq ? -1 : (seq == other.seq ? 0 : 1);
			}
		}
	}
}
