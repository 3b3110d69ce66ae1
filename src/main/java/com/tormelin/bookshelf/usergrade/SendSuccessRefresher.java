/*
 * Runs on the UI thread after a successful send: reloads the message list using the count held now
 * and scrolls to its last row.
 */
package com.tormelin.bookshelf.usergrade;

class SendSuccessRefresher implements Runnable {

    /*package*/final SendMessageThread sendTask;

    SendSuccessRefresher(SendMessageThread task){
        this.sendTask = task;
    }

    @Override
    public void run() {
        sendTask.activity.loadMessages(sendTask.activity.messages.size());
        sendTask.activity.listView.setSelection(sendTask.activity.messages.size()-1);
    }
}
