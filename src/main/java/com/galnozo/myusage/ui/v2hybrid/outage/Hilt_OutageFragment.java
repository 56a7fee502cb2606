/*
 * Base fragment that connects OutageFragment to Hilt. On attach it wraps the host context in a
 * Hilt context wrapper, then fills fields once through the FragmentComponentManager's component,
 * cast to OutageFragment_GeneratedInjector. getContext() and onGetLayoutInflater() return
 * Hilt-wrapped contexts, so views inflated here resolve against the fragment's component.
 * ViewModels default to Hilt's fragment factory. The wrapper and the component manager are each
 * built once and then reused.
 */
package com.galnozo.myusage.ui.v2hybrid.outage;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_OutageFragment extends Fragment implements GeneratedComponentManagerHolder {
  /**
   * Built on the first attach and kept afterwards; onAttach(Activity) compares its activity with
   * the one attaching now.
   */
  private ContextWrapper contextWrapper;

  /**
   * Set from FragmentGetContextFix.isFragmentGetContextFixDisabled when the wrapper is built.
   * While false, getContext() returns null once the host context is gone.
   */
  private boolean contextFixApplied;

  private volatile FragmentComponentManager componentManagerInstance;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  Hilt_OutageFragment() {
  }

  private void ensureContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextFixApplied = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // Example: after detach, super.getContext() is null. With the flag false this returns null;
    // with it true, the earlier wrapper is returned instead.
    if (super.getContext() == null && !contextFixApplied) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper contextWrapper = this.contextWrapper;
    // Fails when a wrapper already belongs to another activity, meaning the same instance was
    // reattached to a new host. Because inject() runs only once, its fields would still come from
    // the old component.
    Preconditions.checkState(contextWrapper == null ||
    FragmentComponentManager.findActivity(contextWrapper)==activity,
        "onAttach called multiple times with different Context! "
        + "Hilt Fragments should not be retained.");
    ensureContextWrapper();
    inject();
  }


  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureContextWrapper();
    // Both attach overloads end here; the injected flag makes the second call a no-op.
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater (Bundle bundle) {
    LayoutInflater inflater = super.onGetLayoutInflater(bundle);
    // Clones the inflater around a Hilt wrapper, so views inflated by this fragment see its
    // component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final FragmentComponentManager componentManager() {
    // Double-checked locking: the volatile field makes the unlocked read safe, and the lock keeps
    // two threads from both creating a manager.
    if (componentManagerInstance == null) {
      synchronized (componentManagerLock) {
        if (componentManagerInstance == null) {
          componentManagerInstance = createComponentManager();
        }
      }
    }
    return componentManagerInstance;
  }

  /**
   * Protected so a subclass can supply its own manager; it runs at most once, inside the lock.
   */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  protected void inject() {
    if (!injected) {
      // Set before the injector call, so a repeat attach never injects twice.
      injected = true;
      // If the component does not implement OutageFragment_GeneratedInjector, the first attach
      // throws a ClassCastException here.
      OutageFragment_GeneratedInjector injector = ((OutageFragment_GeneratedInjector) generatedComponent());
      OutageFragment UnsafeCasts_unsafeCast = UnsafeCasts.unsafeCast(this);
      injector.inject(UnsafeCasts_unsafeCast);
    }
  }
}
