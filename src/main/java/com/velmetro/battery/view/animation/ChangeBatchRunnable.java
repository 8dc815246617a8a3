package com.velmetro.battery.view.animation;

import java.util.ArrayList;

class ChangeBatchRunnable implements Runnable {

    final RecyclerItemAnimator animator;
    final ArrayList items;

    ChangeBatchRunnable(RecyclerItemAnimator animator, ArrayList items) {
        this.animator = animator;
        this.items = items;
    }

    @Override
    public void run() {
        // items holds only ChangeInfo. The batch is emptied and dropped from changeBatches so b()
        // stops counting it.
        for (Object obj : items) {
            ChangeInfo changeInfo = (ChangeInfo) obj;
            animator.startChangeAnimation(changeInfo);
        }
        items.clear();
        animator.changeBatches.remove(items);
    }
}
