package com.sydedex.mapapi;

final class t implements Runnable{

	t(final aH timer) {
		this.a=timer;
	}

	@Override
	final public void run() {
		// d counts runs times b, not wall time. With a=1000 and b=300, d reaches 1200 on the
		// fourth run and the timer stops.
		a.d+=a.b;
		if (a.a != -1 && a.d > a.a)
			a.e=false;

		if (!a.g()) {
			a.c_2.removeCallbacks(this);
			a.c_2=null;
			a.d();
		} else {
			// Returning here posts nothing more and never calls d(), so e stays true.
			if (!GlobalStore.issIsRuning()) {
				return;
			}
			long startTime=System.currentTimeMillis();
			// Posting before c() queues the next tick even if c() is slow. The sleep pads each run
			// up to b ms.
			a.h();
			a.c();
			long endtime=System.currentTimeMillis();
			long time=endtime - startTime;
			if (time < a.b) {
				try {
					Thread.sleep(a.b - time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	
	}

	private aH a;
}
