/*
 * Runs on its own thread. It reads textDraw's current offset, cast to int, into the shared
 * actualOffset field, then calls recordReadProgress, so the recorded progress uses that offset.
 */
package com.tormelin.bookread.text;

class ChapterCountThread extends Thread{

    final ChapterCountHandler handler;

    ChapterCountThread(ChapterCountHandler handler){
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.activity.actualOffset = (int) handler.activity.textDraw.getCurrentOffset();
        handler.activity.recordReadProgress();
    }
}
