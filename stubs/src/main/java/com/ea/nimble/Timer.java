package com.ea.nimble;

import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for the publisher SDK's (com.ea.nimble) timer: runs its action on the main thread after a
 * delay in seconds, once or repeating, until cancelled.
 */
public class Timer
{
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private final Runnable m_tick;
	private long m_delayMillis;
	private boolean m_repeat;

	public Timer(final Runnable action)
	{
		m_tick = new Runnable() {
			@Override
			public void run()
			{
				if (m_repeat)
				{
					m_handler.postDelayed(this, m_delayMillis);
				}
				action.run();
			}
		};
	}

	public void schedule(double seconds, boolean repeat)
	{
		cancel();
		m_delayMillis = (long)(seconds * 1000);
		m_repeat = repeat;
		m_handler.postDelayed(m_tick, m_delayMillis);
	}

	public void cancel()
	{
		m_handler.removeCallbacks(m_tick);
	}
}
