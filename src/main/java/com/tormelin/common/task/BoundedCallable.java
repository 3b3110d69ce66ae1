package com.tormelin.common.task;

import java.util.concurrent.Callable;

/**
 * A task of a group, with a priority. Tasks of higher priority run first; a group can be
 * cancelled at once (see TaskManager.Executor.cancelGroup).
 */
public abstract class BoundedCallable<T> implements Callable<T> {

	private final int groupId;
	private final int priority;

	public BoundedCallable(int groupId, int priority) {
		this.groupId = groupId;
		this.priority = priority;
	}

	public int getGroupId() {
		return groupId;
	}

	public int getPriority() {
		return priority;
	}
}
