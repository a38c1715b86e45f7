/*
 * Dagger binding that creates an AuthenticationManager with its no-argument constructor and then
 * sets its authHandler, platform and notificationSender fields from linked bindings. The linker
 * must call attach before get or injectMembers, because the three binding fields stay null until
 * then.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.platform.NotificationSender;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AuthenticationManager$$InjectAdapter extends Binding<AuthenticationManager> implements Provider<AuthenticationManager>, MembersInjector<AuthenticationManager> {
  private Binding<AuthHandler> authHandler;
  private Binding<Platform> platform;
  private Binding<NotificationSender> notificationSender;

  public AuthenticationManager$$InjectAdapter() {
    // Registers both the provider key and the members key; false marks the binding as not a
    // singleton.
    super("com.ge.predix.mobile.core.AuthenticationManager", "members/com.ge.predix.mobile.core.AuthenticationManager", false, AuthenticationManager.class);
  }

  @Override
  public void attach(Linker linker) {
    authHandler = (Binding<AuthHandler>) linker.requestBinding("com.ge.predix.mobile.core.AuthHandler", AuthenticationManager.class, getClass().getClassLoader());
    platform = (Binding<Platform>) linker.requestBinding("com.ge.predix.mobile.core.Platform", AuthenticationManager.class, getClass().getClassLoader());
    notificationSender = (Binding<NotificationSender>) linker.requestBinding("com.ge.predix.mobile.platform.NotificationSender", AuthenticationManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are member-injection dependencies rather than constructor dependencies, because
    // they are assigned to fields after construction.
    injectMembersBindings.add(authHandler);
    injectMembersBindings.add(platform);
    injectMembersBindings.add(notificationSender);
  }

  @Override
  public AuthenticationManager get() {
    AuthenticationManager result = new AuthenticationManager();
    // Fields are set only after construction, so the constructor cannot use them.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AuthenticationManager object) {
    object.authHandler = authHandler.get();
    object.platform = platform.get();
    object.notificationSender = notificationSender.get();
  }
}
