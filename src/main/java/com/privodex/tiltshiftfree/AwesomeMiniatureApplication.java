/*
 * Hands the application context to FlurryLogEventCommon.startFlurrySession once, when the app
 * process's Application object is created.
 */
package com.privodex.tiltshiftfree;

import android.app.Application;

import com.privodex.Util.FlurryLogEventCommon;

public class AwesomeMiniatureApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FlurryLogEventCommon.startFlurrySession(getApplicationContext());
    }
}
