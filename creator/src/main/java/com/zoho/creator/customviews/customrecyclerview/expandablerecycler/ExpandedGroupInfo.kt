package com.zoho.creator.customviews.customrecyclerview.expandablerecycler

/**
 * One expanded group. Its children sit at adapter positions groupAdapterPosition + 1 to
 * lastChildAdapterPosition, so the child count is the difference. For example, a group at 4 with 3
 * children has its last child at 7.
 */
class ExpandedGroupInfo(groupPosition: Int,groupAdapterPosition:Int,lastChildAdapterPosition:Int) {
    /** real expandable group position this ExpandedGroupInfo object represents. */
    var groupPosition:Int = 0
        private set

    /** adapter position this ExpandedGroupInfo object represents. */
    var groupAdapterPosition:Int = 0
        private set

    /** adapter position of the last child of the group this ExpandedGroupInfo represents.  */

    var lastChildAdapterPosition:Int = 0
        private set

    init {
        setValues(groupPosition, groupAdapterPosition, lastChildAdapterPosition)
    }

    fun setValues(
        groupPosition: Int,
        groupAdapterPosition: Int,
        lastChildAdapterPosition: Int
    ) {
        this.groupPosition = groupPosition
        this.groupAdapterPosition = groupAdapterPosition
        this. lastChildAdapterPosition = lastChildAdapterPosition
    }
}
