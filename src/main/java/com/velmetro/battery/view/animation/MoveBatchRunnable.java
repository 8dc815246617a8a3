/*
 * Runs one batch of MoveInfo records from RecyclerItemAnimator.runPendingAnimations, passing each
 * record's holder and from/to coordinates to startMoveAnimation. The animator calls it at once
 * when no removals are pending, and otherwise posts it getRemoveDuration() later.
 */
package com.velmetro.battery.view.animation;

import java.util.ArrayList;

class MoveBatchRunnable implements Runnable {

    final RecyclerItemAnimator animator;
    final ArrayList<MoveInfo> items;

    MoveBatchRunnable(RecyclerItemAnimator animator, ArrayList<MoveInfo> items) {
        this.animator = animator;
        this.items = items;
    }

    @Override
    public void run() {
        // The batch is emptied and dropped from moveBatches so isRunning() stops counting it.
        for (MoveInfo moveInfo : items) {
            animator.startMoveAnimation(moveInfo.holder, moveInfo.fromX, moveInfo.fromY, moveInfo.toX, moveInfo.toY);
        }
        items.clear();
        animator.moveBatches.remove(items);
    }
}
