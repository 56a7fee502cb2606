/*
 * Builds the application-wide singleton component and injects the MyUsageApp subclass's fields in
 * onCreate. The manager holds a supplier that builds the component with this application as its
 * context module. generatedComponent() and inject() both go through that one manager.
 */
package com.galnozo.myusage;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_MyUsageApp extends Application implements GeneratedComponentManagerHolder {
    private final ApplicationComponentManager applicationComponentManager = new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
            return DaggerMyUsageApp_HiltComponents_SingletonC.builder()
                    .applicationContextModule(new ApplicationContextModule(Hilt_MyUsageApp.this))
                    .build();
        }
    });
    @Override
    public final ApplicationComponentManager componentManager() {
        return applicationComponentManager;
    }
    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }
    /**
     * Set before the injector runs, so a second call or an injector that throws never injects
     * again.
     */
    private boolean injected = false;
    // Injects the application's dependencies only once.
    protected void inject() {
        if (!injected) {
            injected = true;
            ((MyUsageApp_GeneratedInjector) this.generatedComponent()).inject(UnsafeCasts.<MyUsageApp>unsafeCast(this));
        }
    }
    @Override
    public void onCreate() {
        // Runs first so the fields are filled before Application's own onCreate and any code after
        // it.
        inject();
        super.onCreate();
    }
}
