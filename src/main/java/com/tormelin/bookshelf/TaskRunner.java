/*
 * TaskScheduler that wraps each Runnable in a BoundedTask and submits it to the shared TaskManager
 * executor. Each task is tagged with the one group id taken from TaskIdGenerator when the runner
 * is created, which is the id cancelTasks passes to cancelGroup.
 */
package com.tormelin.bookshelf;

import com.tormelin.common.task.BoundedCallable;
import com.tormelin.common.task.TaskIdGenerator;
import com.tormelin.common.task.TaskManager;
import com.tormelin.common.task.TaskScheduler;

public class TaskRunner implements TaskScheduler {
    private final int groupId = TaskIdGenerator.getInstance().nextId();

    /**
     * Priority given to each new task; reset sets it back to 1, its starting value.
     */
    private int priority = 1;

    public void submitTask(Runnable task) {
        TaskManager.getInstance().getExecutor().submit(new BoundedTask(groupId, priority, task));
    }

    public void resumeTasks() {

    }

    public void submitBackgroundTask(Runnable task) {
        TaskManager.getInstance().getExecutor().submit(new BoundedTask(groupId, priority, task));
    }

    public void cancelTasks() {
        TaskManager.getInstance().getExecutor().cancelGroup(groupId);
    }

    public void reset() {
        this.priority = 1;
    }

    private class BoundedTask extends BoundedCallable<Object> {

        public BoundedTask(int groupId, int priority, Runnable task) {
            super(groupId, priority);
            this.task = task;
        }

        private Runnable task;

        @Override
        public Object call() throws Exception {
            task.run();
            // Clearing the reference after a normal run releases the Runnable even if the executor
            // still holds the finished task.
            task = null;
            return null;
        }

    }

}
