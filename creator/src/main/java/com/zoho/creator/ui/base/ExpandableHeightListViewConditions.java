/*
 * Measures the list against a near-unbounded AT_MOST height while expanded, so it reports the
 * total height of its rows; collapsed, it measures as a normal ListView. setExpanded takes effect
 * at the next measure, since it requests none itself.
 */
package com.zoho.creator.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/** A ListView that, when expanded, is as tall as all its rows (for lists inside scroll views). */
public class ExpandableHeightListViewConditions extends ListView {

    private boolean expanded = false;

    public ExpandableHeightListViewConditions(Context context) {
        super(context);
    }

    public ExpandableHeightListViewConditions(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // Shifting by 2 keeps the size within a MeasureSpec's size bits, whose top two bits
            // hold the mode; under AT_MOST, ListView adds up its rows' heights.
            int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                // Pins the layout params to the full height just measured.
                params.height = getMeasuredHeight();
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
