/*
 * Immutable record of one queued move, kept until the animator runs it.
 */
package com.velmetro.battery.view.animation;

import android.support.v7.widget.RecyclerView;

/**
 * A queued move: the holder and its start and end positions.
 */
class MoveInfo {

    final RecyclerView.ViewHolder holder;
    final int fromX;
    final int fromY;
    final int toX;
    final int toY;

    MoveInfo(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        this.holder = holder;
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
    }
}
