package com.sydedex.mapapi;

final class TickTask implements Runnable{

	TickTask(final AbstractTimer timer) {
		this.timer=timer;
	}

	@Override
	final public void run() {
		// elapsed counts runs times interval, not wall time. With duration=1000 and interval=300,
		// elapsed reaches 1200 on the fourth run and the timer stops.
		timer.elapsed+=timer.interval;
		if (timer.duration != -1 && timer.elapsed > timer.duration)
			timer.running=false;

		if (!timer.isRunning()) {
			timer.handler.removeCallbacks(this);
			timer.handler=null;
			timer.onEnd();
		} else {
			// Returning here posts nothing more and never calls onEnd(), so running stays true.
			if (!GlobalStore.isRunning()) {
				return;
			}
			long startTime=System.currentTimeMillis();
			// Posting before onTick() queues the next tick even if onTick() is slow. The sleep pads
			// each run up to interval ms.
			timer.postTick();
			timer.onTick();
			long endtime=System.currentTimeMillis();
			long time=endtime - startTime;
			if (time < timer.interval) {
				try {
					Thread.sleep(timer.interval - time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	
	}

	private AbstractTimer timer;
}
