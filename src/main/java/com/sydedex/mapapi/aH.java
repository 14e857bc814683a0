package com.sydedex.mapapi;

import android.os.Handler;

/**
 * Abstract timer class. Like JDK <code>javax.swing.Timer</code> the timer can
 * be set to tick at a fixed interval and execute <code>c()</code> code. The timer
 * also has an overall duration after which the timer will stop.
 */
abstract class aH{
	/** How often the timer should "fire" */
	protected int b;

	/**
	 * How long before we stop: a value of -1 indicates it runs for ever
	 * (until cancelled, see below)
	 */
	protected int a;

	/** Handler for inserting runnable tasks */
	Handler c_2=null;

	/** How long timer has already been running */
	int d=0;

	/** Whether the timer is running */
	boolean e=false;

	/** The timer task that is repetitively run at the interval rate */
	private Runnable f=new t(this);

	/**
	 * @param a
	 *            Number of milliseconds to run for
	 * @param b
	 *            Number of milliseconds between ticks
	 */
	public aH(final int a, final int b) {
		this.a=a;
		this.b=b;
	}

	/**
	 * Start the timer
	 */
	public final void e() {
		// Calling again while running keeps d and the handler but still posts another tick.
		if (!this.e) { // otherwise it's already running
			// The Handler binds to the calling thread's Looper, so e() must run on a thread that
			// has one.
			this.c_2=new Handler();
			this.e=true;
			this.d=0;
		}
		h();
	}

	/**
	 * Stop the timer. Will result in a <code>d()</code> being called.
	 */
	public final void f() {
		// Runs the task once directly. With e false it drops queued ticks, clears the handler and
		// calls d(). Without a handler the timer has already ended (or never started): nothing to stop.
		this.e=false;
		if (this.c_2 != null) f.run();
	}

	/**
	 * Return whether timer is currently running, or has been cancelled.
	 * 
	 * @return TRUE if running otherwise cancelled
	 */
	public final boolean g() {
		return e;
	}

	/**
	 * Post a runnable task
	 */
	protected final void h() {
		c_2.post(f);
	}

	/**
	 * Abstract method do be executed on every tick of the timer
	 */
	protected abstract void c();

	/**
	 * Abstract method do be executed when the timer has been cancelled or ended
	 */
	protected abstract void d();

}
