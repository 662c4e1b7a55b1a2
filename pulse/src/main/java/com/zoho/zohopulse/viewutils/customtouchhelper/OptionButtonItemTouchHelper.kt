/*
 * Adds swipe-to-reveal option buttons and long-press reordering to a RecyclerView through
 * ItemTouchHelper. The secondary constructor connects a touch listener, a gesture detector and the
 * helper itself to the given list. Subclasses supply the buttons through instantiateUnderlayButton
 * and receive drag results through onItemRearrange and onItemMoved. While an item is swiped,
 * onChildDraw builds and caches that position's buttons, shrinks the offset to the buttons' total
 * width and paints them. onSwiped then makes that list the active buttons and its position the
 * open item. Later taps inside the open row go to the buttons; taps outside queue it for
 * recoverSwipedItem, which redraws queued rows with notifyItemChanged.
 */
package com.zoho.zohopulse.viewutils.customtouchhelper

import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.LinkedList
import java.util.Queue

/**
 * Only the secondary constructor sets the list, the buffers, the queue and the gesture detector.
 * Code below dereferences them with !!, so an instance made through the primary constructor alone
 * cannot draw, swipe or handle touches.
 */
abstract class OptionButtonItemTouchHelper(
    dragDirs: Int,
    swipeDirs: Int
) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {


    /**
     * Kept so getMovementFlags can offer these directions only while dragging or swiping is
     * switched on.
     */
    private var dragDirs = dragDirs
    private var swipeDirs = swipeDirs
    private var canSwipe = false
    private var canDrag = false
    /**
     * Each button takes BUTTON_WIDTH + BUTTON_PADDING (216 by default) of the swipe offset; a
     * positive buttonWidth in the constructor replaces only the first part.
     */
    private var BUTTON_WIDTH = 120
    private val BUTTON_PADDING = 96
    var recyclerView: RecyclerView? = null
        private set
    /**
     * Buttons of the item currently swiped open; hit-tested by the gesture listener and emptied
     * when that item is recovered.
     */
    var buttons: ArrayList<ItemOptionButton>? = null
        private set
    var gestureDetector: GestureDetector? = null
        private set
    /**
     * Adapter position of the open item, or a negative value when none is open; the touch listener
     * does nothing while it is negative.
     */
    var swipedPos = -1
    private var swipeThreshold = .5f
    /**
     * Button lists cached per adapter position: the left buffer holds those made for dX < 0, the
     * right buffer those for dX > 0; onSwiped empties the buffer of the side it reads.
     */
    private var leftButtonsBuffer: HashMap<Int, ArrayList<ItemOptionButton>>? = null
    private var rightButtonsBuffer: HashMap<Int, ArrayList<ItemOptionButton>>? = null
    var recoverQueue: Queue<Int>? = null
        private set

    ///////////// INIT ///////////////

    @JvmOverloads
    constructor(
        context: Context,
        recyclerView: RecyclerView,
        dragDirs: Int,
        swipeDirs: Int,
        buttonWidth: Int = 0
    ) : this(dragDirs, swipeDirs) {
        this.recyclerView = recyclerView
        buttons = ArrayList()
        // gestureListener and onTouchListener are declared further down, but class-body
        // initializers run before this constructor body, so both are already set here.
        gestureDetector = GestureDetector(context, gestureListener)
        this.recyclerView!!.setOnTouchListener(onTouchListener)
        leftButtonsBuffer = HashMap()
        rightButtonsBuffer = HashMap()
        // Queue that ignores positions already waiting to be recovered
        recoverQueue = object : LinkedList<Int>() {
            override fun add(element: Int): Boolean {
                return if (contains(element)) false else super.add(element)
            }
        }
        // Zero or a negative width keeps the default of 120.
        if (buttonWidth > 0) BUTTON_WIDTH = buttonWidth
        // Must come after recyclerView is assigned, because the helper attaches to that list.
        attachSwipe()

    }

    fun setCanSwipeItem(canSwipeItem: Boolean) {
        canSwipe = canSwipeItem

    }

    fun setCanDragItem(canDragItem: Boolean) {
        canDrag = canDragItem

    }

    // Swiping is enabled only after setCanSwipeItem(true)
    override fun isItemViewSwipeEnabled(): Boolean {
        return canSwipe
    }

    // Long press dragging is enabled for all items of the RecyclerView
    override fun isLongPressDragEnabled(): Boolean {
        return true
    }

    // This method will be fired every time user swipe an item and if the
    // item is not the same item as  last swiped item, it will add the
    // last swiped item to the recovery queue and set the swipedPos to the
    // current item. Also, it takes the buttons of the item from the buffer
    // filled in onChildDraw()
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val pos = viewHolder.adapterPosition
        // The item open before is queued for recovery; a previous value of -1 is queued too but
        // skipped by recoverSwipedItem.
        if (swipedPos != pos) if (recoverQueue != null) recoverQueue!!.add(swipedPos)
        swipedPos = pos
        // In left-to-right layouts a START swipe moves the item left, so its buttons are in the
        // left buffer; in right-to-left layouts START uses the right buffer instead.
        if (recyclerView!!.layoutDirection == View.LAYOUT_DIRECTION_LTR) {
            if (direction == ItemTouchHelper.START) {
                if (leftButtonsBuffer != null && leftButtonsBuffer!!.containsKey(swipedPos)) {
                    buttons = leftButtonsBuffer!![swipedPos]
                } else {
                    buttons!!.clear()
                }
                if (leftButtonsBuffer != null) {
                    leftButtonsBuffer!!.clear()
                }
                // Half the full width of the buttons; for 2 buttons at the defaults, .5 * 2 * 216
                // = 216.
                swipeThreshold = .5f * buttons!!.size * (BUTTON_WIDTH + BUTTON_PADDING)
                // Redraws the previously open item queued above, so only this one stays open.
                recoverSwipedItem()
            } else {
                if (rightButtonsBuffer != null && rightButtonsBuffer!!.containsKey(swipedPos)) {
                    buttons = rightButtonsBuffer!![swipedPos]
                } else {
                    if (buttons != null) buttons!!.clear()

                }
                if (rightButtonsBuffer != null) {
                    rightButtonsBuffer!!.clear()
                }
                if (buttons != null) swipeThreshold = .5f * buttons!!.size * (BUTTON_WIDTH + BUTTON_PADDING)
                recoverSwipedItem()
            }

        } else {
            if (direction == ItemTouchHelper.START) {
                if (rightButtonsBuffer != null && rightButtonsBuffer!!.containsKey(swipedPos)) {
                    buttons = rightButtonsBuffer!!.get(swipedPos)
                } else {
                    if (buttons != null) buttons!!.clear()

                }
                if (rightButtonsBuffer != null) {
                    rightButtonsBuffer!!.clear()
                }
                if (buttons != null) {
                    swipeThreshold = .5f * buttons!!.size * (BUTTON_WIDTH + BUTTON_PADDING)
                }
                recoverSwipedItem()
            } else {
                if (leftButtonsBuffer != null && leftButtonsBuffer!!.containsKey(swipedPos) && buttons != null) {
                    buttons = leftButtonsBuffer!![swipedPos]
                } else {
                    if (buttons != null) buttons!!.clear()

                }
                if (leftButtonsBuffer != null) {
                    leftButtonsBuffer!!.clear()
                }
                if (buttons != null) {
                    swipeThreshold = .5f * buttons!!.size * (BUTTON_WIDTH + BUTTON_PADDING)
                }
                recoverSwipedItem()

            }


        }
    }

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        // ItemTouchHelper treats an item as swiped once it has moved a tenth of its width.
        return 0.1f
    }

    // Restores the item's alpha and reports the finished move
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        viewHolder.itemView.alpha = 1.0f
        // Runs after the helper ends an interaction with the item, letting subclasses act on the
        // final order once onItemRearrange calls are done.
        onItemMoved(recyclerView, viewHolder)
    }

    // custom swipe velocity thresholds
    override fun getSwipeEscapeVelocity(defaultValue: Float): Float {
        // The result is a tenth of the default with its sign flipped, so it is below zero for any
        // positive default.
        return defaultValue * 0.1f * -1
    }

    override fun getSwipeVelocityThreshold(defaultValue: Float): Float {
        // Doubles the highest fling speed the helper will take into account.
        return defaultValue * 2
    }

    // While an item is swiped, its buttons are created once per position
    // by calling instantiateUnderlayButton() and kept in the buffer of the
    // swipe side. The offset is scaled to the total width of the buttons,
    // the buttons are drawn and the scaled offset is passed to the parent
    // class
    override fun onChildDraw(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {
        var pos = viewHolder.bindingAdapterPosition
        var dX = dX
        val itemView = viewHolder.itemView
        // A negative position means the holder is no longer bound; it is stored as swipedPos and
        // super is skipped, so the item is not moved in this frame.
        if (pos < 0) {
            swipedPos = pos
            return
        }
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            val swipeDirection: Int
            val underlayDirection: Int
            // A leftward swipe (dX < 0) places buttons at the item's right edge; underlayDirection
            // tells the subclass which relative side they are built for, END in left-to-right
            // layouts and START in right-to-left ones.
            if (dX < 0) {
                if (recyclerView.layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                    swipeDirection = ItemTouchHelper.RIGHT
                    underlayDirection = ItemTouchHelper.END
                } else {
                    swipeDirection = ItemTouchHelper.RIGHT
                    underlayDirection = ItemTouchHelper.START
                }
            } else {
                if (recyclerView.layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                    swipeDirection = ItemTouchHelper.LEFT
                    underlayDirection = ItemTouchHelper.START
                } else {
                    swipeDirection = ItemTouchHelper.LEFT
                    underlayDirection = ItemTouchHelper.END
                }
            }
            if (dX < 0) {
                var leftButtons = ArrayList<ItemOptionButton>()
                // Buttons are created only the first time a position is swiped toward this side;
                // later frames reuse the cached list until onSwiped clears the buffer.
                if (!leftButtonsBuffer!!.containsKey(pos)) {
                    instantiateUnderlayButton(underlayDirection, viewHolder, leftButtons)
                    leftButtonsBuffer!![pos] = leftButtons
                } else {
                    leftButtons = leftButtonsBuffer!![pos]!!
                }
                // Scales the offset so a full-width swipe moves the item only by the buttons'
                // width: with width 1080, 2 buttons and dX = -540, 2 * -540 * 216 / 1080 = -216.
                dX = leftButtons.size * dX * (BUTTON_WIDTH + BUTTON_PADDING) / itemView.width
                drawButtons(swipeDirection, c, itemView, leftButtons, pos, dX)
            } else {
                var rightButtons = ArrayList<ItemOptionButton>()
                if (rightButtonsBuffer != null) {
                    if (!rightButtonsBuffer!!.containsKey(pos)) {
                        instantiateUnderlayButton(underlayDirection, viewHolder, rightButtons)
                        rightButtonsBuffer!![pos] = rightButtons
                    } else {
                        rightButtons = rightButtonsBuffer!![pos]!!
                    }
                }
                dX = rightButtons.size * dX * (BUTTON_WIDTH + BUTTON_PADDING) / itemView.width
                drawButtons(swipeDirection, c, itemView, rightButtons, pos, dX)

            }


        }
        // Receives the scaled dX, so the item slides just far enough to show its buttons.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    // Touch listener of the recycler view: touches inside the swiped item
    // are passed to the gesture detector, touches outside of it recover
    // the swiped item. It always returns false so the recycler view keeps
    // handling the event.
    private val onTouchListener = View.OnTouchListener { view: View, e: MotionEvent ->
        if (swipedPos < 0) return@OnTouchListener false
        // Raw screen coordinates are used because they are compared with the item's global visible
        // rectangle.
        val point = Point(e.rawX.toInt(), e.rawY.toInt())
        val swipedViewHolder =
            recyclerView!!.findViewHolderForAdapterPosition(swipedPos)
                ?: return@OnTouchListener false

        val swipedItem = swipedViewHolder.itemView
            ?: return@OnTouchListener false

        val rect = Rect()
        swipedItem.getGlobalVisibleRect(rect)
        if (e.action == MotionEvent.ACTION_DOWN || e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_MOVE) {
            // Only the vertical bounds are checked, so any touch within the open row's height, at
            // any x, goes to the gesture detector.
            if (rect.top < point.y && rect.bottom > point.y) gestureDetector!!.onTouchEvent(e) else {
                if (recoverQueue != null) {
                    recoverQueue!!.add(swipedPos)
                }
                // Cleared before recovery, so recoverSwipedItem does not take the queued position
                // as the open item and the active button list is not emptied here.
                swipedPos = -1
                recoverSwipedItem()
            }

        }
        false
    }

    // GestureListener to feed the onSingleTapConfirmed method
    // of the tap action on the buttons of the swiped items
    private val gestureListener: GestureDetector.SimpleOnGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // Stops at the first button whose onClick accepts the tap; when the list holds exactly
            // one button and it rejects the tap, its outSideClick is called instead. The tap is
            // reported as consumed either way.
            for (button in buttons!!) if (button.onClick(e.x, e.y)) break else {
                val onlyOne = buttons != null && buttons!!.size == 1
                if (onlyOne) button.outSideClick()
            }
            return true
        }
    }

    // To recover the swiped item if there is any
    @Synchronized
    fun recoverSwipedItem() {
        // Drains the whole queue; each queued position is rebound through notifyItemChanged, which
        // redraws it in its rest state without buttons.
        while (recoverQueue != null && !recoverQueue!!.isEmpty()) {
            val pos = recoverQueue!!.poll()
            if (pos > -1) {
                if (buttons != null && pos == swipedPos) {
                    buttons!!.clear()
                }
                // Positions at or beyond the current item count are skipped, for example after
                // items were removed.
                if (recyclerView!!.adapter!=null && recyclerView!!.adapter!!.itemCount > pos) {
                    recyclerView!!.adapter!!.notifyItemChanged(pos)
                }
            }
        }
    }

    // Method responsible to draw the buttons of ItemOptionButtons on the
    // swiped item
    private fun drawButtons(
        buttonSide: Int,
        c: Canvas,
        itemView: View,
        buttonList: List<ItemOptionButton>,
        pos: Int,
        dX: Float
    ) {
        // Buttons are laid out from the right edge inward for RIGHT and from the left edge inward
        // otherwise. With dX = -216, 2 buttons and right = 1080, each is 108 wide: 972..1080, then
        // 864..972.
        var right = if (buttonSide == ItemTouchHelper.RIGHT) itemView.right.toFloat() else itemView.left.toFloat()
        // Positive for a leftward swipe and negative for a rightward one, so left = right - width
        // moves outward to the right in the second case; the RectF arguments are swapped to keep
        // left below right.
        val dButtonWidth = -1 * dX / buttonList.size.toFloat()
        for (button in buttonList) {
            val left = right - dButtonWidth
            button.onDraw(
                c, RectF(
                    if (buttonSide == ItemTouchHelper.RIGHT) left else right,
                    itemView.top.toFloat(),
                    if (buttonSide == ItemTouchHelper.RIGHT) right else left,
                    itemView.bottom.toFloat()
                ),
                pos
            )
            right = left
        }
    }

    // To attach swipe feature to the ItemTouchHelper and set it to the RecyclerView
    private fun attachSwipe() {
        val itemTouchHelper = ItemTouchHelper(this)
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }


    /**
     * Fills the given empty list with the buttons for a holder; the result is cached by position
     * in the buffer of the swipe side.
     */
    abstract fun instantiateUnderlayButton(
        swipeDirs: Int,
        viewHolder: RecyclerView.ViewHolder,
        buttonStatus: ArrayList<ItemOptionButton>
    )



    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // An item can be swiped only when its view's tag is the Boolean true; any other tag, or
        // none, turns swiping off for it.
        val swipeFlags = if (viewHolder.itemView.tag is Boolean && viewHolder.itemView.tag as Boolean) swipeDirs else 0
        // Long-press drag is always allowed by isLongPressDragEnabled, yet no drag direction is
        // offered until setCanDragItem(true).
        return makeMovementFlags(if (canDrag) dragDirs else 0, swipeFlags)

    }


    override fun onMove(recyclerView: RecyclerView,
                        viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder)
            : Boolean {
        // gets called while an item is dragged over another one
        if (viewHolder.itemViewType != target.itemViewType) {
            return false
        }
        // Reports every step of a drag with binding-adapter positions; returning true tells the
        // helper the move took place.
        onItemRearrange(recyclerView,viewHolder.bindingAdapterPosition,target.bindingAdapterPosition)
        return true
    }


    abstract fun onItemRearrange(recyclerView: RecyclerView, fromPos:Int , toPos:Int  )
    abstract fun onItemMoved(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder  )

}
