/*
 * Posted by hide() to raise revealLayout above rootLayout once the shrink ends; skipped if
 * release() cleared it.
 */
package com.velmetro.battery.fragment;

/*package*/ class BringToFrontTask implements Runnable {
    final ChargeController controller;

    BringToFrontTask(final ChargeController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.revealLayout != null) {
            controller.revealLayout.bringToFront();
        }
    }
}
