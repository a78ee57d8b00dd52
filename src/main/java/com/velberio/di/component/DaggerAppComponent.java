/*
 * Builds and holds the app's object graph and hands its parts to activities, fragments and the map
 * helper on request. The builder takes the two modules, and the constructor wires every provider
 * once in initialize(). Most shared objects, such as the preferences manager, the HTTP stack and
 * the API service, are wrapped so each component instance creates them once and then reuses them.
 * View models are made fresh on every lookup through a ViewModelFactory backed by a
 * class-to-provider map. Each inject overload sets the target's fields from these providers, and
 * some overloads set nothing.
 */
package com.velberio.di.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.LocationManager;

import androidx.lifecycle.ViewModel;

import com.google.android.gms.location.SettingsClient;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.velberio.App;
import com.velberio.common.GpsHelper;
import com.velberio.common.MapHelper;
import com.velberio.common.MapHelper_MembersInjector;
import com.velberio.common.PreferencesManager;
import com.velberio.data.api.ApiService;
import com.velberio.data.api.interceptor.RequestInterceptor;
import com.velberio.di.module.AppModule;
import com.velberio.di.module.AppModule_ProvideContext$app_flavorReleaseFactory;
import com.velberio.di.module.AppModule_ProvideDisposable$app_flavorReleaseFactory;
import com.velberio.di.module.AppModule_ProvideGpsUtils$app_flavorReleaseFactory;
import com.velberio.di.module.AppModule_ProvideGson$app_flavorReleaseFactory;
import com.velberio.di.module.AppModule_ProvideLocManager$app_flavorReleaseFactory;
import com.velberio.di.module.AppModule_ProvidePicasso$app_flavorReleaseFactory;
import com.velberio.di.module.AppModule_ProvideResources$app_flavorReleaseFactory;
import com.velberio.di.module.AppModule_ProvideSettingClient$app_flavorReleaseFactory;
import com.velberio.di.module.AppModule_ProvideSharedPreferences$app_flavorReleaseFactory;
import com.velberio.di.module.AppModule_ProvideSharedPreferencesHelper$app_flavorReleaseFactory;
import com.velberio.di.module.NetworkModule;
import com.velberio.di.module.NetworkModule_ProvideApiServiceFactory;
import com.velberio.di.module.NetworkModule_ProvideInterceptorFactory;
import com.velberio.di.module.NetworkModule_ProvideOkHttpClientFactory;
import com.velberio.di.module.NetworkModule_ProvideRestAdapterFactory;
import com.velberio.domain.ApartmentViewModel;
import com.velberio.domain.ApartmentViewModel_Factory;
import com.velberio.domain.AuthorizationViewModel;
import com.velberio.domain.AuthorizationViewModel_Factory;
import com.velberio.domain.CardsViewModel;
import com.velberio.domain.CardsViewModel_Factory;
import com.velberio.domain.FilterViewModel;
import com.velberio.domain.FilterViewModel_Factory;
import com.velberio.domain.FixFlawsViewModel;
import com.velberio.domain.FixFlawsViewModel_Factory;
import com.velberio.domain.MapsViewModel;
import com.velberio.domain.MapsViewModel_Factory;
import com.velberio.domain.RegistrationChatViewModel;
import com.velberio.domain.RegistrationChatViewModel_Factory;
import com.velberio.presentation.activity.ApartmentContractActivity;
import com.velberio.presentation.activity.ApartmentContractActivity_MembersInjector;
import com.velberio.presentation.activity.AuthorizationActivity;
import com.velberio.presentation.activity.AuthorizationActivity_MembersInjector;
import com.velberio.presentation.activity.BaseActivity;
import com.velberio.presentation.activity.FixFlawsActivity;
import com.velberio.presentation.activity.FixFlawsActivity_MembersInjector;
import com.velberio.presentation.activity.MapsActivity;
import com.velberio.presentation.activity.MapsActivity_MembersInjector;
import com.velberio.presentation.activity.OnboardingActivity;
import com.velberio.presentation.activity.OnboardingActivity_MembersInjector;
import com.velberio.presentation.activity.RegistrationActivity;
import com.velberio.presentation.activity.RegistrationActivity_MembersInjector;
import com.velberio.presentation.activity.RegistrationSettingsActivity;
import com.velberio.presentation.activity.RegistrationSettingsActivity_MembersInjector;
import com.velberio.presentation.fragment.AddEditCardFragment;
import com.velberio.presentation.fragment.AddEditCardFragment_MembersInjector;
import com.velberio.presentation.fragment.ApartmentBookingFragment;
import com.velberio.presentation.fragment.ApartmentBookingFragment_MembersInjector;
import com.velberio.presentation.fragment.ApartmentFragment;
import com.velberio.presentation.fragment.ApartmentFragment_MembersInjector;
import com.velberio.presentation.fragment.AuthorizationCodeFragment;
import com.velberio.presentation.fragment.AuthorizationCodeFragment_MembersInjector;
import com.velberio.presentation.fragment.AuthorizationFragment;
import com.velberio.presentation.fragment.AuthorizationFragment_MembersInjector;
import com.velberio.presentation.fragment.BookingFragment;
import com.velberio.presentation.fragment.BookingFragment_MembersInjector;
import com.velberio.presentation.fragment.CardsFragment;
import com.velberio.presentation.fragment.CardsFragment_MembersInjector;
import com.velberio.presentation.fragment.ComplainFragment;
import com.velberio.presentation.fragment.ComplainFragment_MembersInjector;
import com.velberio.presentation.fragment.FaqMenuFragment;
import com.velberio.presentation.fragment.FaqMenuFragment_MembersInjector;
import com.velberio.presentation.fragment.FavoriteFragment;
import com.velberio.presentation.fragment.FavoriteFragment_MembersInjector;
import com.velberio.presentation.fragment.FiltersFragment;
import com.velberio.presentation.fragment.FiltersFragment_MembersInjector;
import com.velberio.presentation.fragment.FinalFragment;
import com.velberio.presentation.fragment.HistoryFragment;
import com.velberio.presentation.fragment.HistoryFragment_MembersInjector;
import com.velberio.presentation.fragment.MenuApartmentFragment;
import com.velberio.presentation.fragment.MenuApartmentFragment_MembersInjector;
import com.velberio.presentation.fragment.MenuFragment;
import com.velberio.presentation.fragment.MenuFragment_MembersInjector;
import com.velberio.presentation.fragment.PlacesFragment;
import com.velberio.presentation.fragment.PlacesFragment_MembersInjector;
import com.velberio.presentation.fragment.SettingsFragment;
import com.velberio.presentation.fragment.SettingsFragment_MembersInjector;
import com.velberio.presentation.fragment.WelcomeFragment;
import com.mironex.common.ViewModelFactory;
import com.squareup.picasso.Picasso;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * The raw Provider casts in the view model map need the unchecked and rawtypes suppressions.
 * Cached instances live on the component object, so two components built from the same builder
 * each hold their own copies.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerAppComponent implements AppComponent {
  // Kept after construction only so injectMapHelper can call the module's context method directly
  // instead of going through the provider field.
  private final AppModule appModule;

  // Not wrapped in DoubleCheck, so each get() calls the module method again rather than returning
  // a stored object.
  private Provider<Context> provideContext$app_flavorReleaseProvider;

  private Provider<SharedPreferences> provideSharedPreferences$app_flavorReleaseProvider;

  private Provider<Gson> provideGson$app_flavorReleaseProvider;

  private Provider<RequestInterceptor> provideInterceptorProvider;

  // Cached singleton that most inject helpers and every view model except FilterViewModel and
  // FixFlawsViewModel receive, so all of them share one PreferencesManager per component.
  private Provider<PreferencesManager> provideSharedPreferencesHelper$app_flavorReleaseProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<Retrofit> provideRestAdapterProvider;

  // End of the network chain: Context and PreferencesManager feed the interceptor, which feeds
  // OkHttpClient, then Retrofit, then this service. Each link is cached, so all view models share
  // one client and one service.
  private Provider<ApiService> provideApiServiceProvider;

  // The view model providers are unscoped: every get() builds a new view model, while the
  // dependencies passed into it are the shared cached ones.
  private Provider<AuthorizationViewModel> authorizationViewModelProvider;

  private Provider<MapsViewModel> mapsViewModelProvider;

  private Provider<FilterViewModel> filterViewModelProvider;

  private Provider<FixFlawsViewModel> fixFlawsViewModelProvider;

  private Provider<ApartmentViewModel> apartmentViewModelProvider;

  private Provider<CardsViewModel> cardsViewModelProvider;

  private Provider<RegistrationChatViewModel> registrationChatViewModelProvider;

  private Provider<Resources> provideResources$app_flavorReleaseProvider;

  private Provider<SettingsClient> provideSettingClient$app_flavorReleaseProvider;

  private Provider<LocationManager> provideLocManager$app_flavorReleaseProvider;

  // Cached GpsHelper built from the context, resources, settings client and location manager
  // providers below it, which must be assigned before it in initialize().
  private Provider<GpsHelper> provideGpsUtils$app_flavorReleaseProvider;

  private Provider<Picasso> providePicasso$app_flavorReleaseProvider;

  // Cached, so every MapHelper injected by this component receives the same CompositeDisposable.
  // Once that composite is disposed, anything later added to it is disposed straight away, for
  // every holder.
  private Provider<CompositeDisposable> provideDisposable$app_flavorReleaseProvider;

  // Private so instances come only through Builder.build(), which has already checked that
  // appModule is set and filled in a default networkModule.
  private DaggerAppComponent(AppModule appModuleParam, NetworkModule networkModuleParam) {
    this.appModule = appModuleParam;
    initialize(appModuleParam, networkModuleParam);

  }

  // Each call returns a new, empty builder.
  public static Builder builder() {
    return new Builder();
  }

  // Builds a new map on every call, holding the seven view model providers rather than instances.
  // ImmutableMap.Builder.build() throws IllegalArgumentException if the same class key is put
  // twice. The raw (Provider) casts let a Provider of a subtype stand as a Provider<ViewModel>.
  private Map<Class<? extends ViewModel>, Provider<ViewModel>> getMapOfClassOfAndProviderOfViewModel(
      ) {
    return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>builderWithExpectedSize(7).put(AuthorizationViewModel.class, (Provider) authorizationViewModelProvider).put(MapsViewModel.class, (Provider) mapsViewModelProvider).put(FilterViewModel.class, (Provider) filterViewModelProvider).put(FixFlawsViewModel.class, (Provider) fixFlawsViewModelProvider).put(ApartmentViewModel.class, (Provider) apartmentViewModelProvider).put(CardsViewModel.class, (Provider) cardsViewModelProvider).put(RegistrationChatViewModel.class, (Provider) registrationChatViewModelProvider).build();
  }

  // Called once per inject helper that needs it, so each injected screen gets its own factory
  // object. Factories built this way share the same underlying providers and therefore the same
  // cached dependencies.
  private ViewModelFactory getViewModelFactory() {
    return new ViewModelFactory(getMapOfClassOfAndProviderOfViewModel());
  }

  // Order matters: each field passed as an argument must already be assigned when its dependent
  // create() runs, because reading an unassigned field yields null, and the dependent factory
  // would keep that null. For example, provideSharedPreferencesHelper uses the SharedPreferences
  // and Gson providers, so both are assigned first.
  @SuppressWarnings("unchecked")
  private void initialize(final AppModule appModuleParam,
      final NetworkModule networkModuleParam) {
    // Context is left uncached. Every dependent that asks for it goes back through the module
    // method each time.
    this.provideContext$app_flavorReleaseProvider = AppModule_ProvideContext$app_flavorReleaseFactory.create(appModuleParam);
    // DoubleCheck.provider wraps the factory so the first get() creates the object, stores it and
    // returns that same object on every later call, including calls from other threads.
    this.provideSharedPreferences$app_flavorReleaseProvider = DoubleCheck.provider(AppModule_ProvideSharedPreferences$app_flavorReleaseFactory.create(appModuleParam, provideContext$app_flavorReleaseProvider));
    this.provideGson$app_flavorReleaseProvider = DoubleCheck.provider(AppModule_ProvideGson$app_flavorReleaseFactory.create(appModuleParam));
    this.provideSharedPreferencesHelper$app_flavorReleaseProvider = DoubleCheck.provider(AppModule_ProvideSharedPreferencesHelper$app_flavorReleaseFactory.create(appModuleParam, provideSharedPreferences$app_flavorReleaseProvider, provideGson$app_flavorReleaseProvider));
    // The interceptor takes the cached PreferencesManager, so it reads the same preferences state
    // that screens and view models write through their injected manager.
    this.provideInterceptorProvider = DoubleCheck.provider(NetworkModule_ProvideInterceptorFactory.create(networkModuleParam, provideSharedPreferencesHelper$app_flavorReleaseProvider));
    // The client needs both the context and the interceptor, so both providers must be in place by
    // this point.
    this.provideOkHttpClientProvider = DoubleCheck.provider(NetworkModule_ProvideOkHttpClientFactory.create(networkModuleParam, provideContext$app_flavorReleaseProvider, provideInterceptorProvider));
    this.provideRestAdapterProvider = DoubleCheck.provider(NetworkModule_ProvideRestAdapterFactory.create(networkModuleParam, provideOkHttpClientProvider));
    this.provideApiServiceProvider = DoubleCheck.provider(NetworkModule_ProvideApiServiceFactory.create(networkModuleParam, provideRestAdapterProvider));
    // These seven factories are stored unwrapped, so a ViewModelFactory lookup builds a new view
    // model each time it calls get().
    this.authorizationViewModelProvider = AuthorizationViewModel_Factory.create(provideContext$app_flavorReleaseProvider, provideApiServiceProvider, provideSharedPreferencesHelper$app_flavorReleaseProvider);
    this.mapsViewModelProvider = MapsViewModel_Factory.create(provideContext$app_flavorReleaseProvider, provideApiServiceProvider, provideSharedPreferencesHelper$app_flavorReleaseProvider);
    // FilterViewModel and FixFlawsViewModel receive only the context and the API service, without
    // PreferencesManager.
    this.filterViewModelProvider = FilterViewModel_Factory.create(provideContext$app_flavorReleaseProvider, provideApiServiceProvider);
    this.fixFlawsViewModelProvider = FixFlawsViewModel_Factory.create(provideContext$app_flavorReleaseProvider, provideApiServiceProvider);
    this.apartmentViewModelProvider = ApartmentViewModel_Factory.create(provideContext$app_flavorReleaseProvider, provideApiServiceProvider, provideSharedPreferencesHelper$app_flavorReleaseProvider);
    this.cardsViewModelProvider = CardsViewModel_Factory.create(provideContext$app_flavorReleaseProvider, provideApiServiceProvider, provideSharedPreferencesHelper$app_flavorReleaseProvider);
    this.registrationChatViewModelProvider = RegistrationChatViewModel_Factory.create(provideContext$app_flavorReleaseProvider, provideApiServiceProvider, provideSharedPreferencesHelper$app_flavorReleaseProvider);
    // Resources, SettingsClient and LocationManager are assigned before the GpsHelper on the next
    // lines because that factory is created with all three providers.
    this.provideResources$app_flavorReleaseProvider = DoubleCheck.provider(AppModule_ProvideResources$app_flavorReleaseFactory.create(appModuleParam, provideContext$app_flavorReleaseProvider));
    this.provideSettingClient$app_flavorReleaseProvider = DoubleCheck.provider(AppModule_ProvideSettingClient$app_flavorReleaseFactory.create(appModuleParam, provideContext$app_flavorReleaseProvider));
    this.provideLocManager$app_flavorReleaseProvider = DoubleCheck.provider(AppModule_ProvideLocManager$app_flavorReleaseFactory.create(appModuleParam, provideContext$app_flavorReleaseProvider));
    this.provideGpsUtils$app_flavorReleaseProvider = DoubleCheck.provider(AppModule_ProvideGpsUtils$app_flavorReleaseFactory.create(appModuleParam, provideContext$app_flavorReleaseProvider, provideResources$app_flavorReleaseProvider, provideSettingClient$app_flavorReleaseProvider, provideLocManager$app_flavorReleaseProvider));
    // Cached, so every screen that takes a Picasso receives the same instance.
    this.providePicasso$app_flavorReleaseProvider = DoubleCheck.provider(AppModule_ProvidePicasso$app_flavorReleaseFactory.create(appModuleParam, provideContext$app_flavorReleaseProvider));
    // Created without other providers. Its single cached instance is shared by every MapHelper
    // this component injects.
    this.provideDisposable$app_flavorReleaseProvider = DoubleCheck.provider(AppModule_ProvideDisposable$app_flavorReleaseFactory.create(appModuleParam));
  }

  // No fields are set on App, so this call returns without doing anything.
  @Override
  public void inject(App app) {
  }

  // Also a no-op: BaseActivity gets nothing from the graph here, and subclasses receive their
  // fields only through their own overloads.
  @Override
  public void inject(BaseActivity activity) {
  }

  // Each overload passes the target to a private helper that sets its fields and returns the same
  // instance. The return value is dropped here.
  @Override
  public void inject(RegistrationActivity activity) {
    injectRegistrationActivity(activity);
  }

  @Override
  public void inject(MapsActivity activity) {
    injectMapsActivity(activity);
  }

  @Override
  public void inject(ApartmentContractActivity activity) {
    injectApartmentContractActivity(activity);
  }

  @Override
  public void inject(RegistrationSettingsActivity activity) {
    injectRegistrationSettingsActivity(activity);
  }

  @Override
  public void inject(AuthorizationActivity activity) {
    injectAuthorizationActivity(activity);
  }

  @Override
  public void inject(OnboardingActivity activity) {
    injectOnboardingActivity(activity);
  }

  @Override
  public void inject(FixFlawsActivity activity) {
    injectFixFlawsActivity(activity);
  }

  @Override
  public void inject(FiltersFragment fragment) {
    injectFiltersFragment(fragment);
  }

  @Override
  public void inject(PlacesFragment fragment) {
    injectPlacesFragment(fragment);
  }

  @Override
  public void inject(ApartmentFragment fragment) {
    injectApartmentFragment(fragment);
  }

  // FinalFragment and WelcomeFragment receive no fields, so these two overloads do nothing.
  @Override
  public void inject(FinalFragment fragment) {
  }

  @Override
  public void inject(WelcomeFragment fragment) {
  }

  @Override
  public void inject(ApartmentBookingFragment fragment) {
    injectApartmentBookingFragment(fragment);
  }

  @Override
  public void inject(MenuApartmentFragment fragment) {
    injectMenuApartmentFragment(fragment);
  }

  @Override
  public void inject(ComplainFragment fragment) {
    injectComplainFragment(fragment);
  }

  @Override
  public void inject(AuthorizationFragment fragment) {
    injectAuthorizationFragment(fragment);
  }

  @Override
  public void inject(AuthorizationCodeFragment fragment) {
    injectAuthorizationCodeFragment(fragment);
  }

  @Override
  public void inject(BookingFragment fragment) {
    injectBookingFragment(fragment);
  }

  @Override
  public void inject(MenuFragment fragment) {
    injectMenuFragment(fragment);
  }

  @Override
  public void inject(FaqMenuFragment fragment) {
    injectFaqMenuFragment(fragment);
  }

  @Override
  public void inject(FavoriteFragment fragment) {
    injectFavoriteFragment(fragment);
  }

  @Override
  public void inject(HistoryFragment fragment) {
    injectHistoryFragment(fragment);
  }

  @Override
  public void inject(SettingsFragment fragment) {
    injectSettingsFragment(fragment);
  }

  @Override
  public void inject(CardsFragment fragment) {
    injectCardsFragment(fragment);
  }

  @Override
  public void inject(AddEditCardFragment fragment) {
    injectAddEditCardFragment(fragment);
  }

  // MapHelper is the one non-screen target. It receives a context and the shared
  // CompositeDisposable.
  @Override
  public void inject(MapHelper helper) {
    injectMapHelper(helper);
  }

  // Gets a new ViewModelFactory plus the shared PreferencesManager. Calling the helper twice on
  // one activity replaces the factory with another new one, while the manager stays the same
  // object.
  private RegistrationActivity injectRegistrationActivity(RegistrationActivity instance) {
    RegistrationActivity_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    RegistrationActivity_MembersInjector.injectPreferencesManager(instance, provideSharedPreferencesHelper$app_flavorReleaseProvider.get());
    return instance;
  }

  // Sets four fields, the most of any target: the cached GpsHelper, a new view model factory, the
  // cached Picasso and the cached PreferencesManager.
  private MapsActivity injectMapsActivity(MapsActivity instance) {
    MapsActivity_MembersInjector.injectGpsHelper(instance, provideGpsUtils$app_flavorReleaseProvider.get());
    MapsActivity_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    MapsActivity_MembersInjector.injectPicasso(instance, providePicasso$app_flavorReleaseProvider.get());
    MapsActivity_MembersInjector.injectPreferencesManager(instance, provideSharedPreferencesHelper$app_flavorReleaseProvider.get());
    return instance;
  }

  // Receives only a view model factory. Any view model it asks for is built fresh from the shared
  // dependencies.
  private ApartmentContractActivity injectApartmentContractActivity(
      ApartmentContractActivity instance) {
    ApartmentContractActivity_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    return instance;
  }

  private RegistrationSettingsActivity injectRegistrationSettingsActivity(
      RegistrationSettingsActivity instance) {
    RegistrationSettingsActivity_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    RegistrationSettingsActivity_MembersInjector.injectPreferencesManager(instance, provideSharedPreferencesHelper$app_flavorReleaseProvider.get());
    return instance;
  }

  // Receives only the PreferencesManager and no view model factory.
  private AuthorizationActivity injectAuthorizationActivity(AuthorizationActivity instance) {
    AuthorizationActivity_MembersInjector.injectPreferencesManager(instance, provideSharedPreferencesHelper$app_flavorReleaseProvider.get());
    return instance;
  }

  // Also receives only the PreferencesManager.
  private OnboardingActivity injectOnboardingActivity(OnboardingActivity instance) {
    OnboardingActivity_MembersInjector.injectPreferencesManager(instance, provideSharedPreferencesHelper$app_flavorReleaseProvider.get());
    return instance;
  }

  private FixFlawsActivity injectFixFlawsActivity(FixFlawsActivity instance) {
    FixFlawsActivity_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    return instance;
  }

  // FiltersFragment, PlacesFragment, ApartmentFragment, ApartmentBookingFragment and
  // BookingFragment each get the same three kinds of field: a new factory, the cached Picasso and
  // the cached PreferencesManager. The order of the calls differs between helpers, but each call
  // sets an independent field.
  private FiltersFragment injectFiltersFragment(FiltersFragment instance) {
    FiltersFragment_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    FiltersFragment_MembersInjector.injectPreferencesManager(instance, provideSharedPreferencesHelper$app_flavorReleaseProvider.get());
    FiltersFragment_MembersInjector.injectPicasso(instance, providePicasso$app_flavorReleaseProvider.get());
    return instance;
  }

  private PlacesFragment injectPlacesFragment(PlacesFragment instance) {
    PlacesFragment_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    PlacesFragment_MembersInjector.injectPreferencesManager(instance, provideSharedPreferencesHelper$app_flavorReleaseProvider.get());
    PlacesFragment_MembersInjector.injectPicasso(instance, providePicasso$app_flavorReleaseProvider.get());
    return instance;
  }

  private ApartmentFragment injectApartmentFragment(ApartmentFragment instance) {
    ApartmentFragment_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    ApartmentFragment_MembersInjector.injectPicasso(instance, providePicasso$app_flavorReleaseProvider.get());
    ApartmentFragment_MembersInjector.injectPreferencesManager(instance, provideSharedPreferencesHelper$app_flavorReleaseProvider.get());
    return instance;
  }

  private ApartmentBookingFragment injectApartmentBookingFragment(
      ApartmentBookingFragment instance) {
    ApartmentBookingFragment_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    ApartmentBookingFragment_MembersInjector.injectPicasso(instance, providePicasso$app_flavorReleaseProvider.get());
    ApartmentBookingFragment_MembersInjector.injectPreferencesManager(instance, provideSharedPreferencesHelper$app_flavorReleaseProvider.get());
    return instance;
  }

  // MenuApartmentFragment, ComplainFragment, AuthorizationCodeFragment and FaqMenuFragment receive
  // only a view model factory.
  private MenuApartmentFragment injectMenuApartmentFragment(MenuApartmentFragment instance) {
    MenuApartmentFragment_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    return instance;
  }

  private ComplainFragment injectComplainFragment(ComplainFragment instance) {
    ComplainFragment_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    return instance;
  }

  private AuthorizationFragment injectAuthorizationFragment(AuthorizationFragment instance) {
    AuthorizationFragment_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    AuthorizationFragment_MembersInjector.injectPreferencesManager(instance, provideSharedPreferencesHelper$app_flavorReleaseProvider.get());
    return instance;
  }

  private AuthorizationCodeFragment injectAuthorizationCodeFragment(
      AuthorizationCodeFragment instance) {
    AuthorizationCodeFragment_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    return instance;
  }

  private BookingFragment injectBookingFragment(BookingFragment instance) {
    BookingFragment_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    BookingFragment_MembersInjector.injectPreferencesManager(instance, provideSharedPreferencesHelper$app_flavorReleaseProvider.get());
    BookingFragment_MembersInjector.injectPicasso(instance, providePicasso$app_flavorReleaseProvider.get());
    return instance;
  }

  // Receives only the PreferencesManager, with no factory or Picasso.
  private MenuFragment injectMenuFragment(MenuFragment instance) {
    MenuFragment_MembersInjector.injectPreferencesManager(instance, provideSharedPreferencesHelper$app_flavorReleaseProvider.get());
    return instance;
  }

  private FaqMenuFragment injectFaqMenuFragment(FaqMenuFragment instance) {
    FaqMenuFragment_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    return instance;
  }

  // FavoriteFragment and HistoryFragment receive Picasso and a factory but no PreferencesManager.
  private FavoriteFragment injectFavoriteFragment(FavoriteFragment instance) {
    FavoriteFragment_MembersInjector.injectPicasso(instance, providePicasso$app_flavorReleaseProvider.get());
    FavoriteFragment_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    return instance;
  }

  private HistoryFragment injectHistoryFragment(HistoryFragment instance) {
    HistoryFragment_MembersInjector.injectPicasso(instance, providePicasso$app_flavorReleaseProvider.get());
    HistoryFragment_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    return instance;
  }

  // SettingsFragment, CardsFragment and AddEditCardFragment each receive the PreferencesManager
  // and a new view model factory.
  private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
    SettingsFragment_MembersInjector.injectPreferencesManager(instance, provideSharedPreferencesHelper$app_flavorReleaseProvider.get());
    SettingsFragment_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    return instance;
  }

  private CardsFragment injectCardsFragment(CardsFragment instance) {
    CardsFragment_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    CardsFragment_MembersInjector.injectPreferencesManager(instance, provideSharedPreferencesHelper$app_flavorReleaseProvider.get());
    return instance;
  }

  private AddEditCardFragment injectAddEditCardFragment(AddEditCardFragment instance) {
    AddEditCardFragment_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    AddEditCardFragment_MembersInjector.injectPreferencesManager(instance, provideSharedPreferencesHelper$app_flavorReleaseProvider.get());
    return instance;
  }

  // The context comes from a direct static call with the stored appModule rather than from the
  // provider field. Because the context provider is uncached anyway, both routes call the same
  // module method once per use.
  private MapHelper injectMapHelper(MapHelper instance) {
    MapHelper_MembersInjector.injectContext(instance, AppModule_ProvideContext$app_flavorReleaseFactory.provideContext$app_flavorRelease(appModule));
    // The same CompositeDisposable goes to every MapHelper this component injects, so all of them
    // add to one composite.
    MapHelper_MembersInjector.injectDisposable(instance, provideDisposable$app_flavorReleaseProvider.get());
    return instance;
  }

  // Collects the modules before construction. Setters return this so calls can be chained, and
  // build() can be called more than once, each time producing a separate component with its own
  // cached objects.
  public static final class Builder {
    private AppModule appModule;

    private NetworkModule networkModule;

    private Builder() {
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException on a null argument, so a null never
     * replaces a module that was set earlier.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    /**
     * AppModule has no default: checkBuilderRequirement throws IllegalStateException if
     * appModule() was never called. NetworkModule is optional and falls back to a new
     * NetworkModule() created with its no-argument constructor.
     */
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      return new DaggerAppComponent(appModule, networkModule);
    }
  }
}
