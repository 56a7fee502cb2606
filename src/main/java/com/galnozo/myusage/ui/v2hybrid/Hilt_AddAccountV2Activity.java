/*
 * Base activity that connects AddAccountV2Activity to Hilt. The constructor registers a
 * context-available listener, and that listener calls inject. inject fetches the activity
 * component from a lazily built ActivityComponentManager and injects the activity through
 * AddAccountV2Activity_GeneratedInjector. Default ViewModel creation is routed through Hilt's
 * activity factory.
 */
package com.galnozo.myusage.ui.v2hybrid;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_AddAccountV2Activity extends AppCompatActivity implements GeneratedComponentManagerHolder {
  /**
   * This field is volatile so that the double-checked locking in componentManager() publishes a
   * fully built manager to every thread; componentManagerLock guards its one-time creation.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  Hilt_AddAccountV2Activity() {
    super();
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  protected void inject() {
    // The flag is set before the injector runs, so a repeated context-available callback cannot
    // inject twice.
    if (!injected) {
      injected = true;
      ((AddAccountV2Activity_GeneratedInjector) generatedComponent()).inject(((AddAccountV2Activity) UnsafeCasts.<AddAccountV2Activity>unsafeCast(this)));
    }
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
