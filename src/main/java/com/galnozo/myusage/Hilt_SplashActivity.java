/*
 * Supplies SplashActivity's injected members as soon as the activity has a context. The
 * constructor registers a listener that calls inject, and inject casts the component held by a
 * lazily created ActivityComponentManager to SplashActivity_GeneratedInjector and passes in this
 * activity. It sits directly on AppCompatActivity rather than BaseSubMenuActivity, and its default
 * ViewModel factory is wrapped through DefaultViewModelFactories.
 */
package com.galnozo.myusage;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

abstract class Hilt_SplashActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {
    /**
     * Written once under componentManagerLock and read without it; volatile lets the unlocked read
     * in componentManager see a fully built manager.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    private boolean injected = false;

    Hilt_SplashActivity() {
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
        if (!injected) {
            // The flag is set before the injection call, so a repeat call, even one made while
            // injection is still running, does nothing.
            injected = true;
            ((SplashActivity_GeneratedInjector) generatedComponent()).inject((SplashActivity) UnsafeCasts.unsafeCast(this));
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
