/*
 * A ViewModel that keeps the billing repository, preferences store and subscription plans it is
 * given at construction as public final fields. Code holding this ViewModel reads all three
 * directly.
 */
package com.syvalio.pixel.coloring.ui.subscription;

import androidx.lifecycle.ViewModel;

import billing.BillingManagerRepository;

import com.google.android.material.timepicker.a_2;

import preferences.AppPreferences;

import plans.SubscriptionPlans;

public final class SubscriptionViewModel extends ViewModel {
    public final AppPreferences appPreferences;
    public final BillingManagerRepository billingManagerRepository;
    public final SubscriptionPlans subscriptionPlans;

    /**
     * The parameter order differs from SettingsViewModel's: the billing repository comes first and
     * the preferences second. Callers that build either class by position must follow each order.
     */
    public SubscriptionViewModel(BillingManagerRepository billingManagerRepository, AppPreferences appPreferences, SubscriptionPlans subscriptionPlans) {
        a_2.m("billingManagerRepository", billingManagerRepository);
        a_2.m("appPreferences", appPreferences);
        this.billingManagerRepository = billingManagerRepository;
        this.appPreferences = appPreferences;
        this.subscriptionPlans = subscriptionPlans;
    }
}
