/*
 * Gives AlertsCreateContact, a BaseSubMenuActivity screen, its dependencies through Hilt once its
 * context exists. The constructor registers a listener that calls inject(). inject() casts the
 * component from componentManager() to the screen's injector and fills its fields. A lock and a
 * volatile field keep that manager to one per instance, and the ViewModel factory is wrapped so it
 * draws on the same component.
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

abstract class Hilt_AlertsCreateContact extends BaseSubMenuActivity implements GeneratedComponentManagerHolder {
    private volatile ActivityComponentManager activityComponentManager;
    private final Object componentManagerLock = new Object();
    /**
     * Set before the injector runs, so a repeated context callback or an injector that throws
     * never leads to a second injection attempt.
     */
    private boolean injected = false;

    Hilt_AlertsCreateContact() {
        registerInjectionListener();
    }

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
        // The unlocked check skips the lock once the manager exists; the second check inside the
        // lock stops two threads that both saw null from creating two managers.
        if (activityComponentManager == null) {
            synchronized (componentManagerLock) {
                if (activityComponentManager == null) {
                    activityComponentManager = createComponentManager();
                }
            }
        }
        return activityComponentManager;
    }

    /**
     * Creates a new component manager. This method can be overridden by subclasses to provide a different
     * manager.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    // Injects the activity's dependencies only once.
    protected void inject() {
        if (!injected) {
            injected = true;
            ((AlertsCreateContact_GeneratedInjector) this.generatedComponent()).inject(UnsafeCasts.<AlertsCreateContact>unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    /**
     * The superclass factory is passed along as the fallback for ViewModels the component does not
     * supply.
     */
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

}
