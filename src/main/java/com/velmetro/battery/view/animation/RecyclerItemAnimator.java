package com.velmetro.battery.view.animation;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator that fades removed items out, then runs the moves and changes,
 * and finally fades the added items in.
 */

public class RecyclerItemAnimator extends SimpleItemAnimator {


    /**
     * Requests sit in the pending lists until runPendingAnimations() runs.
     */
    private ArrayList<ViewHolder> pendingRemovals = new ArrayList<>();
    private ArrayList<ViewHolder> pendingAdditions = new ArrayList<>();
    private ArrayList<MoveInfo> pendingMoves = new ArrayList<MoveInfo>();
    private ArrayList<ChangeInfo> pendingChanges = new ArrayList<>();

    /**
     * Copies that are scheduled but not started yet. They are kept so they can still be cancelled.
     */
    ArrayList<ArrayList<ViewHolder>> additionsBatches = new ArrayList<>();
    ArrayList<ArrayList<MoveInfo>> moveBatches = new ArrayList<>();
    ArrayList<ArrayList<ChangeInfo>> changeBatches = new ArrayList<>();

    /**
     * Holders whose animation is currently running.
     */
    ArrayList<ViewHolder> addAnimations = new ArrayList<>();
    ArrayList<ViewHolder> moveAnimations = new ArrayList<>();
    ArrayList<ViewHolder> removeAnimations = new ArrayList<>();
    ArrayList<ViewHolder> changeAnimations = new ArrayList<>();

    public RecyclerItemAnimator() {

    }

    /**
     * Starts the animations that were queued since the last run.
     */
    @Override
    public void runPendingAnimations() {
        boolean removalsPending = !pendingRemovals.isEmpty();
        boolean movesPending = !pendingMoves.isEmpty();
        boolean changesPending = !pendingChanges.isEmpty();
        boolean additionsPending = !pendingAdditions.isEmpty();
        // With nothing queued this returns early and dispatches no finished callback.
        if (!removalsPending && !movesPending && !additionsPending && !changesPending) {
            return;
        }
        // Removals start at once. Moves, changes and additions are delayed behind them.
        for (ViewHolder holder : pendingRemovals) {
            startRemoveAnimation(holder);
        }
        pendingRemovals.clear();

        // Moves start once the removals are done
        if (movesPending) {
            // Moves are copied into their own batch so new requests can fill pendingMoves while
            // this batch waits.
            final ArrayList<MoveInfo> moves = new ArrayList<>();
            moves.addAll(pendingMoves);
            moveBatches.add(moves);
            pendingMoves.clear();
            Runnable mover = new MoveBatchRunnable(this, moves);
            if (removalsPending) {
                // The first moved view is only used to post the runnable. The delay getRemoveDuration() is the
                // same value counted as removeDuration below.
                View view = moves.get(0).holder.itemView;
                ViewCompat.postOnAnimationDelayed(view, mover, getRemoveDuration());
            } else {
                mover.run();
            }
        }

        if (changesPending) {
            final ArrayList<ChangeInfo> changes = new ArrayList<>();
            changes.addAll(pendingChanges);
            changeBatches.add(changes);
            pendingChanges.clear();
            ChangeBatchRunnable changer = new ChangeBatchRunnable(this, changes);
            if (removalsPending) {
                // Changes also wait getRemoveDuration() behind removals. The first old holder's view is only used
                // to post.
                ViewHolder holder = changes.get(0).oldHolder;
                ViewCompat.postOnAnimationDelayed(holder.itemView, changer, getRemoveDuration());
            } else {
                changer.run();
            }
        }
        if (additionsPending) {
            final ArrayList<ViewHolder> additions = new ArrayList<>();
            additions.addAll(pendingAdditions);
            additionsBatches.add(additions);
            pendingAdditions.clear();
            AddBatchRunnable adder = new AddBatchRunnable(this, additions);

            // Additions run after the removals and after the longer of the moves and changes
            if (!removalsPending && !movesPending && !changesPending) {
                adder.run();
            } else {
                // Moves and changes run side by side, so only the longer one counts. With getRemoveDuration()=120,
                // getMoveDuration()=250 and getChangeDuration()=250, additions start after 370.
                long removeDuration = removalsPending ? getRemoveDuration() : 0;
                long moveDuration = movesPending ? getMoveDuration() : 0;
                long changeDuration = changesPending ? getChangeDuration() : 0;
                long totalDelay = removeDuration + Math.max(moveDuration, changeDuration);
                View view = additions.get(0).itemView;
                ViewCompat.postOnAnimationDelayed(view, adder, totalDelay);
            }
        }
    }


    //
    //   Removal Procedures
    //


    @Override
    public boolean animateRemove(ViewHolder holder) {
        // Cancel any animations for any views that may be attached to the holder
        cancelAnimationsFor(holder);
        pendingRemovals.add(holder);
        return true;
    }

    private void startRemoveAnimation(final ViewHolder holder) {
        final View view = holder.itemView;
        final ViewPropertyAnimatorCompat animation = ViewCompat.animate(view);
        removeAnimations.add(holder);
        // Fades to alpha 0 over getRemoveDuration(), the delay the moves and additions wait.
        // removeAnimations tracks the holder so endAnimation and endAnimations can stop it mid-run.
        animation.setDuration(getRemoveDuration()).alpha(0.0F).setListener(new RemoveAnimatorListener(this, holder, animation)).start();

    }


    //
    //    Addition Procedures
    //

    /**
     * Hides the item and queues it to fade in when the pending animations run.
     *
     * @param holder The item that is being added.
     */
    @Override
    public boolean animateAdd(ViewHolder holder) {
        cancelAnimationsFor(holder);
        // Hidden at alpha 0 until its batch fades it in to 1.0 over 300 ms.
        ViewCompat.setAlpha(holder.itemView, 0.0F);
        pendingAdditions.add(holder);
        return true;
    }

    /**
     * Add a ViewHolder to the animated values and start animation
     *
     * @param holder The ViewHolder being added
     */
    final void startAddAnimation(ViewHolder holder) {
        final View view = holder.itemView;

        final ViewPropertyAnimatorCompat animation = ViewCompat.animate(view);
        addAnimations.add(holder);
        animation.alpha(1.0F).setDuration(300L).setListener(new AddAnimatorListener(this, holder, animation)).start();

    }





    //
    //   Move Procedures
    //

    /**
     * Queues a move of the holder from its current position to the given one.
     *
     * @param holder Item being moved.
     * @param fromX  current
     * @param fromY  current
     * @param toX    move to
     * @param toY    move to
     * @return false if there is nothing to move
     */
    @Override
    public boolean animateMove(ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        final View view = holder.itemView;
        // The current translation is read before cancelAnimationsFor. This way an interrupted move
        // continues from where the view is drawn.
        fromX += ViewCompat.getTranslationX(holder.itemView);
        fromY += ViewCompat.getTranslationY(holder.itemView);
        cancelAnimationsFor(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        // There is no need to add the animation to a "tracked list" if there is no animation
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        // Offsets the view back by the delta so it still appears at its old spot until
        // startMoveAnimation brings the translation to 0. With fromX 100 and toX 300, translationX
        // becomes -200.
        if (deltaX != 0) {
            ViewCompat.setTranslationX(view, -deltaX);
        }
        if (deltaY != 0) {
            ViewCompat.setTranslationY(view, -deltaY);
        }
        pendingMoves.add(new MoveInfo(holder, fromX, fromY, toX, toY));

        return true;
    }

    /**
     * Starts the move animation of a holder that is tracked as being moved.
     */
    final void startMoveAnimation(ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        final View view = holder.itemView;
        final int deltaX = toX - fromX;
        final int deltaY = toY - fromY;
        // Only the axes that actually change are animated.
        if (deltaX != 0) {
            ViewCompat.animate(view).translationX(0.0F);
        }
        if (deltaY != 0) {
            ViewCompat.animate(view).translationY(0.0F);
        }
        final ViewPropertyAnimatorCompat animation = ViewCompat.animate(view);
        moveAnimations.add(holder);
        // Uses the same getMoveDuration() that runPendingAnimations() counts as moveDuration.
        animation.setDuration(getMoveDuration()).setListener(new MoveAnimatorListener(this, holder, deltaX, deltaY, animation)).start();
    }

    /**
     * Queues a change from the old holder to the new one. When both are the same holder
     * this is handled as a move.
     *
     * @param oldHolder
     * @param newHolder
     * @param fromX     ChangeItem fromX absolute coord
     * @param fromY     ChangeItem fromY absolute coord
     * @param toX       ChangeItem toX absolute coord
     * @param toY       ChangeItem toY absolute coord
     */
    @Override
    public boolean animateChange(ViewHolder oldHolder, ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {

        // The same holder on both sides has nothing to cross-fade, so it is treated as a plain
        // move.
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY);
        }
        // These are read before cancelling and written back afterwards, so the old view keeps its
        // drawn state.
        final float prevTranslationX = ViewCompat.getTranslationX(oldHolder.itemView);
        final float prevTranslationY = ViewCompat.getTranslationY(oldHolder.itemView);
        final float prevAlpha = ViewCompat.getAlpha(oldHolder.itemView);
        cancelAnimationsFor(oldHolder);
        // With fromX 0, toX 100 and prevTranslationX 20, deltaX is 80.
        int deltaX = (int) (toX - fromX - prevTranslationX);
        int deltaY = (int) (toY - fromY - prevTranslationY);
        // prepare for animation by setting values
        ViewCompat.setTranslationX(oldHolder.itemView, prevTranslationX);
        ViewCompat.setTranslationY(oldHolder.itemView, prevTranslationY);
        ViewCompat.setAlpha(oldHolder.itemView, prevAlpha);

        // newHolder may be null. In that case only the old view animates.
        if (newHolder != null) {
            cancelAnimationsFor(newHolder);
            // The new view starts invisible at the old view's drawn position, then slides to 0 and
            // fades in.
            ViewCompat.setTranslationX(newHolder.itemView, -deltaX);
            ViewCompat.setTranslationY(newHolder.itemView, -deltaY);
            ViewCompat.setAlpha(newHolder.itemView, 0.0F);
        }
        pendingChanges.add(new ChangeInfo(oldHolder, newHolder, fromX, fromY, toX, toY));
        return true;
    }

    void startChangeAnimation(final ChangeInfo changeInfo) {
        final ViewHolder oldHolder = changeInfo.oldHolder;
        final View oldView = oldHolder == null ? null : oldHolder.itemView;
        final ViewHolder newHolder = changeInfo.newHolder;
        final View newView = newHolder != null ? newHolder.itemView : null;

        // move the old view to the new position and fade it out
        if (oldView != null) {
            final ViewPropertyAnimatorCompat oldViewAnim = ViewCompat.animate(oldView).setDuration(getChangeDuration());
            changeAnimations.add(changeInfo.oldHolder);
            // The old view slides by toX - fromX and fades out over getChangeDuration(), the same duration the new
            // view uses to fade in.
            oldViewAnim.translationX(changeInfo.toX - changeInfo.fromX);
            oldViewAnim.translationY(changeInfo.toY - changeInfo.fromY);
            oldViewAnim.alpha(0.0F).setListener(new ChangeOldAnimatorListener(this, changeInfo, oldViewAnim)).start();
        }
        // animate the new view
        if (newView != null) {
            final ViewPropertyAnimatorCompat newViewAnimation = ViewCompat.animate(newView);
            changeAnimations.add(changeInfo.newHolder);
            newViewAnimation.translationX(0.0F).translationY(0.0F).setDuration(getChangeDuration()).alpha(1.0F).setListener(new ChangeNewAnimatorListener(this, changeInfo, newViewAnimation, newView)).start();
        }
    }


    private void removeChangeFromList(List<ChangeInfo> changes, ViewHolder item) {
        // Walks backwards so removing entries doesn't skip any. An entry is dropped only once both
        // of its holders are cleared.
        for (int i = changes.size() - 1; i >= 0; i--) {
            final ChangeInfo info = changes.get(i);
            if (clearChangeHolder(info, item)) {
                if (info.oldHolder == null && info.newHolder == null) {
                    changes.remove(info);
                }
            }
        }
    }

    private void cancelChangeAnimation(ChangeInfo changeInfo) {
        if (changeInfo.oldHolder != null) {
            clearChangeHolder(changeInfo, changeInfo.oldHolder);
        }
        if (changeInfo.newHolder != null) {
            clearChangeHolder(changeInfo, changeInfo.newHolder);
        }
    }

    /**
     * @param changeInfo The change information to update
     * @param item       The holder to clear from the change
     * @return True if the info was updated, false otherwise.
     */
    private boolean clearChangeHolder(ChangeInfo changeInfo, ViewHolder item) {
        boolean oldItem = false;
        // Clearing newHolder passes false to dispatchChangeFinished(item, oldItem). Clearing oldHolder passes true.
        if (changeInfo.newHolder == item) {
            changeInfo.newHolder = null;
        } else if (changeInfo.oldHolder == item) {
            changeInfo.oldHolder = null;
            oldItem = true;
        } else {

            return false;
        }

        // Resets the view to its rest state before reporting the holder done.
        ViewCompat.setAlpha(item.itemView, 1.0F);
        ViewCompat.setTranslationX(item.itemView, 0.0F);
        ViewCompat.setTranslationY(item.itemView, 0.0F);
        dispatchChangeFinished(item, oldItem);
        return true;
    }

    /**
     * Ends every queued, batched or running animation of this holder and resets its view. It then
     * dispatches the finished callback if nothing else remains.
     */
    @Override
    public void endAnimation(ViewHolder item) {
        final View view = item.itemView;
        // STHHHHHHHHOOOOOOOOOOOOOOOP IIIIIIIIIIIIIIIIIIIIIIIIT

        ViewCompat.animate(view).cancel();

        // Iterate over any pending moves to see if we match the viewHolder?
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            MoveInfo moveInfo = pendingMoves.get(i);
            if (moveInfo.holder == item) {
                ViewCompat.setTranslationY(view, 0.0F);
                ViewCompat.setTranslationX(view, 0.0F);
                dispatchMoveFinished(item);
                pendingMoves.remove(i);
            }
        }

        removeChangeFromList(pendingChanges, item);
        // A removal that never started gets its alpha restored to 1 before dispatchRemoveFinished(item).
        if (pendingRemovals.remove(item)) {
            ViewCompat.setAlpha(view, 1.0F);
            dispatchRemoveFinished(item);
        }

        if (pendingAdditions.remove(item)) {
            ViewCompat.setAlpha(view, 1.0F);
            dispatchAddFinished(item);
        }
        for (int i = changeBatches.size() - 1; i >= 0; i--) {
            final ArrayList<ChangeInfo> changes = changeBatches.get(i);
            removeChangeFromList(changes, item);
            if (changes.isEmpty()) {
                changeBatches.remove(i);
            }
        }
        for (int i = moveBatches.size() - 1; i >= 0; i--) {
            final ArrayList<MoveInfo> batch = moveBatches.get(i);
            for (int j = batch.size() -1; j >= 0; j--) {
                MoveInfo moveInfo = batch.get(j);
                if (moveInfo.holder == item) {
                    ViewCompat.setTranslationY(view, 0.0F);
                    ViewCompat.setTranslationX(view, 0.0F);
                    dispatchMoveFinished(item);
                    batch.remove(j);
                    if (batch.isEmpty()) {
                        moveBatches.remove(i);
                    }
                    // Only the first match in each batch is handled.
                    break;
                }
            }
        }
        for (int i = additionsBatches.size() - 1; i >= 0; i--) {
            ArrayList<ViewHolder> additions = additionsBatches.get(i);
            if (additions.remove(item)) {
                ViewCompat.setAlpha(view, 1.0F);
                dispatchAddFinished(item);
                if (additions.isEmpty()) {
                    additionsBatches.remove(i);
                }
            }
        }


        // drop the holder from the running animation lists

        removeAnimations.remove(item);
        addAnimations.remove(item);
        changeAnimations.remove(item);
        moveAnimations.remove(item);

        // Runs last, so the check sees the lists already updated.
        dispatchFinishedWhenDone();
    }

    /**
     * Cancels any existing animations for the underlying viewHolder
     *
     * @param item Check this item for any animations.
     */
    private void cancelAnimationsFor(ViewHolder item) {
        final View view = item.itemView;
        view.animate().setInterpolator(new android.animation.ValueAnimator().getInterpolator());

        // endAnimation(item) also reports the holder finished, so a new request starts from rest.
        endAnimation(item);
    }

    @Override
    public boolean isRunning() {
        // True while anything is pending, batched but not started, or running.
        return (!pendingAdditions.isEmpty() || !pendingChanges.isEmpty() || !pendingMoves.isEmpty()
                || !pendingRemovals.isEmpty() || !moveAnimations.isEmpty() || !removeAnimations.isEmpty()
                || !addAnimations.isEmpty() || !changeAnimations.isEmpty() || !moveBatches.isEmpty()
                || !additionsBatches.isEmpty() || !changeBatches.isEmpty());
    }

    /**
     * Dispatches the finished callback once nothing is pending or running.
     */
    final void dispatchFinishedWhenDone() {
        // dispatchAnimationsFinished() fires only when all eleven lists are empty.
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimations() {
        // Ends everything at once. Pending work goes first, then batches still waiting for their
        // delay, then running animations.
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            final MoveInfo moveInfo = pendingMoves.get(i);
            final View view = moveInfo.holder.itemView;
            ViewCompat.setTranslationY(view, 0.0F);
            ViewCompat.setTranslationX(view, 0.0F);
            dispatchMoveFinished(moveInfo.holder);
            pendingMoves.remove(i);
        }
        for (int i = pendingRemovals.size() - 1; i >= 0; i--) {
            ViewHolder holder = pendingRemovals.get(i);
            dispatchRemoveFinished(holder);
            pendingRemovals.remove(i);
        }

        for (int i = pendingAdditions.size() - 1; i >= 0; i--) {
            ViewHolder item = pendingAdditions.get(i);
            final View view = item.itemView;
            ViewCompat.setAlpha(view, 1.0F);
            dispatchAddFinished(item);
            pendingAdditions.remove(i);
        }
        for (int i = pendingChanges.size() - 1; i >= 0; i--) {
            ChangeInfo changeInfo = pendingChanges.get(i);
            cancelChangeAnimation(changeInfo);
        }
        pendingChanges.clear();
        if (!isRunning()) {
            return;
        }
        // With all pending actions canceled, we must now cancel all pending animations

        for (int i = moveBatches.size() - 1; i >= 0; --i) {
            ArrayList<MoveInfo> batch = moveBatches.get(i);
            for (int j = batch.size() - 1; j >= 0; j--) {
                final MoveInfo moveInfo = batch.get(j);
                final View view = moveInfo.holder.itemView;
                ViewCompat.setTranslationY(view, 0.0F);
                ViewCompat.setTranslationX(view, 0.0F);
                dispatchMoveFinished(moveInfo.holder);
                batch.remove(j);
                if ( batch.isEmpty() ) {
                    moveBatches.remove(batch);
                }
            }
        }
        for (int i = additionsBatches.size() - 1; i >=0; i--) {
            ArrayList<ViewHolder> batch = additionsBatches.get(i);
            for (int j = batch.size() - 1; j >= 0; j--) {
                ViewHolder item = batch.get(j);
                final View view = item.itemView;
                ViewCompat.setAlpha(view, 1.0F);
                dispatchAddFinished(item);
                batch.remove(j);
                if ( batch.isEmpty() ) {
                    additionsBatches.remove(batch);
                }
            }
        }
        for (int i = changeBatches.size() - 1; i >= 0; i--) {
            ArrayList<ChangeInfo> batch = changeBatches.get(i);
            for (int j = batch.size() - 1; j >=0; j--) {
                cancelChangeAnimation(batch.get(j));
                if (batch.isEmpty()) {
                    changeBatches.remove(batch);
                }
            }
        }
        cancelAnimations(removeAnimations);
        cancelAnimations(moveAnimations);
        cancelAnimations(addAnimations);
        cancelAnimations(changeAnimations);

        dispatchAnimationsFinished();
    }

    void cancelAnimations(List<ViewHolder> holders) {
        for (int i = holders.size() - 1; i >= 0; i--) {
            ViewCompat.animate(holders.get(i).itemView).cancel();
        }
    }



}
