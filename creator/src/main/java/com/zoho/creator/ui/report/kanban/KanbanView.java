/*
 * Routes touches by state in dispatchTouchEvent: normal dispatch when no drag is on, every touch
 * swallowed while a dropped record updates or after a drop, and the drag card moved otherwise. The
 * host sets the tab strip and cancel bar views first; startViewDrag is called during a long press,
 * and its card follows the finger using the last touch it recorded. onDrop hands the result to the
 * DragModeListener. Touches stay swallowed until setDragState(DRAG_ENDED), clearObjects or the
 * next startViewDrag. AutoScroller calls back into autoScroll and autoScrollByColumn, which
 * forward to the same listener.
 */
package com.zoho.creator.ui.report.kanban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.zoho.creator.ui.base.ZCBaseUtil;

/**
 * The root of a kanban board. While a record's row is dragged it takes the touches itself: it
 * carries a picture of the row in a card over the columns and the tabs, tells the drag listener
 * when the card comes over the tabs or the cancel bar, scrolls the tabs or the columns while the
 * card stays near an edge, and tells where the card was let go. While a dropped record is being
 * updated it takes every touch.
 */
public class KanbanView extends FrameLayout implements AutoScroller.AutoScrollListner {

    public enum DragState {
        DRAG_STARTED,
        DRAG_ENDED
    }

    /**
     * Starts ended, so touches reach the children until a drag starts.
     */
    private DragState dragState = DragState.DRAG_ENDED;
    private boolean isDragRecordUpdating;
    /**
     * Set by onDrop; the rest of the gesture is swallowed until the drag is ended or restarted.
     */
    private boolean isDropped;
    /**
     * Makes the children get exactly one ACTION_CANCEL per drag, on the first event after
     * startViewDrag.
     */
    private boolean isChildTouchCancelled;
    private View columnHeaderView;
    private View cancelDragLayout;
    private final CardView dragBitmapView;
    private final ImageView dragImageView;
    private final AutoScroller autoScroller;
    private DragModeListener dragModeListener;
    private View selectedViewForDrag;
    private KanbanColumnFragment selectedKanbanColumnFragment;
    /**
     * Recorded on every dispatched event, even outside a drag, because startViewDrag runs
     * mid-gesture and needs the finger's position.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * The finger's position inside the card, so the card does not jump: row at (0, 300), finger at
     * (120, 330) gives (120, 30), and a move to (200, 500) puts the card at (80, 470).
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Hold the previous region so the listener hears only changes, not every move.
     */
    private boolean isOverHeader;
    private boolean isOverCancelLayout;

    public KanbanView(Context context) {
        this(context, null);
    }

    public KanbanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragBitmapView = new CardView(context);
        FrameLayout foregroundLayout = new FrameLayout(context);
        // Turns the card red while it can be let go to cancel the drag.
        foregroundLayout.setForeground(new TransitionDrawable(new Drawable[] {
            new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(Color.argb(0x66, 0xE5, 0x39, 0x35))}));
        dragImageView = new ImageView(context);
        foregroundLayout.addView(dragImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dragBitmapView.addView(foregroundLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Hidden until a drag starts.
        dragBitmapView.setVisibility(View.GONE);
        // Scaling about the top-left corner keeps that corner on the translation, which is the
        // row's own position.
        dragBitmapView.setPivotX(0f);
        dragBitmapView.setPivotY(0f);
        dragBitmapView.setCardElevation(ZCBaseUtil.dp2px(8, context));
        // Zero-size until startViewDrag gives it the row's size.
        addView(dragBitmapView, new LayoutParams(0, 0));
        autoScroller = new AutoScroller(context, this);
    }

    public void setColumnHeaderView(View columnHeaderView) {
        this.columnHeaderView = columnHeaderView;
        // The tab strip is also what AutoScroller scrolls sideways.
        autoScroller.setHorizontalScrollTarget(columnHeaderView);
    }

    public void setCancelDragLayout(View cancelDragLayout) {
        this.cancelDragLayout = cancelDragLayout;
    }

    public DragState getDragState() {
        return dragState;
    }

    public void setDragState(DragState dragState) {
        this.dragState = dragState;
        // Clearing isDropped and the scroller lets the next gesture through to the children.
        if (dragState == DragState.DRAG_ENDED) {
            isDropped = false;
            autoScroller.stopAutoScroll();
        }
    }

    public boolean isInDragMode() {
        return dragState == DragState.DRAG_STARTED;
    }

    public boolean isDragRecordUpdating() {
        return isDragRecordUpdating;
    }

    public void setDragRecordUpdating(boolean dragRecordUpdating) {
        isDragRecordUpdating = dragRecordUpdating;
    }

    public CardView getDragBitmapView() {
        return dragBitmapView;
    }

    /**
     * Lifts [view] (a row of [fragment]'s list) into the drag card, where the row stands, scaled as
     * the listener's columns are; the touches go to the card from here on.
     */
    public void startViewDrag(DragModeListener listener, View view, KanbanColumnFragment fragment, boolean isPadding) {
        dragModeListener = listener;
        selectedViewForDrag = view;
        selectedKanbanColumnFragment = fragment;
        // At least 1 pixel each way, as Bitmap.createBitmap rejects a zero width or height.
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        dragImageView.setImageBitmap(bitmap);
        dragBitmapView.setRadius(isPadding ? ZCBaseUtil.dp2px(4, getContext()) : 0);
        dragBitmapView.setLayoutParams(new LayoutParams(width, height));
        // The card starts exactly over the row, in this view's coordinates.
        int[] viewOffset = offsetOf(view);
        dragBitmapView.setTranslationX(viewOffset[0]);
        dragBitmapView.setTranslationY(viewOffset[1]);
        dragBitmapView.setScaleX(listener.getDragViewScaleX());
        dragBitmapView.setScaleY(listener.getDragViewScaleY());
        dragBitmapView.setVisibility(View.VISIBLE);
        dragBitmapView.bringToFront();
        touchOffsetX = lastTouchX - dragBitmapView.getTranslationX();
        touchOffsetY = lastTouchY - dragBitmapView.getTranslationY();
        isOverHeader = false;
        isOverCancelLayout = false;
        isChildTouchCancelled = false;
        isDropped = false;
        // Set last, after every field the drag reads is ready.
        dragState = DragState.DRAG_STARTED;
    }

    public void hideDragBitmap() {
        dragBitmapView.setVisibility(View.GONE);
    }

    /** Forgets the dragged row and its column. */
    public void clearObjects() {
        // With the row forgotten, dispatchTouchEvent passes touches to the children even if
        // dragState is still DRAG_STARTED.
        autoScroller.stopAutoScroll();
        selectedViewForDrag = null;
        selectedKanbanColumnFragment = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Recorded before any early return, so the position is current when a drag starts.
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        if (isDragRecordUpdating) {
            return true;
        }
        // Without both a started drag and a row to drag, touches take the normal path.
        if (dragState != DragState.DRAG_STARTED || selectedViewForDrag == null) {
            return super.dispatchTouchEvent(event);
        }
        if (isDropped) {
            return true;
        }
        if (!isChildTouchCancelled) {
            // The long-pressed row's gesture ends here; the card takes the rest of it.
            isChildTouchCancelled = true;
            // A copy with its action changed to cancel; the copy is recycled once sent.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        // Other actions, such as extra pointers, are consumed without effect.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                onDragMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture also drops, at the card's last position.
                onDrop();
                break;
            default:
                break;
        }
        return true;
    }

    private void onDragMove(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        dragBitmapView.setTranslationX(x - touchOffsetX);
        dragBitmapView.setTranslationY(y - touchOffsetY);
        boolean overCancel = isInside(cancelDragLayout, x, y);
        if (overCancel != isOverCancelLayout) {
            isOverCancelLayout = overCancel;
            dragModeListener.onUserTryToCancelEvent(overCancel, dragBitmapView);
        }
        // The cancel bar wins where it overlaps the tabs, so the card is never over both.
        boolean overHeader = !overCancel && isInside(columnHeaderView, x, y);
        if (overHeader != isOverHeader) {
            isOverHeader = overHeader;
            dragModeListener.onTransitionBtwHeaderAndPager(overHeader, dragBitmapView);
        }
        // The edge band is 40dp wide: at density 2 that is 80 pixels.
        int edge = ZCBaseUtil.dp2px(40, getContext());
        if (overHeader) {
            float headerX = x - offsetOf(columnHeaderView)[0];
            // With a 1000-pixel strip and an 80-pixel band, x 950 in the strip is near the right
            // edge and scrolls right.
            boolean nearEdge = headerX < edge || headerX > columnHeaderView.getWidth() - edge;
            dragModeListener.onDragHoverOnHeader(headerX, nearEdge, event);
            if (nearEdge) {
                // Over the tabs the strip scrolls by pixels.
                autoScroller.startAutoScroll(headerX < edge ? AutoScroller.AutoScrollDirection.LEFT : AutoScroller.AutoScrollDirection.RIGHT,
                    AutoScroller.SCROLL_BY_VALUE);
            } else {
                autoScroller.stopAutoScroll();
            }
        } else if (!overCancel && (x < edge || x > getWidth() - edge)) {
            // Over the columns, within the band of this view's own edges, the board moves a whole
            // column at a time.
            autoScroller.startAutoScroll(x < edge ? AutoScroller.AutoScrollDirection.LEFT : AutoScroller.AutoScrollDirection.RIGHT,
                AutoScroller.SCROLL_BY_COLUMN);
        } else {
            autoScroller.stopAutoScroll();
        }
    }

    private void onDrop() {
        autoScroller.stopAutoScroll();
        isDropped = true;
        // A drop over the cancel bar counts as over the tab layout too.
        boolean isDropOverTabLayout = isOverHeader || isOverCancelLayout;
        isOverHeader = false;
        isOverCancelLayout = false;
        dragModeListener.onDragEnd(selectedViewForDrag, this, selectedKanbanColumnFragment, isDropOverTabLayout);
    }

    private boolean isInside(View child, float x, float y) {
        // A missing or not visible view never contains the point.
        if (child == null || child.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] offset = offsetOf(child);
        // Edges are half-open, so a point on the right or bottom border is outside.
        return x >= offset[0] && x < offset[0] + child.getWidth() && y >= offset[1] && y < offset[1] + child.getHeight();
    }

    /** Where [child] stands in this view. */
    private int[] offsetOf(View child) {
        // Both window locations are subtracted, so nesting depth between child and this view does
        // not matter.
        int[] childLocation = new int[2];
        int[] ownLocation = new int[2];
        child.getLocationInWindow(childLocation);
        getLocationInWindow(ownLocation);
        return new int[] {childLocation[0] - ownLocation[0], childLocation[1] - ownLocation[1]};
    }

    @Override
    public void autoScroll(int incrementCount) {
        // No listener exists before the first drag, so scroll ticks are dropped until then.
        if (dragModeListener != null) {
            dragModeListener.autoScroll(incrementCount);
        }
    }

    @Override
    public void autoScrollByColumn(int incrementCount) {
        if (dragModeListener != null) {
            dragModeListener.autoScrollByColumn(incrementCount);
        }
    }
}
