package com.tormelin.common.task;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out task group ids, unique within the process.
 */
public final class TaskIdGenerator {

	private static final TaskIdGenerator instance = new TaskIdGenerator();

	private final AtomicInteger next = new AtomicInteger(1);

	private TaskIdGenerator() {
	}

	public static TaskIdGenerator getInstance() {
		return instance;
	}

	public int nextId() {
		return next.getAndIncrement();
	}
}
