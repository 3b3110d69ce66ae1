/*
 * Scrolls coverScroll so the cover at selectedIndex sits where the first cover starts. For
 * example, a first left of 10 and a selected left of 250 give scrollX 240.
 */
package com.tormelin.bookshelf;

class ScrollToSelectedRunnable implements Runnable {
    final ShelfEditPanel bookShelf;

    ScrollToSelectedRunnable(ShelfEditPanel bookShelf) {
        this.bookShelf = bookShelf;
    }

    @Override
    public void run() {
        bookShelf.coverScroll.scrollTo(bookShelf.coverContainer.getChildAt(bookShelf.selectedIndex).getLeft()
                - bookShelf.coverContainer.getChildAt(0).getLeft(), 0);
    }
}
