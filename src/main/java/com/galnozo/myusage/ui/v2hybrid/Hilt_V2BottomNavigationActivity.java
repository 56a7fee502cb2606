/*
 * Base activity that connects V2BottomNavigationActivity to Hilt. The constructor registers a
 * context listener, and when a context arrives inject() casts the component from the lazily built
 * ActivityComponentManager to V2BottomNavigationActivity_GeneratedInjector and fills this
 * instance's fields. generatedComponent() and inject() share one manager, which is created once
 * under double-checked locking. ViewModels created through the default factory go through Hilt's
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

public abstract class Hilt_V2BottomNavigationActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {
  /**
   * Volatile so that a thread passing the unlocked null check in componentManager() sees a fully
   * constructed manager.
   */
  private volatile ActivityComponentManager componentManagerInstance;
  private final Object componentManagerLock = new Object();
  private boolean injected = false;

  Hilt_V2BottomNavigationActivity() {
    registerInjectionListener();
  }

  // Injection runs as soon as the activity has a context.
  private void registerInjectionListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public final ActivityComponentManager componentManager() {
    if (componentManagerInstance == null) {
      synchronized (componentManagerLock) {
        if (componentManagerInstance == null) {
          componentManagerInstance = createComponentManager();
        }
      }
    }
    return componentManagerInstance;
  }

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  protected void inject() {
    // Set before injecting, so fields are filled at most once per instance even if inject() is
    // called again.
    if (!injected) {
      injected = true;
      // The cast succeeds only if the component implements this activity's injector interface;
      // otherwise a ClassCastException is thrown on first injection.
      V2BottomNavigationActivity_GeneratedInjector injector = ((V2BottomNavigationActivity_GeneratedInjector) generatedComponent());
      V2BottomNavigationActivity UnsafeCasts_unsafeCast = UnsafeCasts.unsafeCast(this);
      injector.inject(UnsafeCasts_unsafeCast);
    }
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hands the superclass factory to Hilt's activity factory as the delegate it wraps.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
