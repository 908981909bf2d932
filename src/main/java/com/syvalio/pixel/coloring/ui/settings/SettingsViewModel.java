/*
 * A ViewModel that keeps the preferences store and billing repository it is given at construction
 * as public final fields, so code holding this ViewModel reads both directly.
 */
package com.syvalio.pixel.coloring.ui.settings;

import androidx.lifecycle.ViewModel;

import billing.BillingManagerRepository;

import com.google.android.material.timepicker.a_2;

import preferences.AppPreferences;

public final class SettingsViewModel extends ViewModel {
    public final AppPreferences appPreferences;
    public final BillingManagerRepository billingManagerRepository;

    /**
     * Each argument goes to a_2.m with its own name before any field is set.
     */
    public SettingsViewModel(AppPreferences appPreferences, BillingManagerRepository billingManagerRepository) {
        a_2.m("appPreferences", appPreferences);
        a_2.m("billingManagerRepository", billingManagerRepository);
        this.appPreferences = appPreferences;
        this.billingManagerRepository = billingManagerRepository;
    }
}
