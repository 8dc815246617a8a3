package com.velmetro.battery.view.animation;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

class AddBatchRunnable implements Runnable {

    final RecyclerItemAnimator animator;
    final ArrayList items;

    AddBatchRunnable(RecyclerItemAnimator animator, ArrayList items) {
        this.animator = animator;
        this.items = items;
    }

    @Override
    public void run() {
        // items holds only holders. The batch is emptied and dropped from additionsBatches so isRunning()
        // stops counting it.
        for (Object obj : items) {
            RecyclerView.ViewHolder item = (RecyclerView.ViewHolder) obj;
            animator.startAddAnimation(item);
        }
        items.clear();
        animator.additionsBatches.remove(items);
    }
}
