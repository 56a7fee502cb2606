/*
 * Injects AlertsSubscriptionsFragment through Hilt when it attaches and wraps the contexts it
 * hands out so they point back to the fragment. Both onAttach overloads first build the context
 * wrapper once from the host context and then call inject(). inject() fills fields from the
 * component owned by a lazily created, lock-guarded manager. getContext(), onGetLayoutInflater()
 * and the ViewModel factory all rely on that wrapper or component.
 */
package com.galnozo.myusage;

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

abstract class Hilt_AlertsSubscriptionsFragment extends Fragment implements GeneratedComponentManagerHolder {
    /**
     * Created on the first attach and kept afterwards, so every later getContext() call returns
     * the same object.
     */
    private ContextWrapper contextWrapper;

    /**
     * Stores the isFragmentGetContextFixDisabled result taken when the wrapper is first built.
     * Until an attach happens it is false, so getContext() reports null while the fragment has no
     * context.
     */
    private boolean usingGetContextFix;
    private volatile FragmentComponentManager fragmentComponentManager;
    private final Object componentManagerLock = new Object();
    private boolean injected = false;

    private void initContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            usingGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public Context getContext() {
        // Without the flag, no context is reported while the fragment has none of its own.
        if (super.getContext() == null && !usingGetContextFix) {
            return null;
        }
        initContextWrapper();
        return contextWrapper;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrappedActivity = contextWrapper;
        // Reads the wrapper before initContextWrapper() runs, so the first attach always passes. A
        // later attach passes only if the wrapper's activity is the very one given here; for
        // example, re-attaching to a different activity throws.
        Preconditions.checkState(wrappedActivity == null || FragmentComponentManager.findActivity(wrappedActivity) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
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
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // A new wrapper and a cloned inflater are made on every call, so inflated views see a
        // context tied to this fragment instead of only the host's.
        LayoutInflater cloned = inflater
                .cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
        return cloned;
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
        // One manager per fragment: the volatile first check skips locking once set, and the
        // locked recheck keeps concurrent callers from each creating one.
        if (fragmentComponentManager == null) {
            synchronized (componentManagerLock) {
                if (fragmentComponentManager == null) {
                    fragmentComponentManager = createComponentManager();
                }
            }
        }
        return fragmentComponentManager;
    }

    /**
     * Creates a new component manager. This method can be overridden by subclasses to provide a different
     * manager.
     */
    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    // Injects the fragment's dependencies only once.
    protected void inject() {
        if (!injected) {
            injected = true;
            ((AlertsSubscriptionsFragment_GeneratedInjector) this.generatedComponent()).inject(UnsafeCasts.<AlertsSubscriptionsFragment>unsafeCast(this));
        }
    }
}
