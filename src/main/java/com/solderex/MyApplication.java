/*
 * Application subclass whose startup only runs the base class setup.
 */
package com.solderex;

import android.app.Application;

public class MyApplication extends Application {
	 
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
