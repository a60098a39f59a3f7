package com.igaworks.displayad.ending;

import java.util.TimerTask;

// Marks the advertising ID as ready if the lookup has not finished in time
class AdIdTimeoutTask extends TimerTask {
	final AdIdThread thread;

	AdIdTimeoutTask(AdIdThread adIdThread) {
		thread = adIdThread;
	}

	@Override
	public void run() {
		// A false flag means the lookup already finished, so this does nothing.
		if (thread.adIdPending) {
			thread.onAdIdFinished();
		}
	}
}
