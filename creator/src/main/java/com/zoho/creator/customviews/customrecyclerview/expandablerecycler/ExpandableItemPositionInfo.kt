package com.zoho.creator.customviews.customrecyclerview.expandablerecycler

/**
 * Mutable holder that the adapter reuses from a small pool. setValues overwrites every field, so a
 * reused object keeps nothing from its previous use.
 */
class ExpandableItemPositionInfo(adapterPosition: Int, groupPosition: Int, childPosition: Int,viewType:Int,groupInfo:ExpandedGroupInfo?) {
    /**
     * adapter position of an adapter item represented by this object.
     */
    var adapterPosition = 0
        private set
    /**
     * group position of an adapter item represented by this object.
     */
    var groupPosition = 0
        private set
    /**
     * child position of an adapter item represented by this object.
     * If this object is marked for a group item, this value will be -1.
     */
    var childPosition = 0
        private set
    /**
     * Return this object's inner type.
     * See [ExpandableRecyclerAdapter.isParentViewType] and
     * [ExpandableRecyclerAdapter.isChildViewType]
     */
    var viewType = 0
        private set
    /**
     * [ExpandedGroupInfo] associated with the position of this position info.
     * This will be null when the item belongs to a group that isn't expanded.
     */
    var groupInfo: ExpandedGroupInfo? = null
        private set

    /**
     * The constructor goes through setValues, so a new object and a reused one are filled the same
     * way.
     */
    init {
        setValues(adapterPosition, groupPosition, childPosition,viewType, groupInfo)
    }

    fun setValues(adapterPosition: Int, groupPosition: Int, childPosition: Int,viewType: Int,groupInfo: ExpandedGroupInfo?) {
        this.adapterPosition = adapterPosition
        this.groupPosition = groupPosition
        this.childPosition = childPosition
        this.viewType = viewType
        this.groupInfo = groupInfo
    }
}
