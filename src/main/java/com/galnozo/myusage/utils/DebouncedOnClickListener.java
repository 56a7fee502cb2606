package com.galnozo.myusage.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A Debouncing {@link View.OnClickListener}: Rejects clicks that happen in too rapid succession, as defined by the {@code minimumIntervalMillis} parameter passed to the constructor. Rejected clicks will not trigger the {@link #onDebouncedClick(View)} callback.
 */
public abstract class DebouncedOnClickListener implements View.OnClickListener {

	private final long	intervalMillis;
	private Map			lastClickTimes;

	/**
	 * Creates a new debouncing instance of {@link View.OnClickListener}.
	 * 
	 * @param minimumIntervalMillis
	 *            The minimum allowed time-interval between any two consecutive clicks; any click that happens less than this duration since the previous click will be ignored.
	 */
	public DebouncedOnClickListener(long minimumIntervalMillis) {
		this.intervalMillis = minimumIntervalMillis;
		// Weak keys let a view that is no longer referenced drop out, so the map never keeps views
		// alive.
		this.lastClickTimes = new WeakHashMap();
	}

	@Override
	public void onClick(View clickedView) {
		Long previousClickTimestamp = (Long) lastClickTimes.get(clickedView);
		long currentTimestamp = SystemClock.uptimeMillis();

		// Stored before the check, so rejected clicks also restart the interval: at 500 ms, clicks
		// at 0, 400 and 800 fire only at 0.
		lastClickTimes.put(clickedView, currentTimestamp);
		if (previousClickTimestamp == null || (currentTimestamp - previousClickTimestamp > intervalMillis)) {
			onDebouncedClick(clickedView);
		}
	}

	public abstract void onDebouncedClick(View v);

}
