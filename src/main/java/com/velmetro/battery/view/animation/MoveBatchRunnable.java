package com.velmetro.battery.view.animation;

import java.util.ArrayList;

class MoveBatchRunnable implements Runnable {

    final RecyclerItemAnimator animator;
    final ArrayList items;

    MoveBatchRunnable(RecyclerItemAnimator animator, ArrayList items) {
        this.animator = animator;
        this.items = items;
    }

    @Override
    public void run() {
        // items holds only MoveInfo. The batch is emptied and dropped from moveBatches so b()
        // stops counting it.
        for (Object obj : items) {
            MoveInfo moveInfo = (MoveInfo) obj;
            animator.startMoveAnimation(moveInfo.holder, moveInfo.fromX, moveInfo.fromY, moveInfo.toX, moveInfo.toY);
        }
        items.clear();
        animator.moveBatches.remove(items);
    }
}
