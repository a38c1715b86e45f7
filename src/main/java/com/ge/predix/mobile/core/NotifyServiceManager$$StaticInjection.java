/*
 * Fills the static NotifyServiceManager.instance field from the object graph. attach asks the
 * linker for the NotifyServiceManager binding, and inject, which needs attach to run first, stores
 * that binding's value in the field.
 */
package com.ge.predix.mobile.core;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class NotifyServiceManager$$StaticInjection extends StaticInjection {

  private Binding<NotifyServiceManager> instance;

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    instance = (Binding<NotifyServiceManager>) linker.requestBinding("com.ge.predix.mobile.core.NotifyServiceManager", NotifyServiceManager.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    NotifyServiceManager.instance = instance.get();
  }
}
