/*
 * A process-wide stack of registered activities. finishActivity unregisters an activity and
 * finishes it only if it was registered and is not already finishing.
 */
package com.mibelia.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * 管理打开的Activity
 */
public class ActivityManager {
    private static ActivityManager instance;
    private Stack<Activity> activityStack = new Stack<>();

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void AddActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void finishActivity(Activity activity) {
        // Because of the && order, an activity that was never registered is left running
        // untouched.
        if (activity != null && activityStack.remove(activity) && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
