/*
 * Process-wide singleton registered as the application's activity lifecycle callback. It keeps the
 * live activities in creation order and forwards create, start, resume, pause and stop events to
 * listener lists. init must be called before events arrive. release unregisters it and clears the
 * created, started and stopped listeners, leaving the resumed and paused ones in place. The "top"
 * activity is the most recently created live one, not necessarily the one in front.
 */
package com.mivinia.shougangtong.lib.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.mivinia.shougangtong.lib.log.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ActivityTracker implements android.app.Application.ActivityLifecycleCallbacks {
	/**
	 * Holder idiom: INSTANCE is built when getInstance first touches this class, with JVM class
	 * initialization guarding the creation.
	 */
	private static class SingletonHolder {
		static final ActivityTracker INSTANCE = new ActivityTracker();

		private SingletonHolder() {
		}
	}

	private static final String TAG = com.mivinia.shougangtong.lib.lifecycle.ActivityTracker.class.getSimpleName();
	private Application application;
	/**
	 * Appended in onActivityCreated and pruned on destroy, so the last element is the newest live
	 * activity.
	 */
	private List<Activity> activities = new LinkedList();
	private List<ActivityCreatedListener> createdListeners = new ArrayList();
	private List<ActivityStartedListener> startedListeners = new ArrayList();
	private List<ActivityResumedListener> resumedListeners = new ArrayList();
	private List<ActivityPausedListener> pausedListeners = new ArrayList();
	private List<ActivityStoppedListener> stoppedListeners = new ArrayList();

	public static ActivityTracker getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public void init(Context context) {
		// The Application is taken from the given context, so any context works.
		application = (Application) context.getApplicationContext();
		// Unregistering first keeps repeated init calls from registering twice and doubling every
		// event.
		application.unregisterActivityLifecycleCallbacks(this);
		application.registerActivityLifecycleCallbacks(this);
	}

	public void removeCreatedListener(ActivityCreatedListener listener) {
		createdListeners.remove(listener);
	}

	public void removeStartedListener(ActivityStartedListener listener) {
		startedListeners.remove(listener);
	}

	public void clearStartedListeners() {
		startedListeners.clear();
	}

	public void clearStoppedListeners() {
		stoppedListeners.clear();
	}

	/**
	 * Returns the live list itself, so a caller's changes alter tracking.
	 */
	public List<Activity> getActivities() {
		return activities;
	}

	public Activity getTopActivity() {
		Activity result;
		if (activities.size() > 0) {
			result = (Activity) activities.get(activities.size() - 1);
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Second-newest created live activity, or null when fewer than two are tracked.
	 */
	public Activity getPreviousActivity() {
		if (activities.size() > 1) {
			return (Activity) activities.get(activities.size() - 2);
		} else {
			return null;
		}
	}

	public void release() {
		if (application != null) {

			application.unregisterActivityLifecycleCallbacks(this);
		}
		clearCreatedListeners();
		clearStartedListeners();
		// onAppStop is empty in this class; it runs before the stopped listeners are cleared.
		onAppStop();
		clearStoppedListeners();
	}

	public void onAppStart() {
	}

	public void onAppStop() {
	}

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		activities.add(activity);
		ActivityCreatedListener listener;
		// The update clause calls the listener fetched in the body, so each listener gets the
		// event in registration order; a listener that adds or removes a created listener during
		// the call makes the iterator throw ConcurrentModificationException.
		for (Iterator iterator = createdListeners.iterator(); iterator.hasNext(); listener.onActivityCreate(activity)) {
			listener = (ActivityCreatedListener) iterator.next();
		}

	}

	public void onActivityDestroyed(Activity activity) {
		// Removes the first equal entry; activities created before init were never added, so
		// removing them does nothing.
		activities.remove(activity);
	}

	public void onActivityPaused(Activity activity) {
		ActivityPausedListener listener;
		for (Iterator iterator = pausedListeners.iterator(); iterator.hasNext(); listener.onPaused(activity)) {
			listener = (ActivityPausedListener) iterator.next();
		}

	}

	public void onActivityResumed(Activity activity) {
		ActivityResumedListener listener;
		for (Iterator iterator = resumedListeners.iterator(); iterator.hasNext(); listener.onResumed(activity)) {
			listener = (ActivityResumedListener) iterator.next();
		}

	}

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	public void onActivityStarted(Activity activity) {
		ActivityStartedListener startedListener;
		for (Iterator iterator = startedListeners.iterator(); iterator.hasNext(); startedListener.onStarted(activity)) {
			startedListener = (ActivityStartedListener) iterator.next();
		}

	}

	public void onActivityStopped(Activity activity) {
		ActivityStoppedListener stoppedListener;
		for (Iterator iterator = stoppedListeners.iterator(); iterator.hasNext(); stoppedListener.onActivityStopped(activity)) {
			stoppedListener = (ActivityStoppedListener) iterator.next();
		}

	}

	public void removeResumedListener(ActivityResumedListener listener) {
		resumedListeners.remove(listener);
	}

	/**
	 * Matches the exact runtime class, so subclasses don't count; returns the oldest live match or
	 * null.
	 */
	public <T extends Activity> T getActivity(Class<T> activityClass) {
		Activity activityResult = null;
		Iterator iterator = activities.iterator();
		do {
			if (!iterator.hasNext()) {
				break;
			}
			Activity activity = (Activity) iterator.next();
			if (activity.getClass() == activityClass) {
				activityResult = activity;
				break;
			}
		} while (true);
		return (T) activityResult;
	}

	public void removePausedListener(ActivityPausedListener listener) {
		pausedListeners.remove(listener);
	}

	public void removeStoppedListener(ActivityStoppedListener listener) {
		stoppedListeners.remove(listener);
	}

	public void addCreatedListener(ActivityCreatedListener listener) {
		// Duplicates, compared by equals, are refused and only logged.
		if (!createdListeners.contains(listener)) {
			createdListeners.add(listener);
		} else {
			LogHelper.logError(TAG, (new StringBuilder()).append(listener).append(" is already registered here.").toString());
		}
	}

	public void clearCreatedListeners() {
		createdListeners.clear();
	}

	/**
	 * No duplicate check here, so a listener added twice is called twice per start.
	 */
	public void addStartedListener(ActivityStartedListener listener) {
		startedListeners.add(listener);
	}

	public void addResumedListener(ActivityResumedListener listener) {
		if (!resumedListeners.contains(listener)) {
			resumedListeners.add(listener);
		} else {
			LogHelper.logError(TAG, (new StringBuilder()).append(listener).append(" is already registered here.").toString());
		}
	}

	public void addPausedListener(ActivityPausedListener listener) {
		if (!pausedListeners.contains(listener)) {
			pausedListeners.add(listener);
		} else {
			LogHelper.logError(TAG, (new StringBuilder()).append(listener).append(" is already registered here.").toString());
		}
	}

	public void addStoppedListener(ActivityStoppedListener listener) {
		if (!stoppedListeners.contains(listener)) {
			stoppedListeners.add(listener);
		} else {
			LogHelper.logError(TAG, (new StringBuilder()).append(listener).append(" is already registered here.").toString());
		}
	}

	/**
	 * Listener interfaces, one per forwarded lifecycle event.
	 */
	public interface ActivityStoppedListener {
		public abstract void onActivityStopped(Activity activity);
	}

	public interface ActivityPausedListener {
		public abstract void onPaused(Activity activity);
	}

	public interface ActivityResumedListener {
		public abstract void onResumed(Activity activity);
	}

	public interface ActivityStartedListener {
		public abstract void onStarted(Activity activity);
	}

	public interface ActivityCreatedListener {
		public abstract void onActivityCreate(Activity activity);
	}
}
