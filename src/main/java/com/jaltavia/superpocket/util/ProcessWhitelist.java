package com.jaltavia.superpocket.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The apps whose processes the memory clean-up may end: every installed app but the system's.
 */
public class ProcessWhitelist {
    private final Map<String, ApplicationInfo> apps = new HashMap<>();

    public ProcessWhitelist(Context context) {
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.put(app.packageName, app);
            }
        }
    }

    /**
     * The app that the process belongs to (a process named pkg or pkg:name belongs to pkg), or
     * null when it is not one that may be ended.
     */
    public ApplicationInfo find(String processName) {
        return apps.get(processName.split(":")[0]);
    }
}
