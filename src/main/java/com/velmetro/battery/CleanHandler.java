/*
 * Drives the clean animation of ShortCutSaverActivity_Alter as a chain of messages, all run on the
 * handler's thread. Message 0 starts it, message 1 moves apps one at a time into the grid, and
 * message 2 clears the grid row by row before showing the result.
 */
package com.velmetro.battery;

import android.os.Handler;
import android.os.Message;

class CleanHandler extends Handler {
    final ShortCutSaverActivity_Alter alterActivity;

    CleanHandler(ShortCutSaverActivity_Alter alterActivity) {
        super();
        this.alterActivity = alterActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // A null or empty list stops the chain here, so no result is shown.
                if (alterActivity.pendingApps != null && alterActivity.pendingApps.size() > 0) {
                    alterActivity.startRotateAnimation();
                    // The count is saved before any app is moved, because the list empties as the
                    // animation runs and showCleanResult needs the original size.
                    alterActivity.pendingCount = alterActivity.pendingApps.size();
                    alterActivity.handler.sendEmptyMessage(1);
                }
                break;
            case 1:
                // Moves the head of pendingApps to the end of shownApps, one app every 60 ms; 10
                // apps take about 600 ms.
                alterActivity.shownApps.add(alterActivity.pendingApps.remove(0));
                alterActivity.adapter.notifyItemInserted(alterActivity.shownApps.size() - 1);
                if (alterActivity.pendingApps.size() > 0) {
                    alterActivity.handler.sendEmptyMessageDelayed(1, 60);
                } else {
                    // Waits 150 ms after the last insert before the grid starts clearing.
                    alterActivity.handler.sendEmptyMessageDelayed(2, 150);
                }
                break;
            case 2:
                if (alterActivity.shownApps.size() > 0) {
                    // Removes up to one row of columnCount items from the front every 400 ms. With
                    // 10 apps and 5 columns, two passes clear the grid and a third shows the
                    // result.
                    int removed = Math.min(alterActivity.columnCount, alterActivity.shownApps.size());
                    for (int i = 0; i < alterActivity.columnCount; i++) {
                        if (alterActivity.shownApps.size() > 0)
                            alterActivity.shownApps.remove(0);
                    }
                    alterActivity.adapter.notifyItemRangeRemoved(0, removed);
                    alterActivity.handler.sendEmptyMessageDelayed(2, 400);
                } else {
                    // Reached only once the grid is empty.
                    alterActivity.showCleanResult();
                }
                break;

        }
    }
}
