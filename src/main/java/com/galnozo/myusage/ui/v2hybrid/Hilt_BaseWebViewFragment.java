/*
 * Base that ties BaseWebViewFragment to Hilt. On attach it wraps the host context in a component
 * context, lazily creates a FragmentComponentManager, and injects the fragment once through
 * BaseWebViewFragment_GeneratedInjector. getContext hands out that wrapper, and the layout
 * inflater is cloned over a component context. ViewModel creation goes through Hilt's fragment
 * factory. generatedComponent and componentManager are final, so subclasses reach the component
 * only through them.
 */
package com.galnozo.myusage.ui.v2hybrid;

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

public abstract class Hilt_BaseWebViewFragment extends Fragment implements GeneratedComponentManagerHolder {
  /**
   * The wrapper is built once from the first non-null base context and reused on later attaches,
   * which ties this fragment to that activity.
   */
  private ContextWrapper componentContext;

  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean contextFixApplied;

  private boolean injected = false;

  Hilt_BaseWebViewFragment() {
    super();
  }

  private void initContextWrapper() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      // Records the flag read from the base context when the wrapper is created; getContext uses
      // it to decide whether a detached fragment returns null or the cached wrapper.
      contextFixApplied = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    if (super.getContext() == null && !contextFixApplied) {
      return null;
    }
    initContextWrapper();
    return componentContext;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext;
    // Rejects a reattach to a different activity: once a wrapper exists, the activity it wraps
    // must equal the new one, or the state check fails with this message.
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initContextWrapper();
    inject();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initContextWrapper();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater localInflater = super.onGetLayoutInflater(savedInstanceState);
    // Inflated views get a context wrapper bound to this fragment, so Hilt can inject them from
    // the fragment's component instead of the activity's.
    return localInflater.cloneInContext(FragmentComponentManager.createContextWrapper(localInflater, this));
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final FragmentComponentManager componentManager() {
    // Double-checked locking on a volatile field, so concurrent callers get one shared manager and
    // the lock is taken only until it exists.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  protected void inject() {
    // The flag is set before injecting because both onAttach overloads call inject and one can
    // lead into the other during a single attach.
    if (!injected) {
      injected = true;
      ((BaseWebViewFragment_GeneratedInjector) generatedComponent()).inject(((BaseWebViewFragment) UnsafeCasts.<BaseWebViewFragment>unsafeCast(this)));
    }
  }
}
