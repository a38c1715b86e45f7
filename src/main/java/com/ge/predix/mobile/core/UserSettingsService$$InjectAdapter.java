/*
 * Dagger binding that builds a UserSettingsService and fills its preferences field. attach must
 * run first so the ConfigurationPreferences binding is resolved. get then creates the service with
 * its no-argument constructor and passes it to injectMembers, which copies in the value from that
 * binding.
 */
package com.ge.predix.mobile.core;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class UserSettingsService$$InjectAdapter extends Binding<UserSettingsService> implements Provider<UserSettingsService>, MembersInjector<UserSettingsService> {
  private Binding<ConfigurationPreferences> preferences;

  public UserSettingsService$$InjectAdapter() {
    super("com.ge.predix.mobile.core.UserSettingsService", "members/com.ge.predix.mobile.core.UserSettingsService", false, UserSettingsService.class);
  }

  @Override
  public void attach(Linker linker) {
    preferences = (Binding<ConfigurationPreferences>) linker.requestBinding("com.ge.predix.mobile.core.ConfigurationPreferences", UserSettingsService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The dependency is reported only as a members-injection binding, because the constructor
    // takes no arguments.
    injectMembersBindings.add(preferences);
  }

  @Override
  public UserSettingsService get() {
    UserSettingsService result = new UserSettingsService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(UserSettingsService object) {
    object.preferences = preferences.get();
  }

}
