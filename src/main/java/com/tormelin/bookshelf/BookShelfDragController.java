/*
 * Drag-and-drop for a paged grid of book covers hosted in a ViewPager, with books taken either
 * from the shelf grid or from a list in an edit panel. Touch events enter through handleTouch:
 * while no dragged view exists it tells taps from moves, and once startDrag or startDragFromList
 * has set dragView, the view is lifted into an overlay container and follows the finger.
 * updateDrag then turns pages at the edges, marks a merge target, or slides the neighbouring books
 * aside. On release, drop merges through the callback, toggles selection on a tap, or animates the
 * book back to its origin. bookViews and bookPositions cache the grid in row-major slot order;
 * setting them to null makes the next access rebuild them from callback.getBookTable. setCallback
 * and setContainer must be called before touches arrive.
 */
package com.tormelin.bookshelf;

import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ListView;

import changdu.android.support.v4.view.ViewPager;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.StatusBarUtil;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

import java.io.File;

/**
 * Single-threaded UI controller; the Handler fields call back into it later for long presses,
 * delayed releases and delayed re-enabling of touch.
 */
public class BookShelfDragController {

    /**
     * The dragIndex that startDragFromList stores for a book taken from the panel list, which
     * drop() tests against.
     */
    private static final int OUTSIDE_SHELF_INDEX = 10001;
    private static final int SENTINEL_INDEX = 10001;
    /**
     * Interval handed to ClickGuard.isIntervalPassed under key 10001 when isPageEdgeHold tests for
     * a page turn.
     */
    private static final int DRAG_TIMEOUT_MS = 600;
    /**
     * Serves both as the ClickGuard interval for accepting a press and as the minimum hold since
     * pressTime before updateDrag tries page turns, hovering or shifting.
     */
    private static final int HOLD_TIME_MS = 500;
    private static final int SHORT_ANIM_MS = 100;
    /**
     * Lifted size of the dragged book, which hideHoverEffect restores after a hover ends.
     */
    private static final float DRAG_SCALE = 1.2F;
    private static final float DROP_START_SCALE = 0.9F;
    private static final float NORMAL_SCALE = 1.0F;
    private static final float HOVER_SCALE_STEP = 0.1F;
    /**
     * Delay before delayHandler is messaged after a second press arrives during a drag.
     */
    private static final int DRAG_START_DELAY_MS = 100;
    private static final int TRANSLATE_DURATION_MS = 200;

    // --- View references ---
    private ViewPager pager;
    /**
     * The casts in moveViewToContainer and moveDragView expect children to carry
     * AbsoluteLayout.LayoutParams, so this overlay needs to be an AbsoluteLayout.
     */
    ViewGroup container;
    /**
     * Null whenever nothing is dragged; handleTouch switches between tap tracking and drag
     * handling on this.
     */
    View dragView;
    /**
     * Grid cell (or list row) that receives the dragged view back when drop reattaches it directly
     * instead of through reattachBook.
     */
    View dropParent;
    /**
     * One entry per grid cell in row-major order, null for hidden cells; null as a whole means
     * stale.
     */
    View[] bookViews;

    // --- Position arrays ---
    private int[] dragOrigin;
    /**
     * Screen position of each slot's book view captured by refreshBookViews; used as anchor for
     * distance tests and slide animations.
     */
    private Point[] bookPositions;

    // --- Drag state ---
    int dragIndex = -1;
    /**
     * Slot currently highlighted as merge target, or -1.
     */
    private int hoverIndex = -1;
    /**
     * When false, handleTouch consumes every event untouched; cleared while the pager is being
     * dragged and when a second press arrives mid-drag.
     */
    boolean touchEnabled = true;
    /**
     * Reaches 2 once the finger has moved more than 2 dp from pressPoint; below 2 the gesture
     * still counts as a tap.
     */
    int gestureState;
    /**
     * Pager page that dragIndex and dropParent refer to; a mismatch with getCurrentPage means the
     * drag crossed pages.
     */
    int currentPage;

    // --- Concurrency ---
    Boolean animating = false;
    /**
     * True during the panel-to-shelf swap in moveToFolder; drop also checks it to put the view
     * back and save order.
     */
    private Boolean insertingFromPanel = false;

    // --- Touch tracking ---
    private int touchOffsetX = 0;
    private int touchOffsetY = 0;
    /**
     * Location of the last accepted press, the reference for the 2 dp movement test.
     */
    private float[] pressPoint;
    /**
     * Position of the previous move event, allocated in beginDrag; speed tests measure from it.
     */
    private float[] downPoint;
    /**
     * Time of the previous move event; speed tests divide by the time since it and drop treats a
     * release within 150 ms of it as part of a tap.
     */
    long lastMoveTime;
    /**
     * Start of the current hold window; reset by beginDrag and when the drag leaves a hover
     * target.
     */
    private long pressTime;

    // --- Flags ---
    boolean pendingRelayout = false;
    /**
     * Raised on a press and lowered by any following movement beyond 2 dp or any non-move event.
     */
    boolean pressPending = false;
    /**
     * 2 if the panel was visible at the press, 1 otherwise, 0 after release; only mode 1 lets a
     * tap toggle selection.
     */
    private int pressMode = 0;

    ShelfCallback callback;

    Handler longPressHandler = new LongPressHandler(this);
    Handler scrollHandler = new ScrollHandler(this);
    Handler delayHandler = new DelayHandler(this);
    private Handler releaseHandler = new ReleaseHandler(this);

    /**
     * downPoint is only allocated in beginDrag, so pressPoint is the only touch array ready from
     * construction.
     */
    public BookShelfDragController(ViewPager pager) {
        this.pager = pager;
        this.pressPoint = new float[2];
    }

    /**
     * Returns true for every event handled without a dragged view or while touch is disabled, and
     * false once a dragged view exists.
     */
    public boolean handleTouch(MotionEvent ev) {
        if (!touchEnabled) {
            return true;
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A new press during a drag disables touch; delayHandler receives a message after
            // DRAG_START_DELAY_MS.
            if (dragIndex != -1) {
                // already dragging another item, ignore
                touchEnabled = false;
                delayHandler.sendMessageDelayed(delayHandler.obtainMessage(0),
                        DRAG_START_DELAY_MS);
                return true;
            }
            // When ClickGuard rejects the press it is still consumed, but no press is recorded and
            // no long-press message is posted.
            if (ClickGuard.isIntervalPassed(ev.hashCode(), HOLD_TIME_MS)) {
                pressPoint[0] = ev.getX();
                pressPoint[1] = ev.getY();
                pressPending = true;
                // The mode is fixed at press time so a panel shown or hidden mid-gesture does not
                // change how the release is treated.
                pressMode = isShelfVisible() ? 2 : 1;
                // MotionEvent.obtain copies the event because the framework may recycle the
                // original after dispatch; the copy is delivered 20 ms later.
                longPressHandler.sendMessageDelayed(
                        longPressHandler.obtainMessage(0,
                                MotionEvent.obtain(ev)),
                        20L);
            }
            return true;
        }

        if (dragView == null) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                // 2 dp is the slop: at density 3 a move of more than 6 px stops the gesture from
                // counting as a tap.
                if (distance(pressPoint[0], pressPoint[1], ev.getX(), ev.getY()) > ClickGuard.dipToPxF(2.0F)) {
                    if (pressPending) {
                        pressPending = false;
                    }
                    gestureState = 2;
                }
            } else if (pressPending) {
                pressPending = false;
            }

            // A release without movement on a visible, unlocked book toggles its selection;
            // pressMode and gestureState are reset for the next gesture.
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                if (pressMode == 1 && gestureState < 2) {
                    int bookIndex = findBookIndexAt(ev);
                    if (bookIndex != -1) {
                        View bookView = bookViews[bookIndex];
                        if (bookView != null && !isLocked(bookView)) {
                            callback.toggleSelection(bookView);
                        }
                    }
                }
                pressMode = 0;
                gestureState = 0;
            }
            return true;
        }

        // With the panel visible the drag comes from the list and may be inserted into the shelf;
        // otherwise it is a shelf reorder.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (isShelfVisible()) {
                moveToFolder(ev);
            } else {
                updateDrag(ev);
            }
            // downPoint and lastMoveTime are updated after updateDrag, so the speed tests there
            // compare this event with the previous one.
            downPoint[0] = ev.getX();
            downPoint[1] = ev.getY();
            if (distance(pressPoint[0], pressPoint[1], downPoint[0], downPoint[1]) > ClickGuard.dipToPxF(2.0F)) {
                gestureState = 2;
            }
            lastMoveTime = System.currentTimeMillis();
        } else {
            synchronized (animating) {
                if (animating) {
                    releaseHandler.sendMessageDelayed(
                            releaseHandler.obtainMessage(0), 201L);
                } else {
                    drop();
                }
            }
        }
        return false;
    }

    public int getCurrentPage() {
        return pager.getCurrentItem();
    }

    public boolean isNotDragging() {
        return dragIndex == -1;
    }

    /**
     * A null view is ignored, leaving the controller in tap-tracking mode.
     */
    public void startDrag(View view, MotionEvent ev) {
        if (view != null) {
            dragView = view;
            beginDrag(ev);
        }
    }

    // ========== View movement helpers ==========

    private void moveViewToContainer(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        int[] pos = getViewPosition(view);
        ((ViewGroup) view.getParent()).removeView(view);
        container.addView(view);
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
        lp.x = pos[0];
        lp.y = pos[1];
        lp.width = width;
        lp.height = height;
        view.layout(pos[0], pos[1], pos[0] + lp.width, pos[1] + lp.height);
        view.setLayoutParams(lp);
        view.invalidate();
    }

    /**
     * Same reparenting as moveViewToContainer, but placing the view at the given position instead
     * of its current one.
     */
    private void moveViewTo(View view, int[] pos) {
        int width = view.getWidth();
        int height = view.getHeight();
        ((ViewGroup) view.getParent()).removeView(view);
        container.addView(view);
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
        lp.x = pos[0];
        lp.y = pos[1];
        lp.width = width;
        lp.height = height;
        view.layout(pos[0], pos[1], pos[0] + lp.width, pos[1] + lp.height);
        view.setLayoutParams(lp);
        view.invalidate();
    }

    /**
     * Walks the grid in row-major order to the cell numbered index and moves bookViews[index] from
     * the overlay back into it. Example: with three cells per row, index 4 is row 1, cell 1. If
     * the view is not in the overlay only a relayout is requested.
     */
    private void reattachBook(int index) {
        BookShelfTableLayout table = callback.getBookTable();
        int rowCount = table.getChildCount();
        if (bookViews == null) {
            refreshBookViews();
        }
        View bookView = bookViews[index];
        int counter = 0;
        for (int i = 0; i < rowCount; i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            int cellCount = row.getChildCount();
            for (int j = 0; j < cellCount; j++) {
                if (counter == index && bookView != null) {
                    bookView.clearAnimation();
                    ViewGroup cell = (ViewGroup) row.getChildAt(j);
                    // The cell is hidden while its child is swapped in and shown again afterwards.
                    cell.setVisibility(View.GONE);
                    if (container.indexOfChild(bookView) > -1) {
                        container.removeView(bookView);
                        cell.addView(bookView);
                    }
                    cell.setVisibility(View.VISIBLE);
                    bookView.requestLayout();
                    return;
                }
                counter++;
            }
        }
    }

    /**
     * Same row-major count as reattachBook, returning the cell itself, or null when index is past
     * the last cell.
     */
    private View getChildViewAt(int index) {
        BookShelfTableLayout table = callback.getBookTable();
        int rowCount = table.getChildCount();
        int counter = 0;
        for (int i = 0; i < rowCount; i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            int cellCount = row.getChildCount();
            for (int j = 0; j < cellCount; j++) {
                if (counter == index) {
                    return row.getChildAt(j);
                }
                counter++;
            }
        }
        return null;
    }

    /**
     * Returns the first visible book whose cover, shrunk by 2 dp on each side, contains the event,
     * or -1. A touch on a book's delete button returns -1 at once, even if a later book's cover
     * would contain it.
     */
    int findBookIndexAt(MotionEvent ev) {
        if (bookViews == null) {
            refreshBookViews();
        }
        if (bookViews != null) {
            for (int i = 0, len = bookViews.length; i < len; i++) {
                if (bookViews[i] != null) {
                    View cover = bookViews[i].findViewById(R.id.shelf_cover);
                    View delBtn = bookViews[i].findViewById(R.id.shelf_delete);
                    int[] pos = getViewPosition(cover);
                    int[] delPos = getViewPosition(delBtn);
                    if (ev.getX() > delPos[0] && ev.getX() < delPos[0] + delBtn.getWidth()
                            && ev.getY() > delPos[1] && ev.getY() < delPos[1] + delBtn.getHeight()) {
                        return -1;
                    }
                    if (ev.getX() > pos[0] + ClickGuard.dipToPx(2.0F)
                            && ev.getX() < pos[0] + cover.getWidth() - ClickGuard.dipToPx(2.0F)
                            && ev.getY() > pos[1] + ClickGuard.dipToPx(2.0F)
                            && ev.getY() < pos[1] + cover.getHeight() - ClickGuard.dipToPx(2.0F)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Shifts the entries between the two slots one step toward fromIndex, reattaching each, then
     * places dragView at toIndex. Example: from 1 to 3 copies slot 2 into 1 and slot 3 into 2,
     * then stores dragView at 3 and takes its origin from bookPositions[3]. fromIndex is consumed
     * as the loop counter.
     */
    void reorderBooks(int fromIndex, int toIndex) {
        if (bookViews == null) {
            refreshBookViews();
        }
        if (fromIndex != toIndex) {
            if (fromIndex < toIndex) {
                for (; fromIndex < toIndex; ++fromIndex) {
                    bookViews[fromIndex] = bookViews[fromIndex + 1];
                    reattachBook(fromIndex);
                }
            } else {
                for (; fromIndex > toIndex; --fromIndex) {
                    bookViews[fromIndex] = bookViews[fromIndex - 1];
                    reattachBook(fromIndex);
                }
            }
            bookViews[toIndex] = dragView;
            dragIndex = toIndex;
            dragOrigin[0] = bookPositions[dragIndex].x;
            dragOrigin[1] = bookPositions[dragIndex].y;
            dropParent = getChildViewAt(toIndex);
            Logger.e("dragBookIndex " + dragIndex);
        }
    }

    /**
     * After a page change, moves the dragged book in the data to the first slot of a later page or
     * the last slot of an earlier one, and swaps views so the dragged view owns that slot.
     * Example: pageSize 9, currentPage 0, dragIndex 4, pager now on page 1: swapIdx 0 and
     * moveBook(4, 9). Returns the new dragIndex, dragIdx when the page is unchanged, or 0 when
     * nothing is dragged.
     */
    private int resolveDropIndex(int dragIdx, int slotIdx) {
        if (dragIndex == -1) {
            return 0;
        }
        int swapIdx = -1;
        if (currentPage > getCurrentPage()) {
            swapIdx = callback.getPageSize() - 1;
        } else if (currentPage < getCurrentPage()) {
            swapIdx = 0;
        }
        if (swapIdx != -1) {
            int targetPosition = callback.getPageSize() * getCurrentPage() + swapIdx;
            callback.moveBook(callback.getPageSize() * currentPage + dragIndex, targetPosition);
            View swappedView = bookViews[swapIdx];
            // The displaced book goes into the cell the dragged book left, and that book's old
            // cell becomes the new dropParent.
            View swappedParent = (View) swappedView.getParent();
            ((ViewGroup) swappedView.getParent()).removeView(swappedView);
            ((ViewGroup) dropParent).addView(swappedView);
            currentPage = getCurrentPage();
            bookViews[swapIdx] = dragView;
            dragIndex = swapIdx;
            dropParent = swappedParent;
            return dragIndex;
        }
        return dragIdx;
    }

    /**
     * Slides every book between the two slots one step toward the dragged book's slot. Example:
     * dragIdx 2, slotIdx 5 moves books 3, 4 and 5 into slots 2, 3 and 4; dragIdx 4, slotIdx 1
     * moves books 1, 2 and 3 into 2, 3 and 4. Only the first animation carries the
     * DropAnimationListener and sets animating, so further moves are ignored until it is cleared.
     * Out-of-range or equal indices do nothing.
     */
    private void animateShift(int dragIdx, int slotIdx) {
        if (bookViews != null
                && dragIdx >= 0 && dragIdx < bookViews.length
                && slotIdx >= 0 && slotIdx < bookViews.length
                && dragIdx != slotIdx) {
            AnimationSet animSet = new AnimationSet(true);
            DropAnimationListener listener = new DropAnimationListener(this, slotIdx, dragIdx);
            if (dragIdx < slotIdx) {
                for (int i = dragIdx; i < slotIdx; ++i) {
                    moveViewToContainer(bookViews[i + 1]);
                    Animation anim = createSlotAnimation(i + 1, i);
                    bookViews[i + 1].setAnimation(anim);
                    animSet.addAnimation(anim);
                    if (i == dragIdx) {
                        animating = true;
                        anim.setAnimationListener(listener);
                    }
                }
            } else {
                for (int i = slotIdx; i < dragIdx; ++i) {
                    moveViewToContainer(bookViews[i]);
                    Animation anim = createSlotAnimation(i, i + 1);
                    bookViews[i].setAnimation(anim);
                    animSet.addAnimation(anim);
                    if (i == slotIdx) {
                        animating = true;
                        anim.setAnimationListener(listener);
                    }
                }
            }
            // Keeps the dragged book drawn above the books sliding beneath it.
            dragView.bringToFront();
            animSet.start();
        }
    }

    private Animation createSlotAnimation(int fromSlot, int toSlot) {
        return createTranslateAnimation(
                new int[]{bookPositions[fromSlot].x, bookPositions[fromSlot].y},
                new int[]{bookPositions[toSlot].x, bookPositions[toSlot].y});
    }

    /**
     * The translation runs from the view's own place by the difference of the two points:
     * (100,200) to (300,200) is a 200 px move right. fillAfter is false, so the view returns to
     * its layout position when the animation ends.
     */
    private Animation createTranslateAnimation(int[] fromPos, int[] toPos) {
        Animation anim = new TranslateAnimation(
                0.0F, toPos[0] - fromPos[0],
                0.0F, toPos[1] - fromPos[1]);
        anim.setDuration(200L);
        anim.setFillAfter(false);
        return anim;
    }

    /**
     * Returns screen coordinates minus the status bar height. For views other than dragView, x is
     * folded into [0, pagerWidth] so cells on neighbouring pages map onto the visible one: with
     * width 1080, -900 becomes 180 and 1300 becomes 220. dragView is left unfolded so it can go
     * negative for edge detection. On error the partial or zero result is returned after logging.
     */
    private int[] getViewPosition(View view) {
        int[] pos = new int[2];
        try {
            if (view != null) {
                view.getLocationOnScreen(pos);
                int pagerWidth = pager.getWidth();
                if (view != dragView) {
                    while (pagerWidth > 0 && (pos[0] < 0 || pos[0] > pagerWidth)) {
                        if (pos[0] < 0) {
                            pos[0] += pagerWidth;
                        } else {
                            pos[0] -= pagerWidth;
                        }
                    }
                }
                pos[1] -= StatusBarUtil.getStatusBarHeight();
            }
        } catch (Throwable t) {
            Logger.e(t);
            Logger.e("$$  **** getViewPositon error ****");
        }
        return pos;
    }

    /**
     * The origin and book cache are captured before moveViewToContainer, while the book is still
     * inside its grid cell, so refreshBookViews still finds it there and dragIndex's slot stays
     * filled.
     */
    void beginDrag(MotionEvent ev) {
        pressTime = System.currentTimeMillis();
        hoverIndex = -1;
        dragOrigin = getViewPosition(dragView);
        if (bookViews == null) {
            refreshBookViews();
        }
        downPoint = new float[]{ev.getX(), ev.getY()};
        touchOffsetX = (int) (ev.getX() - dragOrigin[0]);
        touchOffsetY = (int) (ev.getY() - dragOrigin[1]);
        moveViewToContainer(dragView);
        playLiftAnimation(dragView, 100);
    }

    /**
     * Array length is rowCount times the first row's cell count, so every row is taken to have the
     * same cell count. Arrays are only allocated when null and reused otherwise; hidden cells get
     * null entries. Does nothing without a table.
     */
    private void refreshBookViews() {
        BookShelfTableLayout table = callback.getBookTable();
        if (table != null) {
            int rowCount = table.getChildCount();
            int counter = 0;
            for (int i = 0; i < rowCount; i++) {
                ViewGroup row = (ViewGroup) table.getChildAt(i);
                int cellCount = row.getChildCount();
                if (bookViews == null) {
                    bookViews = new View[rowCount * cellCount];
                }
                if (bookPositions == null) {
                    bookPositions = new Point[rowCount * cellCount];
                }
                for (int j = 0; j < cellCount; j++) {
                    ViewGroup cell = (ViewGroup) row.getChildAt(j);
                    if (cell.getVisibility() != View.VISIBLE) {
                        bookViews[counter] = null;
                        bookPositions[counter] = null;
                    } else {
                        bookViews[counter] = cell.findViewById(R.id.shelf_book_view);
                        int[] pos = getViewPosition(bookViews[counter]);
                        bookPositions[counter] = new Point(pos[0], pos[1]);
                    }
                    counter++;
                }
            }
        }
    }

    /**
     * Scales about the view's centre (relative-to-self 0.5, 0.5); fillAfter keeps the book
     * enlarged after the animation ends.
     */
    private void playLiftAnimation(View view, int duration) {
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0F, DRAG_SCALE,
                1.0F, DRAG_SCALE, 1, 0.5F, 1, 0.5F);
        scaleAnim.setDuration(duration);
        scaleAnim.setFillAfter(true);
        view.startAnimation(scaleAnim);
    }

    /**
     * Grows the target's cover background to 1.1 and keeps it, then drops the dragged view's lift
     * scale and turns on its cover effect; failures are logged.
     */
    private void showHoverEffect() {
        try {
            ImageView hoverCover = (ImageView) bookViews[hoverIndex].findViewById(R.id.book_cover_bg);
            ScaleAnimation scaleAnim = new ScaleAnimation(1.0F, 1.1F, 1.0F, 1.1F, 1, 0.5F, 1, 0.5F);
            scaleAnim.setDuration(SHORT_ANIM_MS);
            scaleAnim.setFillAfter(true);
            hoverCover.startAnimation(scaleAnim);
            dragView.clearAnimation();
            BookShelfImageView dragCover = (BookShelfImageView) dragView.findViewById(R.id.shelf_cover);
            dragCover.setEffect(true);
            dragCover.invalidate();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Called only while hoverIndex is set; it is cleared before the animations start. The target
     * shrinks back and HoverEndListener receives its cover, while the dragged view grows from 0.9
     * back to DRAG_SCALE.
     */
    private void hideHoverEffect() {
        try {
            View hoverBook = bookViews[hoverIndex];
            hoverIndex = -1;
            View hoverCover = hoverBook.findViewById(R.id.book_cover_bg);
            ScaleAnimation hoverAnim = new ScaleAnimation(1.1F, 1.0F, 1.1F, 1.0F, 1, 0.5F, 1, 0.5F);
            hoverAnim.setDuration(SHORT_ANIM_MS);
            hoverAnim.setFillAfter(false);
            hoverAnim.setAnimationListener(new HoverEndListener(this, hoverCover));
            ScaleAnimation dragAnim = new ScaleAnimation(0.9F, DRAG_SCALE, 0.9F, DRAG_SCALE, 1, 0.5F, 1, 0.5F);
            dragAnim.setDuration(SHORT_ANIM_MS);
            dragAnim.setFillAfter(true);
            dragView.startAnimation(dragAnim);
            hoverCover.startAnimation(hoverAnim);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Only acts on visible views; clears the cover effect and every running animation on the book
     * and its background.
     */
    void clearDragEffect(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            BookShelfImageView cover = (BookShelfImageView) view.findViewById(R.id.shelf_cover);
            cover.setEffect(false);
            cover.invalidate();
            ImageView bg = (ImageView) view.findViewById(R.id.book_cover_bg);
            bg.clearAnimation();
            view.clearAnimation();
        }
    }

    /**
     * Merges when hovering over a target that canMerge accepts, then hides the dragged book's cell
     * and drops all drag state and the cached views so they rebuild. Otherwise a quick tap toggles
     * selection, a panel insert puts the view back and saves order, and any other release animates
     * the book to its return origin, where ReturnAnimationListener takes over.
     */
    final void drop() {
        synchronized (animating) {
            if (dragView == null || dragIndex == -1) {
                hoverIndex = -1;
                return;
            }
            View container = (View) dragView.getParent();
            container.invalidate();
            boolean dropped = false;
            if (hoverIndex != -1) {
                if (callback.canMerge(dragIndex, hoverIndex)) {
                    dropped = true;
                    // A book from the panel or from another page cannot go through reattachBook's
                    // slot count, so it is put straight into dropParent.
                    if (dragIndex == OUTSIDE_SHELF_INDEX || getCurrentPage() != currentPage) {
                        clearDragEffect(dragView);
                        this.container.removeView(dragView);
                        ((ViewGroup) dropParent).addView(dragView);
                    } else {
                        reattachBook(dragIndex);
                    }
                    BookShelfImageView cover = (BookShelfImageView) dragView.findViewById(R.id.shelf_cover);
                    cover.setEffect(false);
                    cover.invalidate();
                    View dragParent = (View) dragView.getParent();
                    dragParent.setVisibility(View.INVISIBLE);
                    View hoverBg = bookViews[hoverIndex].findViewById(R.id.book_cover_bg);
                    hoverBg.clearAnimation();
                    callback.mergeBooks(dragIndex, hoverIndex);
                    dragView = null;
                    dragIndex = -1;
                    hoverIndex = -1;
                    bookViews = null;
                } else {
                    hoverIndex = -1;
                }
            }
            if (!dropped) {
                // Tap test: no 2 dp movement, last move under 150 ms ago, panel hidden, book not
                // locked.
                if (gestureState < 2 && System.currentTimeMillis() - lastMoveTime < 150L && !isShelfVisible() && !isLocked(dragView)) {
                    clearDragEffect(dragView);
                    this.container.removeView(dragView);
                    ((ViewGroup) dropParent).addView(dragView);
                    callback.toggleSelection(dragView);
                    dragView = null;
                    dragIndex = -1;
                    hoverIndex = -1;
                } else if (insertingFromPanel) {
                    clearDragEffect(dragView);
                    this.container.removeView(dragView);
                    ((ViewGroup) dropParent).addView(dragView);
                    dragView = null;
                    dragIndex = -1;
                    hoverIndex = -1;
                    callback.saveOrder();
                } else {
                    Animation returnAnim = createTranslateAnimation(getViewPosition(dragView), getReturnOrigin());
                    returnAnim.setAnimationListener(new ReturnAnimationListener(this));
                    dragView.startAnimation(returnAnim);
                }
            }
        }
    }

    /**
     * When the drag ended on another page, x is moved off-screen to the right (table width) if the
     * book came from a later page, or left by its width otherwise, so it slides toward its own
     * page. dragOrigin itself is changed.
     */
    private int[] getReturnOrigin() {
        if (getCurrentPage() != currentPage) {
            if (currentPage > getCurrentPage()) {
                dragOrigin[0] = callback.getBookTable().getWidth();
            } else {
                dragOrigin[0] = dragView.getWidth() * -1;
            }
        }
        return dragOrigin;
    }

    /**
     * Ignored while slides run. After the hold time, a slow move at the edge turns the page.
     * Otherwise, while not hovering and under 80 px/s a close target starts a hover, and under 25
     * px/s the nearest slot triggers a slide. Example: 2 px in 50 ms is 40 px/s, enough for
     * hovering but not for sliding. Leaving a hover target restarts the hold time.
     */
    private void updateDrag(MotionEvent ev) {
        int targetSlot;
        synchronized (animating) {
            if (dragView == null || animating) {
                return;
            }
            moveDragView(ev);
            if (System.currentTimeMillis() - pressTime > HOLD_TIME_MS) {
                if (isPageEdgeHold(ev)) {
                    int edge = getEdgePageDirection();
                    if (edge != 0) {
                        turnPage(edge == 1);
                        return;
                    }
                }
                if (isSpeedBelow(ev, 80) && hoverIndex == -1) {
                    targetSlot = findHoverTarget();
                    if (targetSlot != -1) {
                        hoverIndex = targetSlot;
                        showHoverEffect();
                        return;
                    }
                    if (isSpeedBelow(ev, 25)) {
                        targetSlot = findNearestSlot();
                        if (targetSlot != -1) {
                            animateShift(resolveDropIndex(dragIndex, targetSlot), targetSlot);
                            return;
                        }
                    }
                }
            }
            if (isDraggedFarEnough()) {
                pressTime = System.currentTimeMillis();
                hideHoverEffect();
                hoverIndex = -1;
            }
        }
    }

    /**
     * Moves the view to the finger minus the touch offset and redraws the parent so no trail is
     * left.
     */
    private void moveDragView(MotionEvent ev) {
        int newX = (int) ev.getX() - touchOffsetX;
        int newY = (int) ev.getY() - touchOffsetY;
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) dragView.getLayoutParams();
        lp.x = newX;
        lp.y = newY;
        dragView.setLayoutParams(lp);
        dragView.layout(newX, newY, newX + dragView.getWidth(), newY + dragView.getHeight());
        ((View) dragView.getParent()).invalidate();
    }

    /**
     * Speed in px per second since the previous move. When both events share a millisecond the
     * divisor is 0, the float result is infinite or NaN, and the test is false.
     */
    private boolean isSpeedBelow(MotionEvent ev, int threshold) {
        return distance(downPoint[0], downPoint[1], ev.getX(), ev.getY()) * 1000.0F
                / (System.currentTimeMillis() - lastMoveTime) < threshold;
    }

    /**
     * Below 20 px/s and allowed by ClickGuard under key 10001 with DRAG_TIMEOUT_MS.
     */
    private boolean isPageEdgeHold(MotionEvent ev) {
        return distance(downPoint[0], downPoint[1], ev.getX(), ev.getY()) * 1000.0F
                / (System.currentTimeMillis() - lastMoveTime) < 20.0F
                && ClickGuard.isIntervalPassed(10001, DRAG_TIMEOUT_MS);
    }

    /**
     * First slot whose top-left lies within half a drag-view width of the dragged view's top-left;
     * width 200 gives a 100 px radius. The drag's own slot is skipped only while still on its
     * original page.
     */
    private int findNearestSlot() {
        int[] dragPos = getViewPosition(dragView);
        for (int i = 0; i < bookViews.length; i++) {
            if (i != dragIndex || currentPage != getCurrentPage()) {
                if (bookPositions[i] != null && distance(bookPositions[i].x, bookPositions[i].y, dragPos[0], dragPos[1]) < dragView.getWidth() / 2.0F) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * -1 when more than half the view is past the left edge and a previous page exists; 1 when its
     * centre passes the table width and a next page exists. Example: width 200, table 1080: x -150
     * goes back, x 950 stays since 950+100 < 1080.
     */
    private int getEdgePageDirection() {
        int edge = 0;
        int[] dragPos = getViewPosition(dragView);
        if (dragPos[0] < 0 && Math.abs(dragPos[0]) > dragView.getWidth() * 1 / 2
                && getCurrentPage() > 0) {
            edge = -1;
        } else if (dragPos[0] + dragView.getWidth() * 1 / 2 > callback.getBookTable().getWidth()
                && pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
            edge = 1;
        }
        return edge;
    }

    private void turnPage(boolean next) {
        if (next) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        } else {
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        }
    }

    /**
     * Locked books never merge. Within 0.4 of the view width, the first unlocked book decides: a
     * folder may only land on another folder, and an incompatible first match returns -1 without
     * checking further books.
     */
    private int findHoverTarget() {
        BookShelfImageView coverView = (BookShelfImageView) dragView.findViewById(R.id.shelf_cover);
        if (isLocked(dragView)) {
            return -1;
        }
        Object tag = coverView.getTag();
        if (tag != null && tag instanceof BookShelfItem && ((BookShelfItem) tag).hasTitle()) {
            return -1;
        }
        int[] dragPos = getViewPosition(dragView);
        for (int i = 0; i < bookViews.length; i++) {
            if (i != dragIndex && bookPositions[i] != null
                    && distance(bookPositions[i].x, bookPositions[i].y, dragPos[0], dragPos[1]) < dragView.getWidth() * 4.0F / 10.0F
                    && !isLocked(bookViews[i])) {
                if (!coverView.isFolder() || ((BookShelfImageView) bookViews[i].findViewById(R.id.shelf_cover)).isFolder()) {
                    return i;
                }
                return -1;
            }
        }
        return -1;
    }

    /**
     * The view must contain a shelf_cover child; a BookShelfItem tag with a title counts as
     * locked.
     */
    boolean isLocked(View view) {
        Object tag = view.findViewById(R.id.shelf_cover).getTag();
        return tag != null && tag instanceof BookShelfItem && ((BookShelfItem) tag).hasTitle();
    }

    /**
     * Hover ends once the dragged view's top-left is more than 0.3 of its width from the target
     * slot.
     */
    private boolean isDraggedFarEnough() {
        if (hoverIndex == -1) {
            return false;
        }
        int[] dragPos = getViewPosition(dragView);
        return distance(bookPositions[hoverIndex].x, bookPositions[hoverIndex].y,
                dragPos[0], dragPos[1]) > dragView.getWidth() * 3.0F / 10.0F;
    }

    /**
     * Euclidean distance; the int and float overloads match.
     */
    private float distance(int x1, int y1, int x2, int y2) {
        return (float) Math.sqrt(Math.abs(x1 - x2) * Math.abs(x1 - x2)
                + Math.abs(y1 - y2) * Math.abs(y1 - y2));
    }

    private float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(Math.abs(x1 - x2) * Math.abs(x1 - x2)
                + Math.abs(y1 - y2) * Math.abs(y1 - y2));
    }

    /**
     * Clears the cache and all drag state; views already in the overlay are left where they are.
     */
    public void reset() {
        bookViews = null;
        bookPositions = null;
        dragView = null;
        dragIndex = -1;
        hoverIndex = -1;
        touchEnabled = true;
        animating = false;
        gestureState = 0;
    }

    /**
     * Uses the ViewPager scroll states: 1 (dragging) blocks touches and 0 (idle) re-enables them,
     * rebuilds the cache and moves a dragged book onto the newly shown page. State 2 leaves touch
     * unchanged.
     */
    public void onPageStateChanged(int state) {
        try {
            if (state == 0) {
                touchEnabled = true;
                Logger.e("onPageChanged");
                refreshBookViews();
                resolveDropIndex(0, 0);
            } else if (state == 1) {
                touchEnabled = false;
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    public void setContainer(ViewGroup parent) {
        container = parent;
    }

    /**
     * Once the finger rises above the top of the edit panel, the dragged book's file is added to
     * the shelf. The drag then continues with the newly inserted shelf view, placed where the list
     * view was. insertingFromPanel is true during the swap, so later moves skip this block until it is
     * reset.
     */
    private void moveToFolder(MotionEvent ev) {
        synchronized (insertingFromPanel) {
            moveDragView(ev);
            if (!insertingFromPanel && isShelfVisible()) {
                // The edit panel's top edge is the line the finger must cross to insert the book.
                int[] editPos = getViewPosition(callback.getPanel().findViewById(R.id.edit_panel));
                if (ev.getY() < editPos[1]) {
                    View coverView = dragView.findViewById(R.id.shelf_cover);
                    File bookFile = new File(((BookShelfItem) coverView.getTag()).getPath());
                    insertingFromPanel = true;
                    if (dragView != null) {
                        // addBook returns the slot index of the newly added book on the shelf.
                        int insertIdx = callback.addBook(bookFile);
                        View panelParent = (View) callback.getPanel().getParent();
                        panelParent.clearAnimation();
                        if (dragView != null) {
                            refreshBookViews();
                            dragIndex = insertIdx;
                            if (bookViews == null) {
                                refreshBookViews();
                            }
                            dropParent = (View) bookViews[insertIdx].getParent();
                            dragOrigin = getViewPosition(bookViews[insertIdx]);
                            // The new shelf view is hidden, moved into the overlay at the list
                            // view's position and lifted in 1 ms, so the swap is not visible.
                            bookViews[insertIdx].setVisibility(View.INVISIBLE);
                            moveViewTo(bookViews[insertIdx], getViewPosition(dragView));
                            playLiftAnimation(bookViews[insertIdx], 1);
                            if (dragView.getParent() != null) {
                                ((ViewGroup) dragView.getParent()).removeView(dragView);
                            }
                            dragView = bookViews[insertIdx];
                            dragView.setVisibility(View.VISIBLE);
                        }
                        callback.refreshShelf();
                        insertingFromPanel = false;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the cache if it is stale; may return null if no table exists.
     */
    public View[] getBookViews() {
        if (bookViews == null) {
            refreshBookViews();
        }
        return bookViews;
    }

    /**
     * The hit box is widened by 2 dp. Touches within 60 dp of the cell's top-left corner are
     * refused. A hit stores OUTSIDE_SHELF_INDEX in dragIndex.
     */
    final boolean startDragFromList(MotionEvent ev) {
        // Clears any leftover insert flag so drop does not treat this drag as an insert.
        insertingFromPanel = false;
        ListView list = (ListView) callback.getPanel().findViewById(R.id.folder_file_list);
        int rowCount = list.getChildCount();
        for (int i = 0; i < rowCount; i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            if (row != null) {
                int colCount = row.getChildCount();
                for (int j = 0; j < colCount; j++) {
                    View parent = row.getChildAt(j);
                    View bookView = parent.findViewById(R.id.shelf_book_view);
                    View coverView = parent.findViewById(R.id.shelf_cover);
                    // Rows hold several cells; only those with a visible book view can be picked.
                    if (bookView.getVisibility() == View.VISIBLE) {
                        int[] pos = getViewPosition(parent);
                        if (ev.getX() > pos[0] - ClickGuard.dipToPx(2.0F)
                                && ev.getX() < pos[0] + coverView.getWidth() + ClickGuard.dipToPx(2.0F)
                                && ev.getY() > pos[1]
                                && ev.getY() - ClickGuard.dipToPx(2.0F) < pos[1] + coverView.getHeight() + ClickGuard.dipToPx(2.0F)) {
                            if (ev.getY() - pos[1] < ClickGuard.dipToPx(60.0F)
                                    && ev.getX() - pos[0] < ClickGuard.dipToPx(60.0F)) {
                                return false;
                            }
                            dragIndex = OUTSIDE_SHELF_INDEX;
                            dragView = bookView;
                            dropParent = parent;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Despite the name, tests the visibility of callback.getPanel(); handleTouch and drop use it
     * to choose between panel and shelf handling.
     */
    final boolean isShelfVisible() {
        return callback.getPanel().getVisibility() == View.VISIBLE;
    }

    public void setCallback(ShelfCallback callback) {
        this.callback = callback;
    }

    /**
     * Host hooks: moveBook takes indices across pages (page times getPageSize plus slot), while
     * canMerge and mergeBooks receive page slots or OUTSIDE_SHELF_INDEX.
     */
    public interface ShelfCallback {
        BookShelfTableLayout getBookTable();
        View getPanel();
        void moveBook(int from, int to);
        void swapBooks(int first, int second);
        void mergeBooks(int from, int to);
        void clearPending();
        boolean canMerge(int from, int to);
        void toggleSelection(View bookView);
        int getPageSize();
        int addBook(File bookFile);
        void saveOrder();
        void refreshShelf();
    }

    class Offset {

	    public int offsetX;

	    public int offsetY;
    }
}
