/*
 * Dagger 1 binding for MobileManager that both builds new instances and fills the injected fields
 * of existing ones. The linker first calls attach, which looks up one binding per dependency by
 * its key string. getDependencies then reports all of them as members-injection dependencies so
 * the graph can link them. After that, get and injectMembers copy each binding's current value
 * into the matching MobileManager field. attach must run before get or injectMembers, because the
 * binding fields stay null until then.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.platform.CookieStorage;
import com.ge.predix.mobile.serviceFoundation.ServiceRouter;
import com.ge.predix.mobile.util.ConfigurationFileManager;
import com.ge.predix.mobile.util.SecureStorageRequirements;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<MobileManager>} implementation which satisfies
 * JIT injections on MobileManager, as well as member injections.
 */
@SuppressWarnings("ALL")
public final class MobileManager$$InjectAdapter
    extends Binding<MobileManager>
    implements Provider<MobileManager>, MembersInjector<MobileManager> {
  /**
   * One binding per injected MobileManager field, kept in the same order in attach,
   * getDependencies and injectMembers; a new injected field on MobileManager needs a matching
   * entry in all three.
   */
  private Binding<ReachabilityManager> networkReachabilityManager;
  private Binding<ConfigurationPreferences> configurationPreferences;
  private Binding<Platform> platform;
  private Binding<ServiceRouter> serviceRouter;
  /**
   * Keyed by the plain generic type string, so this resolves to whatever Set<Class> the object
   * graph provides, with no qualifier.
   */
  private Binding<Set<Class>> coreServicesList;
  private Binding<PredixConnectionManager> predixConnectionManager;
  private Binding<SecureStorageRequirements> secureStorageRequirements;
  private Binding<PredixLocalNotificationManager> localNotificationManager;
  private Binding<CookieStorage> cookieStorage;
  private Binding<ConfigurationFileManager> internalConfigCache;
  private Binding<MobileManager.OnValueChangeAction> onValueChangeAction;
  private Binding<MobileManager.OnWipeDeviceDataAction> onWipeDeviceDataAction;

  public MobileManager$$InjectAdapter() {
    // Registers the provide key (the class name) and the members key (prefixed "members/"); the
    // true flag marks the binding as singleton-scoped, matching @Singleton on MobileManager, and
    // MobileManager.class is recorded as the class that requires it.
    super("com.ge.predix.mobile.core.MobileManager", "members/com.ge.predix.mobile.core.MobileManager", true, MobileManager.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key string must match the key the providing module uses exactly; passing
    // MobileManager.class as the requiring object lets the linker name the dependent class when a
    // key cannot be satisfied.
    networkReachabilityManager = (Binding<ReachabilityManager>) linker.requestBinding("com.ge.predix.mobile.core.ReachabilityManager", MobileManager.class, getClass().getClassLoader());
    configurationPreferences = (Binding<ConfigurationPreferences>) linker.requestBinding("com.ge.predix.mobile.core.ConfigurationPreferences", MobileManager.class, getClass().getClassLoader());
    platform = (Binding<Platform>) linker.requestBinding("com.ge.predix.mobile.core.Platform", MobileManager.class, getClass().getClassLoader());
    serviceRouter = (Binding<ServiceRouter>) linker.requestBinding("com.ge.predix.mobile.serviceFoundation.ServiceRouter", MobileManager.class, getClass().getClassLoader());
    coreServicesList = (Binding<Set<Class>>) linker.requestBinding("java.util.Set<java.lang.Class>", MobileManager.class, getClass().getClassLoader());
    predixConnectionManager = (Binding<PredixConnectionManager>) linker.requestBinding("com.ge.predix.mobile.core.PredixConnectionManager", MobileManager.class, getClass().getClassLoader());
    secureStorageRequirements = (Binding<SecureStorageRequirements>) linker.requestBinding("com.ge.predix.mobile.util.SecureStorageRequirements", MobileManager.class, getClass().getClassLoader());
    localNotificationManager = (Binding<PredixLocalNotificationManager>) linker.requestBinding("com.ge.predix.mobile.core.PredixLocalNotificationManager", MobileManager.class, getClass().getClassLoader());
    cookieStorage = (Binding<CookieStorage>) linker.requestBinding("com.ge.predix.mobile.platform.CookieStorage", MobileManager.class, getClass().getClassLoader());
    internalConfigCache = (Binding<ConfigurationFileManager>) linker.requestBinding("com.ge.predix.mobile.util.ConfigurationFileManager", MobileManager.class, getClass().getClassLoader());
    // Nested interfaces are keyed by their binary name with '$', not by the dotted source name.
    onValueChangeAction = (Binding<MobileManager.OnValueChangeAction>) linker.requestBinding("com.ge.predix.mobile.core.MobileManager$OnValueChangeAction", MobileManager.class, getClass().getClassLoader());
    onWipeDeviceDataAction = (Binding<MobileManager.OnWipeDeviceDataAction>) linker.requestBinding("com.ge.predix.mobile.core.MobileManager$OnWipeDeviceDataAction", MobileManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into the members set and none into the get set, because MobileManager
    // is built with its no-argument constructor and receives all dependencies by field assignment.
    injectMembersBindings.add(networkReachabilityManager);
    injectMembersBindings.add(configurationPreferences);
    injectMembersBindings.add(platform);
    injectMembersBindings.add(serviceRouter);
    injectMembersBindings.add(coreServicesList);
    injectMembersBindings.add(predixConnectionManager);
    injectMembersBindings.add(secureStorageRequirements);
    injectMembersBindings.add(localNotificationManager);
    injectMembersBindings.add(cookieStorage);
    injectMembersBindings.add(internalConfigCache);
    injectMembersBindings.add(onValueChangeAction);
    injectMembersBindings.add(onWipeDeviceDataAction);
  }

  @Override
  public MobileManager get() {
    // The public no-argument constructor also creates a PrivateMobileManagerInjector, which this
    // path never uses; the fields are filled directly below.
    MobileManager result = new MobileManager();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MobileManager object) {
    // Each assignment replaces any field initializer in MobileManager, so platform and
    // cookieStorage lose their defaults of Platform.instance and a new HTTPCookieStorage once this
    // runs.
    object.networkReachabilityManager = networkReachabilityManager.get();
    object.configurationPreferences = configurationPreferences.get();
    object.platform = platform.get();
    object.serviceRouter = serviceRouter.get();
    object.coreServicesList = coreServicesList.get();
    object.predixConnectionManager = predixConnectionManager.get();
    object.secureStorageRequirements = secureStorageRequirements.get();
    object.localNotificationManager = localNotificationManager.get();
    object.cookieStorage = cookieStorage.get();
    object.internalConfigCache = internalConfigCache.get();
    object.onValueChangeAction = onValueChangeAction.get();
    object.onWipeDeviceDataAction = onWipeDeviceDataAction.get();
  }

}
