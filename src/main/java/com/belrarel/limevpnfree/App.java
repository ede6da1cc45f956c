/*
 * Builds the Dagger graph when the process starts, injects the application with it, and then
 * counts started activities to mark when the whole app has left the screen. getComponent returns
 * the field built here, so it is null until onCreate has run. The static flag is the only state
 * this class shares with other code.
 */
package com.belrarel.limevpnfree;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.belrarel.limevpnfree.data.KeyStorage;
import com.belrarel.limevpnfree.di.AppComponent;
import com.belrarel.limevpnfree.di.DaggerAppComponent;
import com.belrarel.limevpnfree.di.MainModule;

import javax.inject.Inject;

public class App extends Application {

    /**
     * Only onActivityStopped below writes this, and it writes true when the started count reaches
     * zero; nothing in this class sets it back to false.
     */
    public static boolean IS_NEED_SHOW_INTERSTITIAL = false;

    private AppComponent component;

    @Inject
    KeyStorage keyStorage;

    /**
     * This is started minus stopped activities. Moving between screens starts the new activity
     * before stopping the old one, so the count goes 1, 2, 1 and never reaches zero.
     */
    private int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        component = DaggerAppComponent.builder()
                .withApplication(this)
                .mainModule(new MainModule(this))
                .build();
        // Fills keyStorage from the graph built just above; the field stays null until this line
        // runs.
        component.inject(this);

        // When no activity of the app is started any more the app went to the background, so the
        // next resume shows ReopenActivity.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
                if (startedActivities == 0) {
                    IS_NEED_SHOW_INTERSTITIAL = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public AppComponent getComponent() {
        return component;
    }
}
