/*
 * Keeps two app-wide values for the life of the process: a RecoveryManager built once in onCreate
 * and a detached flag. Editor activities reach the manager through getGlobalResources, and the
 * detached editor sets the flag.
 */
package com.velderia.diary.app;

import android.app.Application;

import app.ads.AdsInitializer;
import app.recovery.RecoveryManager;

import logging.Logger;

public final class ApplicationWithGlobalResources extends Application {
    private static final Logger LOG = Logger.forClass(ApplicationWithGlobalResources.class);

    public boolean isDetached() {
        return detached;
    }

    public RecoveryManager getGlobalResources() {
        return globalResources;
    }

    public void setDetached(boolean detached) {
        this.detached = detached;
    }

    /**
     * Stays null until onCreate runs, so a caller that runs earlier gets null from
     * getGlobalResources.
     */
    private RecoveryManager globalResources = null;
    private boolean detached = false;

    @Override
    public void onCreate() {
        super.onCreate();

        this.globalResources = new RecoveryManager(getApplicationContext());
        // The flag resets to false each time the process starts. Only setDetached turns it on.
        this.detached = false;

        AdsInitializer.initialize(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
