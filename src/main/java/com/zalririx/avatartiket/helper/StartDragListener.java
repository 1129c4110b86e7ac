package com.zalririx.avatartiket.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Lets a view holder ask its owner to begin a RecyclerView drag.
 */
public interface StartDragListener {

    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */

    void requestDrag(RecyclerView.ViewHolder viewHolder);
}
