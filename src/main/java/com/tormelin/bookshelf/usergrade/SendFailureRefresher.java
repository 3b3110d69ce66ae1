/*
 * Runs on the UI thread after a failed send: reloads the message list using the count held now and
 * scrolls to its last row.
 */
package com.tormelin.bookshelf.usergrade;

/**
 * Same steps as SendSuccessRefresher; both reload using messages.size().
 */
class SendFailureRefresher implements Runnable {

    /*package*/final SendMessageThread sendTask;

    SendFailureRefresher(SendMessageThread task){
        this.sendTask = task;
    }

    @Override
    public void run() {
        sendTask.activity.loadMessages(sendTask.activity.messages.size());
        sendTask.activity.listView.setSelection(sendTask.activity.messages.size()-1);
    }
}
