/*
 * Builds the object graph with Dagger and fills the injected fields of each Android entry point it
 * supports. Builder collects a MainModule and an Application, and build creates the component; the
 * constructor runs initialize once to wire the providers. The request queue, key storage and
 * repository providers are wrapped in DoubleCheck, so all injections through one component share
 * one instance of each. The MainViewModel provider builds a fresh model on every get. Each public
 * inject overload hands its target to a private helper. That helper calls the target's
 * MembersInjector static setters with values drawn from these providers.
 */
package com.belrarel.limevpnfree.di;

import android.app.Application;

import androidx.lifecycle.ViewModel;

import com.android.volley.RequestQueue;
import com.belrarel.limevpnfree.App;
import com.belrarel.limevpnfree.App_MembersInjector;
import com.belrarel.limevpnfree.data.DataRepository;
import com.belrarel.limevpnfree.data.KeyStorage;
import com.belrarel.limevpnfree.screens.activities.MainActivity;
import com.belrarel.limevpnfree.screens.activities.MainActivity_MembersInjector;
import com.belrarel.limevpnfree.screens.activities.ReopenActivity;
import com.belrarel.limevpnfree.screens.activities.ReopenActivity_MembersInjector;
import com.belrarel.limevpnfree.screens.activities.StartActivity;
import com.belrarel.limevpnfree.screens.activities.StartActivity_MembersInjector;
import com.belrarel.limevpnfree.screens.dialogs.EstimateDialog;
import com.belrarel.limevpnfree.screens.dialogs.EstimateDialog_MembersInjector;
import com.belrarel.limevpnfree.screens.dialogs.WatchAdDialog;
import com.belrarel.limevpnfree.screens.dialogs.WatchAdDialog_MembersInjector;
import com.belrarel.limevpnfree.screens.fragments.ProxiesFragment;
import com.belrarel.limevpnfree.screens.fragments.ProxiesFragment_MembersInjector;
import com.belrarel.limevpnfree.screens.fragments.ProxyFragment;
import com.belrarel.limevpnfree.screens.fragments.ProxyFragment_MembersInjector;
import com.belrarel.limevpnfree.screens.fragments.SettingsFragment;
import com.belrarel.limevpnfree.screens.view_model.MainViewModel;
import com.belrarel.limevpnfree.screens.view_model.MainViewModel_Factory;
import com.belrarel.limevpnfree.service.SocksVpnService;
import com.belrarel.limevpnfree.service.SocksVpnService_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DaggerAppComponent implements AppComponent {
  // Assigned once by initialize during construction and then read by every inject helper; none of
  // these four fields changes afterwards.
  private Provider<RequestQueue> provideRequestQueueProvider;

  private Provider<KeyStorage> provideKeyStorageProvider;

  private Provider<DataRepository> provideRepository$app_releaseProvider;

  private Provider<MainViewModel> mainViewModelProvider;

  private DaggerAppComponent(MainModule mainModuleParam, Application withApplicationParam) {

    initialize(mainModuleParam, withApplicationParam);

  }

  public static AppComponent.Builder builder() {
    return new DaggerAppComponent.Builder();
  }

  private Map<Class<? extends ViewModel>, Provider<ViewModel>> getMapOfClassOfAndProviderOfViewModel(
      ) {
    // Only MainViewModel is registered. The raw cast is needed because a Provider<MainViewModel>
    // is not a Provider<ViewModel> under Java generics.
    return Collections.<Class<? extends ViewModel>, Provider<ViewModel>>singletonMap(MainViewModel.class, ((Provider) mainViewModelProvider));
  }

  // Each ProxyFragment injection gets a new factory and map, but every one of them wraps the same
  // mainViewModelProvider.
  private ViewModelFactory getViewModelFactory() {
    return new ViewModelFactory(getMapOfClassOfAndProviderOfViewModel());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final MainModule mainModuleParam,
      final Application withApplicationParam) {
    // Order matters: the repository factory captures the request queue and key storage providers
    // when it is created, so they must be assigned first or it would hold nulls. DoubleCheck
    // memoizes the first get, so injecting MainActivity and then SocksVpnService hands both the
    // same DataRepository.
    this.provideRequestQueueProvider = DoubleCheck.provider(MainModule_ProvideRequestQueueFactory.create(mainModuleParam));
    this.provideKeyStorageProvider = DoubleCheck.provider(MainModule_ProvideKeyStorageFactory.create(mainModuleParam));
    this.provideRepository$app_releaseProvider = DoubleCheck.provider(MainModule_ProvideRepository$app_releaseFactory.create(mainModuleParam, provideRequestQueueProvider, provideKeyStorageProvider));
    // Not wrapped in DoubleCheck, so each get constructs a new MainViewModel, while the repository
    // and key storage it receives stay the shared instances.
    this.mainViewModelProvider = MainViewModel_Factory.create(provideRepository$app_releaseProvider, provideKeyStorageProvider);
  }

  @Override
  public void inject(App application) {
    injectApp(application);
  }

  @Override
  public void inject(MainActivity activity) {
    injectMainActivity(activity);
  }

  @Override
  public void inject(ReopenActivity activity) {
    injectReopenActivity(activity);
  }

  @Override
  public void inject(StartActivity activity) {
    injectStartActivity(activity);
  }

  @Override
  public void inject(ProxiesFragment fragment) {
    injectProxiesFragment(fragment);
  }

  @Override
  public void inject(ProxyFragment fragment) {
    injectProxyFragment(fragment);
  }

  // SettingsFragment has no members injected by this component, so this overload leaves it
  // unchanged.
  @Override
  public void inject(SettingsFragment fragment) {
  }

  @Override
  public void inject(EstimateDialog dialog) {
    injectEstimateDialog(dialog);
  }

  @Override
  public void inject(WatchAdDialog dialog) {
    injectWatchAdDialog(dialog);
  }

  @Override
  public void inject(SocksVpnService socksVpnService) {
    injectSocksVpnService(socksVpnService);
  }

  // Each helper returns the same instance it was given, after setting its fields.
  private App injectApp(App instance) {
    App_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
    return instance;
  }

  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectRepository(instance, provideRepository$app_releaseProvider.get());
    MainActivity_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
    return instance;
  }

  private ReopenActivity injectReopenActivity(ReopenActivity instance) {
    ReopenActivity_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
    return instance;
  }

  private StartActivity injectStartActivity(StartActivity instance) {
    StartActivity_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
    return instance;
  }

  private ProxiesFragment injectProxiesFragment(ProxiesFragment instance) {
    ProxiesFragment_MembersInjector.injectDataRepository(instance, provideRepository$app_releaseProvider.get());
    ProxiesFragment_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
    return instance;
  }

  private ProxyFragment injectProxyFragment(ProxyFragment instance) {
    ProxyFragment_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
    // Unlike the other helpers, this one supplies a ViewModelFactory rather than a model instance.
    ProxyFragment_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    return instance;
  }

  private EstimateDialog injectEstimateDialog(EstimateDialog instance) {
    EstimateDialog_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
    return instance;
  }

  private WatchAdDialog injectWatchAdDialog(WatchAdDialog instance) {
    WatchAdDialog_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
    return instance;
  }

  private SocksVpnService injectSocksVpnService(SocksVpnService instance) {
    SocksVpnService_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
    SocksVpnService_MembersInjector.injectRepository(instance, provideRepository$app_releaseProvider.get());
    return instance;
  }

  // Both setters reject null at once with a NullPointerException. build then throws
  // IllegalStateException if either was never set, so a component cannot be created without its
  // module and application.
  private static final class Builder implements AppComponent.Builder {
    private MainModule mainModule;

    private Application withApplication;

    @Override
    public DaggerAppComponent.Builder withApplication(Application application) {
      this.withApplication = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public DaggerAppComponent.Builder mainModule(MainModule mainModule) {
      this.mainModule = Preconditions.checkNotNull(mainModule);
      return this;
    }

    @Override
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(withApplication, Application.class);
      Preconditions.checkBuilderRequirement(mainModule, MainModule.class);
      return new DaggerAppComponent(mainModule, withApplication);
    }
  }
}
