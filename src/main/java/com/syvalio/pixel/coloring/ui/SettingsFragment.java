/*
 * Builds the settings screen from app_preferences, stored in the same "syvalio_preference" file
 * the gallery reads, and wires the informational entries to a dialog, a share sheet, an email app
 * and a browser. While resumed, it listens for preference changes and passes hide-complete toggles
 * to the activity's GalleryViewModel, which switches the gallery's query. A custom adapter hides
 * empty icon frames and removes start padding from category headers.
 */
package com.syvalio.pixel.coloring.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.syvalio.pixel.coloring.R;

public class SettingsFragment extends PreferenceFragmentCompat
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Balance assumed when no coin count is stored yet; GalleryFragment uses it both to check and to
   * deduct.
   */
  public static int defaultCoins = 25;
  private CheckBoxPreference hideCompletePreference;
  private GalleryViewModel galleryViewModel;

  /**
   * Recurses into each child, then sets this group's start padding to zero and keeps top, end and
   * bottom; plain views and empty groups keep their padding.
   */
  private void fixPaddingRecursively(View view) {
    if (view instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) view;
      final int childCount = viewGroup.getChildCount();
      for (int childIndex = 0; childIndex < childCount; childIndex++) {
        fixPaddingRecursively(viewGroup.getChildAt(childIndex));
        view.setPaddingRelative(0, view.getPaddingTop(),
            view.getPaddingEnd(), view.getPaddingBottom());
      }
    }
  }

  /**
   * Unregistered while paused so changes are not handled off screen; onResume registers again.
   */
  @Override public void onPause() {
    super.onPause();
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override public void onResume() {
    super.onResume();
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
  }

  @Override protected RecyclerView.Adapter onCreateAdapter(final PreferenceScreen preferenceScreen) {
    return new PreferenceGroupAdapter(preferenceScreen) {
      @Override public void onBindViewHolder(PreferenceViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Preference preference = getItem(position);
        if (preference instanceof PreferenceCategory) {
          fixPaddingRecursively(holder.itemView);
        } else {
          // Preferences without an icon get the slot set to GONE, so no empty space is kept for
          // it.
          View iconFrame = holder.itemView.findViewById(R.id.icon_frame);
          if (iconFrame != null) {
            iconFrame.setVisibility(preference.getIcon() == null ? View.GONE : View.VISIBLE);
          }
        }
      }
    };
  }


  @Override public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    // Must come before addPreferencesFromResource so the preferences read and write this file
    // instead of the default one.
    getPreferenceManager().setSharedPreferencesName("syvalio_preference");
    addPreferencesFromResource(R.xml.app_preferences);

    findPreference(getString(R.string.fan_art_policy_settings_key))
        .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

          @Override public boolean onPreferenceClick(Preference preference) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(R.string.disclaimer);
            builder.show();
            return true;
          }
        });

    findPreference(getString(R.string.share_app_settings_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

      @Override public boolean onPreferenceClick(Preference preference) {
        // The subject is the app's label; the text is a resource string formatted with the package
        // name.
        int stringId = requireContext().getApplicationInfo().labelRes;
        String applicationPackage = requireContext().getPackageName();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, requireContext().getString(stringId));
        sharingIntent.putExtra(Intent.EXTRA_TEXT,
            getString(R.string.install_this_application, applicationPackage));
        // Wrapped in a chooser so the user picks a sharing app each time.
        startActivity(Intent.createChooser(sharingIntent, "Share link:"));
        return true;
      }
    });
    findPreference(getString(R.string.feedback_settings_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

      @Override public boolean onPreferenceClick(Preference preference) {
        String uriString =
            "mailto:" + "feedback@mail.example" + "?subject=" + Uri.encode(
                "App feedback");

        // ACTION_SENDTO with a mailto URI targets email apps only; if none is installed, a toast
        // is shown instead of a crash.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse(uriString));
        try {
          startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
          Toast.makeText(requireContext(), getString(R.string.no_email_clients_installed),
              Toast.LENGTH_SHORT).show();
        }
        return true;
      }
    });
    findPreference(getString(R.string.privacy_policy_settings_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

      @Override public boolean onPreferenceClick(Preference preference) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(
            Uri.parse("https://privacy.example/coloring"));
        startActivity(browserIntent);
        return true;
      }
    });

    // Kept so onSharedPreferenceChanged can recognize this preference.
    hideCompletePreference =
        findPreference(getString(R.string.hide_complete_settings_key));
  }

  @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // A key with no matching preference gives null, which never equals hideCompletePreference, so
    // only the hide-complete toggle reaches the ViewModel.
    Preference pref = findPreference(key);
    if (hideCompletePreference.equals(pref)) {
      galleryViewModel.setHideComplete(hideCompletePreference.isChecked());
    }
  }

  @Override public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // Taken from the activity's provider, so it is the same instance GalleryFragment uses.
    galleryViewModel = new ViewModelProvider(getActivity()).get(GalleryViewModel.class);
  }

}
