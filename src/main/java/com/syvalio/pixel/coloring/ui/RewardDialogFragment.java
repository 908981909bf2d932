/*
 * Shows a dialog whose whole content is the reward_dialog layout, with no buttons or listeners of
 * its own.
 */
package com.syvalio.pixel.coloring.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.syvalio.pixel.coloring.R;

public class RewardDialogFragment extends androidx.fragment.app.DialogFragment {

  public static RewardDialogFragment newInstance() {
    return new RewardDialogFragment();
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
    // Inflated without a parent because the AlertDialog supplies the container.
    builder.setView(getActivity()
        .getLayoutInflater()
        .inflate(R.layout.reward_dialog,
            null));
    return builder.create();
  }

}
