/*
 * Flattens groups and their children into one adapter list: a collapsed group shows as a single
 * row, and an expanded group is followed by its child rows. Subclasses supply group and child
 * counts and bind rows through ExpandableItemPositionInfo. getVisibleItemCount rebuilds a list of
 * ExpandedGroupInfo, one per expanded group in ascending group order, whenever the cache is marked
 * cleared, and position lookups binary-search that list. Expanding or collapsing stores the state
 * in a SparseBooleanArray and sends insert or remove notifications, which the registered observer
 * turns into a cache clear so the next count rebuilds the list. Position and group info objects
 * are pooled for reuse.
 */
package com.zoho.creator.customviews.customrecyclerview.expandablerecycler

import android.annotation.SuppressLint
import android.util.SparseBooleanArray
import androidx.recyclerview.widget.RecyclerView
import com.zoho.creator.customviews.customrecyclerview.AbstractBaseAdapter

abstract class ExpandableRecyclerAdapter : AbstractBaseAdapter<RecyclerView.ViewHolder>() {

    /**
     * Total children of all expanded groups; valid only while isCacheCleared is false.
     */
    private var expandedChildCount:Int = 0
    /**
     * One entry per expanded group, in ascending groupPosition order because the rebuild loop
     * walks the groups in order; both binary searches depend on that order.
     */
    private val expandedGroupInfoList = ArrayList<ExpandedGroupInfo>(0)

    /**
     * Pool of at most MAX_CACHED_POSITIONS_INFO spare position infos.
     */
    private val positionCache = ArrayList<ExpandableItemPositionInfo>(0)
    /**
     * Holds the previous ExpandedGroupInfo objects for reuse on the next rebuild.
     */
    private val groupInfoCache = ArrayList<ExpandedGroupInfo>(0)

    /**
     * True means expandedGroupInfoList and expandedChildCount must be rebuilt on the next
     * getVisibleItemCount call.
     */
    private var isCacheCleared = true
    var isGroupExpandedByDefault = true

    /**
     * Explicit expand states keyed by group position; groups without an entry use
     * isGroupExpandedByDefault.
     */
    private var expandStateArray = SparseBooleanArray()

    /**
     * Insert and remove notifications, including those sent by expandGroup and collapseGroup,
     * clear the cache so counts and positions are rebuilt; change notifications leave it in place.
     */
    private val dataObserver: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            clearCacheData()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            clearCacheData()
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        registerAdapterDataObserver(dataObserver)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        unregisterAdapterDataObserver(dataObserver)
    }

    /**
     * Maps the internal parent or child marker through the overridable getParentViewType or
     * getChildViewType, and returns the pooled info before returning the result.
     */
    override fun getItemViewType(position: Int): Int {
        val positionInfo = getItemPositionInfo(position)
        val viewType: Int = if (isParentViewType(positionInfo.viewType)) {
            getParentViewType(position, positionInfo.viewType)
        } else if (isChildViewType(positionInfo.viewType)) {
            getChildViewType(position, positionInfo.viewType)
        } else {
            0
        }
        recyclePositionInfo(positionInfo)
        return viewType
    }

    /**
     * Maps an adapter position to its group and child position by a binary search
     * over the expanded groups. Collapsed groups in between are derived from the
     * nearest expanded group.
     */
    fun getItemPositionInfo(position: Int): ExpandableItemPositionInfo {
        var index = expandedGroupInfoList.size
        if (index == 0) {
            // With no expanded group every row is a group, so the group position equals the
            // adapter position.
            return obtainPositionInfo(position, position, -1, TYPE_PARENT, null)
        } else {
            index = index - 1
        }
        var currStart = 0
        var currEnd = index
        var currMiddle = 0
        var groupPosition = 0
        while (currStart <= currEnd) {
            // The midpoint is taken as an offset from currStart, which avoids overflow of
            // currStart + currEnd.
            currMiddle = (currEnd - currStart) / 2 + currStart
            val info = expandedGroupInfoList[currMiddle]
            // Each entry covers the rows from its groupAdapterPosition to its
            // lastChildAdapterPosition; a position past that range searches right, and one before
            // it searches left.
            if (position > info.lastChildAdapterPosition) {
                currStart = currMiddle + 1
            } else if (position < info.groupAdapterPosition) {
                currEnd = currMiddle - 1
            } else {
                return if (position == info.groupAdapterPosition) {
                    obtainPositionInfo(
                        position,
                        info.groupPosition,
                        -1,
                        TYPE_PARENT,
                        info
                    )
                } else if (position <= info.lastChildAdapterPosition) {
                    // Child indices count from the row after the group; for example, a group at
                    // row 1 and position 3 gives child 1.
                    obtainPositionInfo(
                        position,
                        info.groupPosition,
                        position - (info.groupAdapterPosition + 1),
                        TYPE_CHILD,
                        info
                    )
                } else {
                    break
                }
            }
        }
        // The position is a collapsed group row. Example: 4 groups, only group 1 expanded with 2
        // children, giving entry (1, 1, 3). Position 5 lies past row 3, the search ends with
        // currStart 1 past currMiddle 0, and the group is 1 + (5 - 3) = 3.
        if (currStart > currMiddle) {
            val info = expandedGroupInfoList[currStart - 1]
            groupPosition = info.groupPosition + (position - info.lastChildAdapterPosition)
        } else if (currEnd >= currMiddle) {
            throw IllegalArgumentException("ExpandableRecycler : Unable to find position info for adapter position $position")
        } else {
            // Here the position precedes the entry at currEnd + 1; in the same example position 0
            // gives 1 - (1 - 0) = 0.
            val info = expandedGroupInfoList[currEnd + 1]
            groupPosition = info.groupPosition - (info.groupAdapterPosition - position)
        }
        return obtainPositionInfo(
            position,
            groupPosition,
            -1,
            TYPE_PARENT,
            null
        )
    }

    /**
     * Reuses the first cached object when there is one, and otherwise allocates a new one.
     */
    private fun obtainExpandedGroupInfo(groupPosition: Int, adapterPosition: Int, lastPosition: Int): ExpandedGroupInfo {
        val info : ExpandedGroupInfo
        synchronized(groupInfoCache) {
            if (groupInfoCache.size > 0) {
                info = groupInfoCache.removeAt(0)
                info.setValues(groupPosition, adapterPosition, lastPosition)
            } else {
                info = ExpandedGroupInfo(groupPosition, adapterPosition, lastPosition)
            }
        }
        return info
    }

    /**
     * Moves every current entry into the reuse pool, replacing whatever the pool held, and empties
     * the live list.
     */
    private fun recycleExpandedGroupInfo() {
        synchronized(groupInfoCache) {
            groupInfoCache.clear()
            groupInfoCache.addAll(expandedGroupInfoList)
            expandedGroupInfoList.clear()
        }
    }

    /**
     * Returned objects may come from the pool, so callers hand them back with recyclePositionInfo
     * and must not keep them afterwards.
     */
    private fun obtainPositionInfo(adapterPosition: Int, groupPosition: Int, childPosition: Int, viewType:Int,groupInfo:ExpandedGroupInfo?): ExpandableItemPositionInfo {
        val info : ExpandableItemPositionInfo
        synchronized(positionCache) {
            if (positionCache.size > 0) {
                info = positionCache.removeAt(0)
                info.setValues(adapterPosition, groupPosition, childPosition, viewType, groupInfo)
            } else {
                info = ExpandableItemPositionInfo(adapterPosition, groupPosition, childPosition, viewType, groupInfo)
            }
        }
        return info
    }

    /**
     * Objects beyond the pool limit are dropped and left to the garbage collector.
     */
    private fun recyclePositionInfo(info: ExpandableItemPositionInfo) {
        synchronized(positionCache) {
            if (positionCache.size < MAX_CACHED_POSITIONS_INFO) {
                positionCache.add(info)
            }
        }
    }
    abstract fun getGroupCount(): Int

    abstract fun getChildCount(groupPosition: Int): Int

    /**
     * Called from onBindViewHolder(vh, position) with a pooled info that is recycled right after
     * this returns, so it must not be stored.
     */
    abstract fun onBindViewHolder(vh:RecyclerView.ViewHolder, positionInfo:ExpandableItemPositionInfo)
    open fun getParentViewType(position: Int, viewType: Int): Int {
        return viewType
    }

    open fun getChildViewType(position: Int, viewType: Int): Int {
        return viewType
    }


    fun isParentViewType(viewType: Int): Boolean {
        return viewType == TYPE_PARENT
    }

    fun isChildViewType(viewType: Int): Boolean {
        return viewType == TYPE_CHILD
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        val positionInfo = getItemPositionInfo(position)
        onBindViewHolder(vh, positionInfo)
        recyclePositionInfo(positionInfo)
    }

    override fun getItemCount(): Int {
        return getVisibleItemCount()
    }

    final fun getItemsCount(expandedItemsOnly: Boolean): Int {
        return if (expandedItemsOnly) getVisibleItemCount() else itemCount
    }

    /**
     * For each expanded group, the rebuild records the group's adapter row as groupPosition plus
     * the children counted so far, and its last child row as that row plus its child count.
     * Example: groups 0 to 3 with only group 1 expanded and holding 2 children give entry (1, 1,
     * 3), expandedChildCount 2 and a result of 4 + 2 = 6.
     */
    private fun getVisibleItemCount(): Int {
        val groupCount: Int = getGroupCount()
        if (isCacheCleared) {
            expandedChildCount = 0
            for (groupPosition in 0 until groupCount) {
                if (isExpanded(groupPosition)) {
                    val currentChildCount = expandedChildCount
                    val groupInfo = obtainExpandedGroupInfo(
                        groupPosition,
                        groupPosition + currentChildCount,
                        currentChildCount + groupPosition + getChildCount(groupPosition)
                    )
                    // A group with no children adds zero, and its lastChildAdapterPosition equals
                    // its groupAdapterPosition.
                    expandedChildCount += groupInfo.lastChildAdapterPosition - groupInfo.groupAdapterPosition
                    expandedGroupInfoList.add(groupInfo)
                }
            }
            isCacheCleared = false
        }
        return groupCount + expandedChildCount
    }

    /**
     * Decides by the stored state of the group that contains the position, whether that row is the
     * group itself or one of its children.
     */
    fun toggleGroup(position: Int) {
        val info = getItemPositionInfo(position)
        if (isExpanded(info.groupPosition)) collapseGroup(info) else expandGroup(info)
    }

    private fun collapseGroup(info: ExpandableItemPositionInfo) {
        // Computed before the state changes, since it reads the list built under the old states.
        var groupIndex = getVisibleItemCountTillGroupIndex(info.groupPosition)
        setExpanded(info.groupPosition, false)
        notifyItemChanged(groupIndex)
        val groupInfo = info.groupInfo
        if (groupInfo != null) {
            // The number of child rows removed is taken from the group's cached entry, as
            // lastChildAdapterPosition minus groupAdapterPosition.
            val childCount =
                groupInfo.lastChildAdapterPosition - groupInfo.groupAdapterPosition
            if (childCount > 0) {
                groupIndex++
                notifyItemRangeRemoved(groupIndex, childCount)
            }
        }
    }

    /**
     * When there are children, notifyItemRangeInserted reaches dataObserver, which clears the
     * cache so the new rows get adapter positions on the next count.
     */
    protected fun expandGroup(positionInfo: ExpandableItemPositionInfo) {
        val groupIndex = getVisibleItemCountTillGroupIndex(positionInfo.groupPosition)
        setExpanded(positionInfo.groupPosition, true)
        val childCount = getChildCount(positionInfo.groupPosition)
        notifyItemChanged(groupIndex)
        if (childCount > 0) {
            notifyItemRangeInserted(groupIndex + 1, childCount)
        }
    }

    /**
     * Binary search by groupPosition; an expanded group returns its own row directly, and a
     * collapsed group is placed from a neighbouring entry. In the example above, group 3 gives 3 +
     * 3 - 1 = 5 and group 0 gives 1 - (1 - 0) = 0. With no expanded group, the row equals the
     * group index.
     */
    fun getVisibleItemCountTillGroupIndex(groupIndex: Int): Int {
        var index = expandedGroupInfoList.size
        if (index == 0) {
            return groupIndex
        } else {
            index--
        }
        val returnValue : Int
        var start = 0
        var end = index
        var mid = 0
        while (start <= end) {
            mid = (end - start) / 2 + start
            val info = expandedGroupInfoList[mid]
            if (groupIndex > info.groupPosition) {
                start = mid + 1
            } else if (groupIndex < info.groupPosition) {
                end = mid - 1
            } else {
                return info.groupAdapterPosition
            }
        }
        if (start > mid) {
            val info = expandedGroupInfoList[start - 1]
            returnValue = groupIndex + info.lastChildAdapterPosition - info.groupPosition
        } else if (end >= mid) {
            throw IllegalArgumentException("ExpandableRecycler : Unable to find position info for adapter position for group Index$groupIndex")
        } else {
            val info = expandedGroupInfoList[end + 1]
            returnValue = info.groupAdapterPosition - (info.groupPosition - groupIndex)
        }
        return returnValue
    }

    @SuppressLint("NotifyDataSetChanged")
    fun notifyDataChanges() {
        clearCacheData()
        notifyDataSetChanged()
    }

    /**
     * With keepExpandState false, every explicit state is dropped and all groups fall back to
     * isGroupExpandedByDefault.
     */
    fun notifyDataSetChanged(keepExpandState: Boolean) {
        if (!keepExpandState) expandStateArray.clear()
        notifyDataChanges()
    }

    protected fun clearCacheData() {
        recycleExpandedGroupInfo()
        expandedChildCount = 0
        isCacheCleared = true
    }

    /**
     * Read by both the rebuild and toggleGroup, so overrides must agree with setExpanded.
     */
    protected open fun isExpanded(groupIndex: Int): Boolean {
        return expandStateArray[groupIndex, isGroupExpandedByDefault]
    }

    protected open fun setExpanded(position: Int, isExpanded: Boolean): Boolean {
        expandStateArray.put(position, isExpanded)
        return true
    }

    companion object{
        /**
         * Internal markers stored in ExpandableItemPositionInfo.viewType; getItemViewType maps
         * them through the overridable view type methods.
         */
        private const val MAX_CACHED_POSITIONS_INFO = 5
        private const val TYPE_PARENT = 1
        private const val TYPE_CHILD = 2
    }
}
