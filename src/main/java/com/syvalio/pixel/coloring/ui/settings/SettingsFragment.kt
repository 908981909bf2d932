/*
 * Builds the settings screen: onCreateView inflates the layout, requires eight child views in a
 * fixed order, wraps them in a FragmentSettingsBinding and attaches a listener to each switch and
 * text entry. onViewCreated then subscribes to three values from appPreferences and copies each
 * emitted value into the matching switch. The switches and the stored values meet only through the
 * shared binding field, which onCreateView sets and onDestroyView clears. The collectors
 * dereference that field with !!, so they rely on values arriving only while the view exists.
 */
package com.syvalio.pixel.coloring.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.lifecycle.b0_2

import com.syvalio.pixel.coloring.R

import com.google.android.gms.internal.ads.cn0
import com.google.android.gms.internal.ads.r8_2
import com.google.android.gms.internal.ads.yy

import common.FanArtPolicyClickListener

import databinding.FragmentSettingsBinding

import preferences.AppPreferences

import settingsui.BaseSettingsFragment
import settingsui.DoubleTapFillChangeListener
import settingsui.HideCompletedChangeListener
import settingsui.HighlightSelectedColorChangeListener
import settingsui.PrivacyPolicyClickListener
import settingsui.RateAppClickListener
import settingsui.ShareAppClickListener
import settingsui.WriteToDevelopersClickListener

class SettingsFragment : BaseSettingsFragment() {

    /**
     * Source of the three switch values; as a lateinit it must be assigned before onViewCreated
     * starts its collectors, or reading it throws UninitializedPropertyAccessException.
     */
    lateinit var appPreferences: AppPreferences

    /**
     * Holds the references for the current view tree; it is null before onCreateView assigns it
     * and after onDestroyView clears it.
     */
    var binding: FragmentSettingsBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false, so the view comes back unattached and the fragment adds it to
        // container itself.
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        val id = R.id.double_tap_fill
        // Each result is cast to a nullable type and tested before the next lookup. The first null
        // in the order double_tap_fill, fan_art_policy, hide_completed, highlight_selected_color,
        // privacy_policy, rate_application, share_application, write_to_developers decides the
        // error. If both hide_completed and privacy_policy are absent, only hide_completed is
        // reported. A non-null result of the wrong widget type throws ClassCastException at the
        // cast instead.
        val double_tap_fill = yy.h(view, id) as Switch?
        if (double_tap_fill != null) {
            val id2 = R.id.fan_art_policy
            val fan_art_policy = yy.h(view, id2) as TextView?
            if (fan_art_policy != null) {
                val id3 = R.id.hide_completed
                val hide_completed = yy.h(view, id3) as Switch?
                if (hide_completed != null) {
                    val id4 = R.id.highlight_selected_color
                    val highlight_selected_color = yy.h(view, id4) as Switch?
                    if (highlight_selected_color != null) {
                        val id5 = R.id.privacy_policy
                        val privacy_policy = yy.h(view, id5) as TextView?
                        if (privacy_policy != null) {
                            val id6 = R.id.rate_application
                            val rate_application = yy.h(view, id6) as TextView?
                            if (rate_application != null) {
                                val id7 = R.id.share_application
                                val share_application = yy.h(view, id7) as TextView?
                                if (share_application != null) {
                                    val id8 = R.id.write_to_developers
                                    val write_to_developers = yy.h(view, id8) as TextView?
                                    if (write_to_developers != null) {
                                        // Reached only when all eight results are non-null; the
                                        // root cast to LinearLayout throws ClassCastException if
                                        // the layout's root is any other type.
                                        binding = FragmentSettingsBinding(
                                            view as LinearLayout,
                                            double_tap_fill,
                                            fan_art_policy,
                                            hide_completed,
                                            highlight_selected_color,
                                            privacy_policy,
                                            rate_application,
                                            share_application,
                                            write_to_developers
                                        )
                                        // Listeners are attached only after binding is assigned,
                                        // and each one is given this fragment as its argument.
                                        hide_completed.setOnCheckedChangeListener(HideCompletedChangeListener(this))
                                        double_tap_fill.setOnCheckedChangeListener(DoubleTapFillChangeListener(this))
                                        highlight_selected_color.setOnCheckedChangeListener(
                                            HighlightSelectedColorChangeListener(this)
                                        )
                                        share_application.setOnClickListener(ShareAppClickListener(0, this))
                                        rate_application.setOnClickListener(RateAppClickListener(this))
                                        write_to_developers.setOnClickListener(WriteToDevelopersClickListener(this))
                                        privacy_policy.setOnClickListener(PrivacyPolicyClickListener(this))
                                        fan_art_policy.setOnClickListener(FanArtPolicyClickListener(1, this))
                                        // Returns the inflated root, which is the same object
                                        // stored as the binding's root.
                                        return view
                                    }
                                    // Every fall-through branch turns its id back into the full
                                    // resource name with getResourceName, so the
                                    // NullPointerException message names the absent view rather
                                    // than a bare integer.
                                    val id9 = R.id.write_to_developers
                                    val resourceName = view.resources.getResourceName(id9)
                                    throw NullPointerException("Missing required view with ID: $resourceName")
                                }
                                val id10 = R.id.share_application
                                val resourceName = view.resources.getResourceName(id10)
                                throw NullPointerException("Missing required view with ID: $resourceName")
                            }
                            val id11 = R.id.rate_application
                            val resourceName = view.resources.getResourceName(id11)
                            throw NullPointerException("Missing required view with ID: $resourceName")
                        }
                        val id12 = R.id.privacy_policy
                        val resourceName = view.resources.getResourceName(id12)
                        throw NullPointerException("Missing required view with ID: $resourceName")
                    }
                    val id13 = R.id.highlight_selected_color
                    val resourceName = view.resources.getResourceName(id13)
                    throw NullPointerException("Missing required view with ID: $resourceName")
                }
                val id14 = R.id.hide_completed
                val resourceName = view.resources.getResourceName(id14)
                throw NullPointerException("Missing required view with ID: $resourceName")
            }
            val id15 = R.id.fan_art_policy
            val resourceName = view.resources.getResourceName(id15)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        // Reached when the very first lookup fails; it reuses id from the top instead of declaring
        // a new one.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, the views of the destroyed tree are no longer reachable through the
        // fragment, and any collector that still delivers a value would throw at binding!!.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Keeps the switches in sync with the stored preferences while the fragment's lifecycle allows it.
        r8_2.d(
            cn0.i(viewLifecycleOwner),
            null,
            0,
            {
                // The three nested calls each receive this block's receiver as their first
                // argument and each wraps one collector, so none of them waits for another.
                b0_2.b(lifecycle) {
                    r8_2.d(
                        this,
                        null,
                        0,
                        {
                            // A collect call does not return until its source completes. Putting
                            // the three collects one after another in a single block would hold
                            // the later ones back until then; separate calls let all three
                            // switches update.
                            appPreferences
                                .hideCompleted()
                                .collect {
                                    // Setting isChecked fires the OnCheckedChangeListener attached
                                    // in onCreateView whenever the state actually changes, so a
                                    // stored value that differs from the switch also reaches
                                    // HideCompletedChangeListener; an equal value leaves the
                                    // switch and listener untouched.
                                    binding!!.hideCompleted.isChecked = it
                                }
                        },
                        3
                    )

                    r8_2.d(
                        this,
                        null,
                        0,
                        {
                            appPreferences
                                .doubleTapFill()
                                .collect {
                                    // Same pattern for double-tap fill; a changed value here also
                                    // triggers DoubleTapFillChangeListener.
                                    binding!!.doubleTapFill.isChecked = it
                                }
                        },
                        3
                    )

                    r8_2.d(
                        this,
                        null,
                        0,
                        {
                            appPreferences
                                .highlightSelectedColor()
                                .collect {
                                    // Same pattern again; a changed value triggers
                                    // HighlightSelectedColorChangeListener.
                                    binding!!.highlightSelectedColor.isChecked = it
                                }
                        },
                        3
                    )
                }
            },
            3
        )
    }
}
