package com.velmetro.battery.view.animation;

import java.util.ArrayList;

class ChangeBatchRunnable implements Runnable {

    final RecyclerItemAnimator animator;
    final ArrayList<ChangeInfo> items;

    ChangeBatchRunnable(RecyclerItemAnimator animator, ArrayList<ChangeInfo> items) {
        this.animator = animator;
        this.items = items;
    }

    @Override
    public void run() {
        // The batch is emptied and dropped from changeBatches so isRunning() stops counting it.
        for (ChangeInfo changeInfo : items) {
            animator.startChangeAnimation(changeInfo);
        }
        items.clear();
        animator.changeBatches.remove(items);
    }
}
