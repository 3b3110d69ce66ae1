/*
 * Only posts one empty message, so ContentsHandler builds the contents page on the thread that
 * created refreshHandler.
 */
package com.tormelin.bookread.ndz;

/**
 * Thread to initialize NDZ contents view.
 */
class ContentsInitThread extends Thread
{
    final NDZContents contents;

    ContentsInitThread(NDZContents contents)
    {
        super();
        this.contents = contents;
    }

    @Override
    public void run()
    {
        contents.refreshHandler.sendEmptyMessage(0);
    }
}
