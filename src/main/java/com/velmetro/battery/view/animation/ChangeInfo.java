/*
 * Record of one change that pairs the old and new holders with the coordinates the change slides
 * between. The two holders are the only fields that can change after construction.
 */
package com.velmetro.battery.view.animation;

import android.support.v7.widget.RecyclerView;

/**
 * A queued change from the old holder to the new one. The animator sets each holder to null once
 * it is done with it; newHolder may also be null from the start.
 */
class ChangeInfo {

    RecyclerView.ViewHolder oldHolder;
    RecyclerView.ViewHolder newHolder;
    final int fromX;
    final int fromY;
    final int toX;
    final int toY;

    ChangeInfo(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
               int fromX, int fromY, int toX, int toY) {
        this.oldHolder = oldHolder;
        this.newHolder = newHolder;
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
    }
}
