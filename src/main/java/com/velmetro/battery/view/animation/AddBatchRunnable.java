package com.velmetro.battery.view.animation;

import android.support.v7.widget.fc;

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
        // items holds only holders. The batch is emptied and dropped from additionsBatches so b()
        // stops counting it.
        for (Object obj : items) {
            fc item = (fc) obj;
            animator.startAddAnimation(item);
        }
        items.clear();
        animator.additionsBatches.remove(items);
    }
}
