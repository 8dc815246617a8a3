package com.velmetro.battery.view.animation;

import android.support.v4.view.ca;
import android.support.v4.view.ed;
import android.support.v7.widget.fc;
import android.support.v7.widget.ft;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator that fades removed items out, then runs the moves and changes,
 * and finally fades the added items in.
 */

public class RecyclerItemAnimator extends ft {


    /**
     * Requests sit in the pending lists until a() runs.
     */
    private ArrayList<fc> pendingRemovals = new ArrayList<>();
    private ArrayList<fc> pendingAdditions = new ArrayList<>();
    private ArrayList<MoveInfo> pendingMoves = new ArrayList<MoveInfo>();
    private ArrayList<ChangeInfo> pendingChanges = new ArrayList<>();

    /**
     * Copies that are scheduled but not started yet. They are kept so they can still be cancelled.
     */
    ArrayList<ArrayList<fc>> additionsBatches = new ArrayList<>();
    ArrayList<ArrayList<MoveInfo>> moveBatches = new ArrayList<>();
    ArrayList<ArrayList<ChangeInfo>> changeBatches = new ArrayList<>();

    /**
     * Holders whose animation is currently running.
     */
    ArrayList<fc> addAnimations = new ArrayList<>();
    ArrayList<fc> moveAnimations = new ArrayList<>();
    ArrayList<fc> removeAnimations = new ArrayList<>();
    ArrayList<fc> changeAnimations = new ArrayList<>();

    public RecyclerItemAnimator() {

    }

    /**
     * Starts the animations that were queued since the last run.
     */
    @Override
    public void a() {
        boolean removalsPending = !pendingRemovals.isEmpty();
        boolean movesPending = !pendingMoves.isEmpty();
        boolean changesPending = !pendingChanges.isEmpty();
        boolean additionsPending = !pendingAdditions.isEmpty();
        // With nothing queued this returns early and dispatches no finished callback.
        if (!removalsPending && !movesPending && !additionsPending && !changesPending) {
            return;
        }
        // Removals start at once. Moves, changes and additions are delayed behind them.
        for (fc holder : pendingRemovals) {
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
                // The first moved view is only used to post the runnable. The delay f() is the
                // same value counted as removeDuration below.
                View view = moves.get(0).holder.itemView;
                ca.a(view, mover, f());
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
                // Changes also wait f() behind removals. The first old holder's view is only used
                // to post.
                fc holder = changes.get(0).oldHolder;
                ca.a(holder.itemView, changer, f());
            } else {
                changer.run();
            }
        }
        if (additionsPending) {
            final ArrayList<fc> additions = new ArrayList<>();
            additions.addAll(pendingAdditions);
            additionsBatches.add(additions);
            pendingAdditions.clear();
            AddBatchRunnable adder = new AddBatchRunnable(this, additions);

            // Additions run after the removals and after the longer of the moves and changes
            if (!removalsPending && !movesPending && !changesPending) {
                adder.run();
            } else {
                // Moves and changes run side by side, so only the longer one counts. With f()=120,
                // d()=250 and g()=300, additions start after 420.
                long removeDuration = removalsPending ? f() : 0;
                long moveDuration = movesPending ? d() : 0;
                long changeDuration = changesPending ? g() : 0;
                long totalDelay = removeDuration + Math.max(moveDuration, changeDuration);
                View view = additions.get(0).itemView;
                ca.a(view, adder, totalDelay);
            }
        }
    }


    //
    //   Removal Procedures
    //


    @Override
    public boolean a(fc holder) {
        // Cancel any animations for any views that may be attached to the holder
        cancelAnimationsFor(holder);
        pendingRemovals.add(holder);
        return true;
    }

    private void startRemoveAnimation(final fc holder) {
        final View view = holder.itemView;
        final ed animation = ca.q(view);
        removeAnimations.add(holder);
        // Fades to alpha 0 over 450 ms. removeAnimations tracks the holder so c(fc) and c() can
        // stop it mid-run.
        animation.a(450L).a(0.0F).a(new RemoveAnimatorListener(this, holder, animation)).c();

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
    public boolean b(fc holder) {
        cancelAnimationsFor(holder);
        // Hidden at alpha 0 until its batch fades it in to 1.0 over 300 ms.
        ca.c(holder.itemView, 0.0F);
        pendingAdditions.add(holder);
        return true;
    }

    /**
     * Add a fc to the animated values and start animation
     *
     * @param holder The fc being added
     */
    final void startAddAnimation(fc holder) {
        final View view = holder.itemView;

        final ed animation = ca.q(view);
        addAnimations.add(holder);
        animation.a(1.0F).a(300L).a(new AddAnimatorListener(this, holder, animation)).c();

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
    public boolean a(fc holder, int fromX, int fromY, int toX, int toY) {
        final View view = holder.itemView;
        // The current translation is read before cancelAnimationsFor. This way an interrupted move
        // continues from where the view is drawn.
        fromX += ca.m(holder.itemView);
        fromY += ca.n(holder.itemView);
        cancelAnimationsFor(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        // There is no need to add the animation to a "tracked list" if there is no animation
        if (deltaX == 0 && deltaY == 0) {
            i(holder);
            return false;
        }
        // Offsets the view back by the delta so it still appears at its old spot until
        // startMoveAnimation brings the translation to 0. With fromX 100 and toX 300, translationX
        // becomes -200.
        if (deltaX != 0) {
            ca.a(view, (float) -deltaX);
        }
        if (deltaY != 0) {
            ca.b(view, (float) -deltaY);
        }
        pendingMoves.add(new MoveInfo(holder, fromX, fromY, toX, toY));

        return true;
    }

    /**
     * Starts the move animation of a holder that is tracked as being moved.
     */
    final void startMoveAnimation(fc holder, int fromX, int fromY, int toX, int toY) {
        final View view = holder.itemView;
        final int deltaX = toX - fromX;
        final int deltaY = toY - fromY;
        // Only the axes that actually change are animated.
        if (deltaX != 0) {
            ca.q(view).b(0.0F);
        }
        if (deltaY != 0) {
            ca.q(view).c(0.0F);
        }
        final ed animation = ca.q(view);
        moveAnimations.add(holder);
        // Uses the same d() that a() counts as moveDuration.
        animation.a(d()).a(new MoveAnimatorListener(this, holder, deltaX, deltaY, animation)).c();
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
    public boolean a(fc oldHolder, fc newHolder, int fromX, int fromY, int toX, int toY) {

        // The same holder on both sides has nothing to cross-fade, so it is treated as a plain
        // move.
        if (oldHolder == newHolder) {
            return a(oldHolder, fromX, fromY, toX, toY);
        }
        // These are read before cancelling and written back afterwards, so the old view keeps its
        // drawn state.
        final float prevTranslationX = ca.m(oldHolder.itemView);
        final float prevTranslationY = ca.n(oldHolder.itemView);
        final float prevAlpha = ca.f(oldHolder.itemView);
        cancelAnimationsFor(oldHolder);
        // With fromX 0, toX 100 and prevTranslationX 20, deltaX is 80.
        int deltaX = (int) (toX - fromX - prevTranslationX);
        int deltaY = (int) (toY - fromY - prevTranslationY);
        // prepare for animation by setting values
        ca.a(oldHolder.itemView, prevTranslationX);
        ca.b(oldHolder.itemView, prevTranslationY);
        ca.c(oldHolder.itemView, prevAlpha);

        // newHolder may be null. In that case only the old view animates.
        if (newHolder != null) {
            cancelAnimationsFor(newHolder);
            // The new view starts invisible at the old view's drawn position, then slides to 0 and
            // fades in.
            ca.a(newHolder.itemView, (float) -deltaX);
            ca.b(newHolder.itemView, (float) -deltaY);
            ca.c(newHolder.itemView, 0.0F);
        }
        pendingChanges.add(new ChangeInfo(oldHolder, newHolder, fromX, fromY, toX, toY));
        return true;
    }

    void startChangeAnimation(final ChangeInfo changeInfo) {
        final fc oldHolder = changeInfo.oldHolder;
        final View view = oldHolder == null ? null : oldHolder.itemView;
        final fc newHolder = changeInfo.newHolder;
        final View newView = newHolder != null ? newHolder.itemView : null;

        // move the old view to the new position and fade it out
        if (view != null) {
            final ed oldViewAnim = ca.q(view).a(g());
            changeAnimations.add(changeInfo.oldHolder);
            // The old view slides by toX - fromX and fades out over g(), the same duration the new
            // view uses to fade in.
            oldViewAnim.b((float) (changeInfo.toX - changeInfo.fromX));
            oldViewAnim.c(changeInfo.toY - changeInfo.fromY);
            oldViewAnim.a(0.0F).a(new ChangeOldAnimatorListener(this, changeInfo, oldViewAnim)).c();
        }
        // animate the new view
        if (newView != null) {
            final ed newViewAnimation = ca.q(newView);
            changeAnimations.add(changeInfo.newHolder);
            newViewAnimation.b(0.0F).c(0.0F).a(g()).a(1.0F).a(new ChangeNewAnimatorListener(this, changeInfo, newViewAnimation, newView)).c();
        }
    }


    private void removeChangeFromList(List<ChangeInfo> changes, fc item) {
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
    private boolean clearChangeHolder(ChangeInfo changeInfo, fc item) {
        boolean oldItem = false;
        // Clearing newHolder passes false to a(item, oldItem). Clearing oldHolder passes true.
        if (changeInfo.newHolder == item) {
            changeInfo.newHolder = null;
        } else if (changeInfo.oldHolder == item) {
            changeInfo.oldHolder = null;
            oldItem = true;
        } else {

            return false;
        }

        // Resets the view to its rest state before reporting the holder done.
        ca.c(item.itemView, 1.0F);
        ca.a(item.itemView, 0.0F);
        ca.b(item.itemView, 0.0F);
        a(item, oldItem);
        return true;
    }

    /**
     * Ends every queued, batched or running animation of this holder and resets its view. It then
     * dispatches the finished callback if nothing else remains.
     */
    @Override
    public void c(fc item) {
        final View view = item.itemView;
        // STHHHHHHHHOOOOOOOOOOOOOOOP IIIIIIIIIIIIIIIIIIIIIIIIT

        ca.q(view).b();

        // Iterate over any pending moves to see if we match the viewHolder?
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            MoveInfo moveInfo = pendingMoves.get(i);
            if (moveInfo.holder == item) {
                ca.b(view, 0.0F);
                ca.a(view, 0.0F);
                i(item);
                pendingMoves.remove(i);
            }
        }

        removeChangeFromList(pendingChanges, item);
        // A removal that never started gets its alpha restored to 1 before h(item).
        if (pendingRemovals.remove(item)) {
            ca.c(view, 1.0F);
            h(item);
        }

        if (pendingAdditions.remove(item)) {
            ca.c(view, 1.0F);
            j(item);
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
                    ca.b(view, 0.0F);
                    ca.a(view, 0.0F);
                    i(item);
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
            ArrayList<fc> additions = additionsBatches.get(i);
            if (additions.remove(item)) {
                ca.c(view, 1.0F);
                j(item);
                if (additions.isEmpty()) {
                    additionsBatches.remove(i);
                }
            }
        }


        // drop the holder from the running animation lists

        if (removeAnimations.remove(item));
        if (addAnimations.remove(item));
        if (changeAnimations.remove(item));
        if (moveAnimations.remove(item));

        // Runs last, so the check sees the lists already updated.
        dispatchFinishedWhenDone();
    }

    /**
     * Cancels any existing animations for the underlying viewHolder
     *
     * @param item Check this item for any animations.
     */
    private void cancelAnimationsFor(fc item) {
        final View view = item.itemView;
        android.support.v4.a.a_2.a(view);

        // c(item) also reports the holder finished, so a new request starts from rest.
        c(item);
    }

    @Override
    public boolean b() {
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
        // h() fires only when all eleven lists are empty.
        if (!b()) {
            h();
        }
    }

    @Override
    public void c() {
        // Ends everything at once. Pending work goes first, then batches still waiting for their
        // delay, then running animations.
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            final MoveInfo moveInfo = pendingMoves.get(i);
            final View view = moveInfo.holder.itemView;
            ca.b(view, 0.0F);
            ca.a(view, 0.0F);
            i(moveInfo.holder);
            pendingMoves.remove(i);
        }
        for (int i = pendingRemovals.size() - 1; i >= 0; i--) {
            fc holder = pendingRemovals.get(i);
            h(holder);
            pendingRemovals.remove(i);
        }

        for (int i = pendingAdditions.size() - 1; i >= 0; i--) {
            fc item = pendingAdditions.get(i);
            final View view = item.itemView;
            ca.c(view, 1.0F);
            j(item);
            pendingAdditions.remove(i);
        }
        for (int i = pendingChanges.size() - 1; i >= 0; i--) {
            ChangeInfo changeInfo = pendingChanges.get(i);
            cancelChangeAnimation(changeInfo);
        }
        pendingChanges.clear();
        if (!b()) {
            return;
        }
        // With all pending actions canceled, we must now cancel all pending animations

        for (int i = moveBatches.size() - 1; i >= 0; --i) {
            ArrayList<MoveInfo> batch = moveBatches.get(i);
            for (int j = batch.size() - 1; j >= 0; j--) {
                final MoveInfo moveInfo = batch.get(j);
                final View view = moveInfo.holder.itemView;
                ca.b(view, 0.0F);
                ca.a(view, 0.0F);
                i(moveInfo.holder);
                batch.remove(j);
                if ( batch.isEmpty() ) {
                    moveBatches.remove(batch);
                }
            }
        }
        for (int i = additionsBatches.size() - 1; i >=0; i--) {
            ArrayList<fc> batch = additionsBatches.get(i);
            for (int j = batch.size() - 1; j >= 0; j--) {
                fc item = batch.get(j);
                final View view = item.itemView;
                ca.c(view, 1.0F);
                j(item);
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

        h();
    }

    void cancelAnimations(List<fc> holders) {
        for (int i = holders.size() - 1; i >= 0; i--) {
            ca.q(holders.get(i).itemView).b();
        }
    }



}
