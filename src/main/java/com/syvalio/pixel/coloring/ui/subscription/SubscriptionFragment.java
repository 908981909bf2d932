/*
 * Backs a subscription-plans screen as a Hilt-injected fragment. The constructor prepares a
 * coroutine scope, a lazily built adapter and a lazily resolved view model, but creates no views.
 * Attach callbacks create the wrapped context and run injection once, guarded by a shared flag.
 * onViewCreated checks that the layout's child views exist, builds the binding, wires the list
 * adapter and back button, and starts four stream collectors tied to the view's lifecycle.
 * onDestroyView drops the binding and stops the view model's controller, and V asks it to refresh.
 */
package com.syvalio.pixel.coloring.ui.subscription;

import lambdas.FactoryLambdas;
import lambdas.FragmentLambdas;
import lambdas.OwnerLambdas;
import lambdas.ProducerLambdas;

import lazies.Lazies;

import viewmodels.LazyViewModel;

import reflection.ClassReferences;
import reflection.KotlinClassRef;

import components.ComponentHolder;

import coroutines.CoroutineScopeOwner;
import coroutines.DispatcherContexts;
import coroutines.Scopes;

import streams.OnEachStream;
import streams.SharedStream;
import streams.SourceStream;
import streams.StateStream;
import streams.Stream;
import streams.StreamLaunches;
import streams.TransformedStream;

import scopes.BoundScope;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.U_2;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import adapters.SubscriptionAdapter;

import bindings.ViewFinder;

import contextfix.GetContextFix;

import contexts.ExecutionContext;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import databinding.FragmentSubscriptionBinding;

import factories.ViewModelFactories;

import host.AttachHost;

import lazyvalues.LazyValue;
import lazyvalues.SynchronizedLazyValue;

import listeners.ClickListeners;

import preconditions.StateChecks;

import subscriptionflows.EventsCollector;
import subscriptionflows.ProductsCollector;
import subscriptionflows.StatusCollector;
import subscriptionflows.StoreCollector;
import subscriptionflows.SubscriptionFragmentInjector;
import subscriptionflows.SubscriptionViewModel;

public final class SubscriptionFragment extends Fragment implements CoroutineScopeOwner, ComponentHolder {
    /**
     * Built from adapterFactory on the first getValue() call in onViewCreated; because the field
     * lives on the fragment, a recreated view reuses the same adapter instance.
     */
    public final SynchronizedLazyValue adapter;
    /**
     * Non-null only between the assignment at the end of onViewCreated and onDestroyView, which
     * sets it back to null.
     */
    public FragmentSubscriptionBinding binding;
    /**
     * Created once in the constructor on DispatcherContexts.primary; its context is what
     * getCoroutineContext hands out to this CoroutineScopeOwner.
     */
    public final BoundScope scope;
    public final LazyViewModel viewModelDelegate;
    /**
     * Volatile so a manager published inside the synchronized block in generatedComponent is seen
     * by threads that read it without taking the lock.
     */
    public volatile FragmentComponentManager generatedComponentManager;
    public final Object componentManagerLock;
    /**
     * Shared by onAttach and N so that whichever runs first performs injection and the other
     * returns early.
     */
    public boolean injected;
    /**
     * Assigned only when null in ensureComponentManager; onAttach compares its activity with the
     * incoming one to detect reattachment elsewhere.
     */
    public ViewComponentManager.FragmentContextWrapper componentManager;
    /**
     * Computed from the base context at the moment the wrapper is first built, and read by
     * getContext to decide whether a missing base context yields null.
     */
    public boolean disableGetContextFix;

    public SubscriptionFragment() {
        // Fragment's default onCreateView inflates this layout id, so the view passed to
        // onViewCreated is that layout's root.
        mContentLayoutId = 2131492926;
        componentManagerLock = new Object();
        injected = false;

        scope = Scopes.create(DispatcherContexts.primary);

        FragmentLambdas adapterFactory = new FragmentLambdas(this, 4);
        this.adapter = new SynchronizedLazyValue(adapterFactory);

        ProducerLambdas ownerFactory = new ProducerLambdas(this, 20);
        // One lazy owner is shared by the store, extras and factory producers below, so all three
        // resolve against the same owner object.
        LazyValue ownerLazy = Lazies.of(new ProducerLambdas(ownerFactory, 21));

        KotlinClassRef viewModelClass = ClassReferences.of(SubscriptionViewModel.class);
        OwnerLambdas storeProducer = new OwnerLambdas(ownerLazy, 9);

        OwnerLambdas extrasProducer = new OwnerLambdas(ownerLazy, 10);

        FactoryLambdas factoryProducer = new FactoryLambdas(this, 6, ownerLazy);

        // Nothing is resolved here; the view model is produced on the first getViewModel() call.
        viewModelDelegate = new LazyViewModel(viewModelClass, storeProducer, factoryProducer, extrasProducer);
    }

    @Override
    public final Context getContext() {
        // Before attach the base context is null, so unless the fix is disabled this returns null
        // rather than building a wrapper around nothing; otherwise the wrapper is created on first
        // use and returned.
        if (super.getContext() == null && !this.disableGetContextFix) {
            return null;
        } else {
            this.ensureComponentManager();
            return this.componentManager;
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        // Set directly instead of calling super.onAttach; Fragment checks mCalled after the
        // callback and throws if it is still false.
        this.mCalled = true;
        ViewComponentManager.FragmentContextWrapper it = this.componentManager;
        // Passes when no wrapper exists yet or the existing wrapper resolves to this same
        // activity; attaching to a different activity fails checkState with the message below.
        boolean b = it == null || FragmentComponentManager.findActivity(it) == activity;
        StateChecks.checkState(b, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.ensureComponentManager();
        if (this.injected) {
            return;
        }

        // The flag is set before the component is fetched, so a later call to N returns early even
        // though it repeats the same steps.
        this.injected = true;
        ((SubscriptionFragmentInjector) this.generatedComponent()).getClass();
    }

    @Override
    public final void N(AttachHost host) {
        // The superclass runs first, then the same once-only injection as onAttach; with injected
        // already true only the wrapper check happens.
        super.N(host);
        this.ensureComponentManager();
        if (this.injected) {
            return;
        }

        this.injected = true;
        ((SubscriptionFragmentInjector) this.generatedComponent()).getClass();
    }

    @Override
    public final void onDestroyView() {
        this.mCalled = true;
        // Cleared before stopping the controller so no reference to the destroyed view hierarchy
        // stays on the fragment.
        this.binding = null;
        this.getViewModel().controller.stop();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Cloning with the wrapper makes views inflated for this fragment see the wrapped context
        // instead of the plain one.
        return inflater.cloneInContext(new ViewComponentManager.FragmentContextWrapper(inflater, this));
    }

    @Override
    public final void V() {
        this.mCalled = true;
        // mCalled is set by hand for the same superclass check as in onAttach before the
        // controller refresh.
        this.getViewModel().controller.refresh();
    }

    @Override
    public final void onViewCreated(final View view, Bundle savedInstanceState) {
        // Every child view is required; a missing one is reported by its resource name.
        int id = 2131296403;
        // id is reassigned before each lookup so that getResourceName(id) in the throw names
        // exactly the view whose lookup returned null.
        ImageView iv1 = (ImageView) ViewFinder.findChildViewById(view, 2131296403);
        if (iv1 == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = 2131296421;
        ImageView btnBack = (ImageView) ViewFinder.findChildViewById(view, 2131296421);
        if (btnBack == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = 2131296440;
        ImageView btnClose = (ImageView) ViewFinder.findChildViewById(view, 2131296440);
        if (btnClose == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = 2131296458;
        TextView tv2 = (TextView) ViewFinder.findChildViewById(view, 2131296458);
        if (tv2 == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = 2131296459;
        TextView tv3 = (TextView) ViewFinder.findChildViewById(view, 2131296459);
        if (tv3 == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = 2131296573;
        ImageView ic_orange_fly = (ImageView) ViewFinder.findChildViewById(view, 2131296573);
        if (ic_orange_fly == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = 2131296740;
        ImageView r2c1 = (ImageView) ViewFinder.findChildViewById(view, 2131296740);
        if (r2c1 == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = 2131296741;
        ImageView r2c2 = (ImageView) ViewFinder.findChildViewById(view, 2131296741);
        if (r2c2 == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = 2131296742;
        ImageView r2c3 = (ImageView) ViewFinder.findChildViewById(view, 2131296742);
        if (r2c3 == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = 2131296743;
        ImageView r3c1 = (ImageView) ViewFinder.findChildViewById(view, 2131296743);
        if (r3c1 == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = 2131296744;
        ImageView r3c2 = (ImageView) ViewFinder.findChildViewById(view, 2131296744);
        if (r3c2 == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = 2131296745;
        ImageView r3c3 = (ImageView) ViewFinder.findChildViewById(view, 2131296745);
        if (r3c3 == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = 2131296746;
        ImageView r4c1 = (ImageView) ViewFinder.findChildViewById(view, 2131296746);
        if (r4c1 == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = 2131296748;
        RecyclerView rvPlans = (RecyclerView) ViewFinder.findChildViewById(view, 2131296748);
        if (rvPlans == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = 2131296853;
        ImageView star = (ImageView) ViewFinder.findChildViewById(view, 2131296853);
        if (star == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = 2131296876;
        TextView tvTitle = (TextView) ViewFinder.findChildViewById(view, 2131296876);
        if (tvTitle == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = 2131296878;
        ImageView tvUnlock = (ImageView) ViewFinder.findChildViewById(view, 2131296878);
        if (tvUnlock == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = 2131296886;
        ImageView ivBackground = (ImageView) ViewFinder.findChildViewById(view, 2131296886);
        if (ivBackground == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        // The cast throws ClassCastException if the inflated layout's root is not a
        // NestedScrollView.
        NestedScrollView root = (NestedScrollView) view;
        // Of the views checked above, only the back button, close button and plan list are kept in
        // the binding; the rest are verified to exist.
        FragmentSubscriptionBinding newBinding = new FragmentSubscriptionBinding(btnBack, btnClose, rvPlans);
        // First getValue() here builds the adapter; later view creations get the same instance.
        rvPlans.setAdapter((SubscriptionAdapter) this.adapter.getValue());
        btnBack.setOnClickListener(new ClickListeners(this, 5));
        // Assigned only after the adapter and listener are set, so binding stays null if any
        // required view was missing and an exception was thrown.
        this.binding = newBinding;

        // Collect the view model streams bound to the fragment lifecycle.
        StateStream products = this.getViewModel().controller.products;
        // The registry is the fragment's own lifecycle, while each launch below uses the scope
        // obtained from getViewLifecycleOwner().
        LifecycleRegistry lifecycle = this.mLifecycleRegistry;
        // Each stream is tied to the lifecycle registry and launched in the view's scope from
        // U_2.g, so collection ends with this view and a recreated view starts its own.
        Stream productsStream = U_2.f(products, lifecycle);
        // Each collector receives this fragment so its callbacks can reach the binding and view
        // model.
        ProductsCollector productsCollector = new ProductsCollector(this, null);
        StreamLaunches.launchIn(new OnEachStream(productsStream, productsCollector), U_2.g(getViewLifecycleOwner()));

        SharedStream events = this.getViewModel().controller.events;
        LifecycleRegistry lifecycle1 = this.mLifecycleRegistry;
        Stream eventsStream = U_2.f(events, lifecycle1);
        EventsCollector eventsCollector = new EventsCollector(this, null);
        StreamLaunches.launchIn(new OnEachStream(eventsStream, eventsCollector), U_2.g(getViewLifecycleOwner()));

        // Unlike the other three streams, this one comes from the repository's store and passes
        // through a TransformedStream before being bound to the lifecycle.
        SourceStream storeSource = this.getViewModel().repository.store.observe();
        TransformedStream transformed = new TransformedStream(storeSource, 6);
        LifecycleRegistry lifecycle2 = this.mLifecycleRegistry;
        Stream storeStream = U_2.f(transformed, lifecycle2);
        StoreCollector storeCollector = new StoreCollector(this, null);
        StreamLaunches.launchIn(new OnEachStream(storeStream, storeCollector), U_2.g(getViewLifecycleOwner()));

        StateStream status = this.getViewModel().controller.status;
        LifecycleRegistry lifecycle3 = this.mLifecycleRegistry;
        Stream statusStream = U_2.f(status, lifecycle3);
        StatusCollector statusCollector = new StatusCollector(this, null);
        StreamLaunches.launchIn(new OnEachStream(statusStream, statusCollector), U_2.g(getViewLifecycleOwner()));
    }

    @Override
    public final Object generatedComponent() {
        // The unlocked check avoids the lock once the manager exists; the second check inside the
        // lock stops two threads that both saw null from each creating a manager.
        if (this.generatedComponentManager == null) {
            Object object = this.componentManagerLock;
            synchronized (object) {
                if (this.generatedComponentManager == null) {
                    this.generatedComponentManager = new FragmentComponentManager(this);
                }
            }
        }

        // Each call delegates to the single manager, so onAttach and N both fetch the component
        // from the same FragmentComponentManager.
        return this.generatedComponentManager.generatedComponent();
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The superclass's default factory is handed to ViewModelFactories.forFragment as its
        // second argument, and the result is returned in its place.
        return ViewModelFactories.forFragment(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final ExecutionContext getCoroutineContext() {
        // Returns the context captured when the scope was created in the constructor; it does not
        // change later.
        return this.scope.context;
    }

    public final SubscriptionViewModel getViewModel() {
        // The first call resolves the view model through the lazy delegate; onDestroyView, V and
        // onViewCreated all go through here.
        return (SubscriptionViewModel) this.viewModelDelegate.getValue();
    }

    public final void ensureComponentManager() {
        // Runs at most one creation per fragment instance; onAttach, N and getContext all call
        // this, and later calls reuse the wrapper.
        if (this.componentManager == null) {
            Context it = super.getContext();
            this.componentManager = new ViewComponentManager.FragmentContextWrapper(it, this);
            // Evaluated only together with the wrapper, so the flag reflects the base context
            // present at first creation.
            this.disableGetContextFix = GetContextFix.isDisabled(super.getContext());
        }
    }
}
