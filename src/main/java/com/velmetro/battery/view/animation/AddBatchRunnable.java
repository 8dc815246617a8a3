/*
 * Runs one batch of added holders that RecyclerItemAnimator.runPendingAnimations collected,
 * calling startAddAnimation on each in list order. The animator runs it at once, or posts it on
 * the first holder's view after the removal, move and change delays.
 */
package com.velmetro.battery.view.animation;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

class AddBatchRunnable implements Runnable {

    final RecyclerItemAnimator animator;
    final ArrayList<RecyclerView.ViewHolder> items;

    AddBatchRunnable(RecyclerItemAnimator animator, ArrayList<RecyclerView.ViewHolder> items) {
        this.animator = animator;
        this.items = items;
    }

    @Override
    public void run() {
        // The batch is emptied and dropped from additionsBatches so isRunning() stops counting it.
        for (RecyclerView.ViewHolder item : items) {
            animator.startAddAnimation(item);
        }
        items.clear();
        animator.additionsBatches.remove(items);
    }
}
