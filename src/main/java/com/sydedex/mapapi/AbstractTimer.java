package com.sydedex.mapapi;

import android.os.Handler;

/**
 * Abstract timer class. Like JDK <code>javax.swing.Timer</code> the timer can
 * be set to tick at a fixed interval and execute <code>onTick()</code> code. The timer
 * also has an overall duration after which the timer will stop.
 */
abstract class AbstractTimer{
	/** How often the timer should "fire" */
	protected int interval;

	/**
	 * How long before we stop: a value of -1 indicates it runs for ever
	 * (until cancelled, see below)
	 */
	protected int duration;

	/** Handler for inserting runnable tasks */
	Handler handler=null;

	/** How long timer has already been running */
	int elapsed=0;

	/** Whether the timer is running */
	boolean running=false;

	/** The timer task that is repetitively run at the interval rate */
	private Runnable tickTask=new TickTask(this);

	/**
	 * @param duration
	 *            Number of milliseconds to run for
	 * @param interval
	 *            Number of milliseconds between ticks
	 */
	public AbstractTimer(final int duration, final int interval) {
		this.duration=duration;
		this.interval=interval;
	}

	/**
	 * Start the timer
	 */
	public final void start() {
		// Calling again while running keeps elapsed and the handler but still posts another tick.
		if (!this.running) { // otherwise it's already running
			// The Handler binds to the calling thread's Looper, so start() must run on a thread that
			// has one.
			this.handler=new Handler();
			this.running=true;
			this.elapsed=0;
		}
		postTick();
	}

	/**
	 * Stop the timer. Will result in a <code>onEnd()</code> being called.
	 */
	public final void stop() {
		// Runs the task once directly. With running false it drops queued ticks, clears the handler and
		// calls onEnd(). Without a handler the timer has already ended (or never started): nothing to stop.
		this.running=false;
		if (this.handler != null) tickTask.run();
	}

	/**
	 * Return whether timer is currently running, or has been cancelled.
	 * 
	 * @return TRUE if running otherwise cancelled
	 */
	public final boolean isRunning() {
		return running;
	}

	/**
	 * Post a runnable task
	 */
	protected final void postTick() {
		handler.post(tickTask);
	}

	/**
	 * Abstract method do be executed on every tick of the timer
	 */
	protected abstract void onTick();

	/**
	 * Abstract method do be executed when the timer has been cancelled or ended
	 */
	protected abstract void onEnd();

}
