/*
 * Declares the singleton Dagger graph that App.onCreate builds from MainModule, with the
 * Application bound as an instance. Each inject overload fills the @Inject fields of one app,
 * screen, dialog or service type. MainActivity and ReopenActivity call inject before
 * super.onCreate.
 */
package com.belrarel.limevpnfree.di;

import android.app.Application;

import com.belrarel.limevpnfree.App;
import com.belrarel.limevpnfree.screens.activities.MainActivity;
import com.belrarel.limevpnfree.screens.activities.ReopenActivity;
import com.belrarel.limevpnfree.screens.activities.StartActivity;
import com.belrarel.limevpnfree.screens.dialogs.EstimateDialog;
import com.belrarel.limevpnfree.screens.dialogs.WatchAdDialog;
import com.belrarel.limevpnfree.screens.fragments.ProxiesFragment;
import com.belrarel.limevpnfree.screens.fragments.ProxyFragment;
import com.belrarel.limevpnfree.screens.fragments.SettingsFragment;
import com.belrarel.limevpnfree.service.SocksVpnService;

import javax.inject.Singleton;

import dagger.BindsInstance;
import dagger.Component;

@Singleton
@Component(modules = {MainModule.class})
public interface AppComponent {

    void inject(App application);

    void inject(MainActivity activity);

    void inject(ReopenActivity activity);

    void inject(StartActivity activity);

    void inject(ProxiesFragment fragment);

    void inject(ProxyFragment fragment);

    void inject(SettingsFragment fragment);

    void inject(EstimateDialog dialog);

    void inject(WatchAdDialog dialog);

    void inject(SocksVpnService socksVpnService);

    @Component.Builder
    interface Builder {
        /**
         * Makes the Application itself injectable without a provider method.
         */
        @BindsInstance
        Builder withApplication(Application application);

        /**
         * MainModule needs the Application in its constructor, so Dagger cannot create it and
         * build fails unless it is passed here.
         */
        Builder mainModule(MainModule mainModule);

        AppComponent build();
    }
}
