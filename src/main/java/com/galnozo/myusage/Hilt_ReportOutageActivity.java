/*
 * Supplies ReportOutageActivity's injected members from an activity-scoped component. The
 * constructor registers a context-available listener, the listener calls inject, and inject asks a
 * lazily built ActivityComponentManager for its component, casts it to
 * ReportOutageActivity_GeneratedInjector and hands it this activity. The same manager backs
 * generatedComponent, and the default ViewModel factory is routed through
 * DefaultViewModelFactories.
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

abstract class Hilt_ReportOutageActivity extends BaseSubMenuActivity implements GeneratedComponentManagerHolder {
    private volatile ActivityComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    private boolean injected = false;

    Hilt_ReportOutageActivity() {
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
        // The unlocked check skips the lock once the manager exists, and the second check under
        // the lock stops two racing threads from each creating one.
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
        // The flag turns any later call into a no-op, so members are injected at most once per
        // instance.
        if (!injected) {
            injected = true;
            ((ReportOutageActivity_GeneratedInjector) generatedComponent()).inject((ReportOutageActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
