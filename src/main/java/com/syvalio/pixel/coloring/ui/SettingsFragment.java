package com.syvalio.pixel.coloring.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.b_2;
import androidx.lifecycle.c0;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.syvalio.pixel.coloring.R;

public class SettingsFragment extends androidx.preference.g_2
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Starting coin balance, used wherever the stored coin key is missing.
   */
  public static int defaultCoins = 25;
  private CheckBoxPreference hideCompletePreference;
  private GalleryViewModel galleryViewModel;

  /**
   * Clears start padding on every ViewGroup in the tree that has children, so category headers
   * have no leading inset. The leaf views are left as they are.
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
   * Listener registration is paired with resume and pause, so changes made while paused are not
   * received.
   */
  @Override public void I0() {
    super.I0();
    M1().M().unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override public void N0() {
    super.N0();
    M1().M().registerOnSharedPreferenceChangeListener(this);
  }

  @Override protected RecyclerView.g_2 onCreateAdapter(final PreferenceScreen preferenceScreen) {
    return new androidx.preference.h_2(preferenceScreen) {
      @Override public void onBindViewHolder(androidx.preference.l holder, int position) {
        super.onBindViewHolder(holder, position);
        Preference preference = F(position);
        if (preference instanceof PreferenceCategory) {
          fixPaddingRecursively(holder.a);
        } else {
          View iconFrame = holder.a.findViewById(R.id.icon_frame);
          if (iconFrame != null) {
            // Hides the icon slot when a preference has no icon, so its title lines up with the
            // others.
            iconFrame.setVisibility(preference.x() == null ? View.GONE : View.VISIBLE);
          }
        }
      }
    };
  }


  @Override public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    // Uses the same preferences file that GalleryFragment reads coins and flags from.
    L1().q("syvalio_preference");
    H1(R.xml.app_preferences);

    c(U(R.string.fan_art_policy_settings_key))
        .L0(new Preference.e_2() {

          @Override public boolean a(Preference preference) {
            b_2.a_2 builder = new b_2.a_2(A());
            builder.f(R.string.disclaimer);
            builder.p();
            return true;
          }
        });

    c(U(R.string.share_app_settings_key)).L0(new Preference.e_2() {

      @Override public boolean a(Preference preference) {
        int stringId = A().getApplicationInfo().labelRes;
        String applicationPackage = A().getPackageName();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, A().getString(stringId));
        sharingIntent.putExtra(Intent.EXTRA_TEXT,
            V(R.string.install_this_application, applicationPackage));
        // The message gets the package name passed in for use in the link text.
        E1(Intent.createChooser(sharingIntent, "Share link:"));
        return true;
      }
    });
    c(U(R.string.feedback_settings_key)).L0(new Preference.e_2() {

      @Override public boolean a(Preference preference) {
        String uriString =
            "mailto:" + "feedback@mail.example" + "?subject=" + Uri.encode(
                "App feedback");

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse(uriString));
        try {
          E1(emailIntent);
        } catch (ActivityNotFoundException e) {
          Toast.makeText(A(), U(R.string.no_email_clients_installed),
              Toast.LENGTH_SHORT).show();
        }
        return true;
      }
    });
    c(U(R.string.privacy_policy_settings_key)).L0(new Preference.e_2() {

      @Override public boolean a(Preference preference) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(
            Uri.parse("https://privacy.example/coloring"));
        E1(browserIntent);
        return true;
      }
    });

    hideCompletePreference =
        (CheckBoxPreference) c(U(R.string.hide_complete_settings_key));

    CheckBoxPreference isLargeFingerMode =
        (CheckBoxPreference) c(U(R.string.use_double_tap_settings_key));

    CheckBoxPreference highlightActiveAreas =
        (CheckBoxPreference) c(U(R.string.highlight_active_areas_settings_key));
  }

  @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    Preference pref = c(key);
    // Any change is checked but only hide-complete is passed on. The gallery list then changes
    // query through the shared view model.
    if (hideCompletePreference.equals(pref)) {
      galleryViewModel.setHideComplete(hideCompletePreference.W0());
    }
  }

  @Override public void s0(Bundle bundle) {
    super.s0(bundle);
    // Obtained from the activity, so it is the same instance the gallery observes.
    galleryViewModel = c0.a(t()).a(GalleryViewModel.class);
  }

}
