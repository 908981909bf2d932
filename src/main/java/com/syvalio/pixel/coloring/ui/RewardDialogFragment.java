package com.syvalio.pixel.coloring.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.b_2;

import com.syvalio.pixel.coloring.R;

/**
 * Shows the reward layout as its own view, with no title or buttons.
 */
public class RewardDialogFragment extends androidx.fragment.app.c_2 {

  public static RewardDialogFragment newInstance() {
    return new RewardDialogFragment();
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    b_2.a_2 builder = new b_2.a_2(A());
    builder.o(t()
        .getLayoutInflater()
        .inflate(R.layout.reward_dialog,
            null));
    return builder.a();
  }

}
