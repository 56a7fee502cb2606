/*
 * Supplies UsageMonthlyActivity's injected members from the activity component once a context is
 * available. The listener registered by the constructor calls inject, which takes the component
 * from the lazily created ActivityComponentManager, casts it to
 * UsageMonthlyActivity_GeneratedInjector and injects this activity. generatedComponent reads from
 * the same manager, and ViewModels get a factory wrapped by DefaultViewModelFactories.
 */
package com.galnozo.myusage;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.galnozo.myusage.base.BaseSubMenuActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

abstract class Hilt_UsageMonthlyActivity extends BaseSubMenuActivity implements GeneratedComponentManagerHolder {
    private volatile ActivityComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    private boolean injected = false;

    Hilt_UsageMonthlyActivity() {
        registerInjectListener();
    }

    private void registerInjectListener() {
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
            // The lock is taken only while the manager is still null, and the second check inside
            // it keeps creation to a single instance.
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
        // Guarded by the flag so a second context event or direct call cannot inject again.
        if (!injected) {
            injected = true;
            ((UsageMonthlyActivity_GeneratedInjector) generatedComponent()).inject((UsageMonthlyActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's activity factory receives the superclass factory as its delegate for ViewModels
        // it does not build itself.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
