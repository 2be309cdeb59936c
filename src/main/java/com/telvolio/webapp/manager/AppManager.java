/*
 * Keeps a process-wide stack of live activities so that all of them can be finished at once; the
 * single instance is created on first access.
 */
package com.telvolio.webapp.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 栈: 退出应用时关闭所有 Activity
 */
public class AppManager {
    private static AppManager instance;
    private final Stack<Activity> activities = new Stack<Activity>();

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAll() {
        // Loops over a copy so that removals made while finishing cannot disturb the iteration;
        // the stack is cleared afterward.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
