package com.velmetro.battery;

/**
 * Shows the floating button held by its pre-draw listener once the posted delay has passed.
 */
class FabShowRunnable implements Runnable {

	final FabPreDrawListener preDrawListener;

	FabShowRunnable(FabPreDrawListener listener) {
		this.preDrawListener = listener;
	}

	@Override
	public void run() {
		preDrawListener.button.show();
	}
}
