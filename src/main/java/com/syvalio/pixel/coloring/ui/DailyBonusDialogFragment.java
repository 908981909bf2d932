package com.syvalio.pixel.coloring.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.syvalio.pixel.coloring.R;

/**
 * Shown at most once per calendar day by MainActivity.onResume.
 */
public class DailyBonusDialogFragment extends DialogFragment {

    public static DailyBonusDialogFragment newInstance() {
        return new DailyBonusDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder bld = new AlertDialog.Builder(requireContext());

        View v = getActivity().getLayoutInflater().inflate(R.layout.daily_bonus_dialog, null);
        View collectButton = v.findViewById(R.id.collect);
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bld.setView(v);

        return bld.create();
    }

    /**
     * Any dismissal grants 5 coins, not only the collect button. Once the state is saved, as on a
     * rotation, the dialog is only torn down to come back, so that pays nothing. The host is cast
     * to MainActivity, so this dialog assumes it is shown there.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        MainActivity activity = (MainActivity)getActivity();

        if (activity != null && !isStateSaved()) {
            activity.addBonusCoins();
        }
    }
}
