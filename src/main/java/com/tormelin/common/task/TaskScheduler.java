package com.tormelin.common.task;

/**
 * Something that runs tasks in the background for one owner and can cancel them together.
 */
public interface TaskScheduler {

	void submitTask(Runnable task);

	void submitBackgroundTask(Runnable task);

	void resumeTasks();

	void cancelTasks();

	void reset();
}
