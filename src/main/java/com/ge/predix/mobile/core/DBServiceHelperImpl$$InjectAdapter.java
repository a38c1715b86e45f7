/*
 * Dagger binding that builds DBServiceHelperImpl instances and sets their router field. attach
 * must run before get or injectMembers, because it resolves the ServiceRouter binding that
 * injectMembers reads.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.serviceFoundation.ServiceRouter;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DBServiceHelperImpl$$InjectAdapter extends Binding<DBServiceHelperImpl> implements Provider<DBServiceHelperImpl>, MembersInjector<DBServiceHelperImpl> {
  private Binding<ServiceRouter> router;

  public DBServiceHelperImpl$$InjectAdapter() {
    super("com.ge.predix.mobile.core.DBServiceHelperImpl", "members/com.ge.predix.mobile.core.DBServiceHelperImpl", false, DBServiceHelperImpl.class);
  }

  @Override
  public void attach(Linker linker) {
    router = (Binding<ServiceRouter>) linker.requestBinding("com.ge.predix.mobile.serviceFoundation.ServiceRouter", DBServiceHelperImpl.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The router is listed as a members-injection dependency, since it is assigned to the field
    // after construction rather than passed to the constructor.
    injectMembersBindings.add(router);
  }

  @Override
  public DBServiceHelperImpl get() {
    // The constructor already assigns router from MobileManager; injectMembers then replaces it
    // with the graph's ServiceRouter.
    DBServiceHelperImpl result = new DBServiceHelperImpl();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DBServiceHelperImpl object) {
    object.router = router.get();
  }

}
