/*
 * Tells the user how many coins opening an image takes, using the amount passed to newInstance,
 * and can be closed only through its single button. The button just dismisses. onDismiss then asks
 * MainActivity, when that is the host, to refresh the video offer in the coin balance.
 */
package com.syvalio.pixel.coloring.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.syvalio.pixel.coloring.R;

public class SpendCoinDialogFragment extends DialogFragment implements View.OnClickListener {
    public static int spendTag = 0;

    private Button spendButton;
    private int coin;

    public static SpendCoinDialogFragment newInstance(int coin) {
        SpendCoinDialogFragment f = new SpendCoinDialogFragment();
        Bundle argument = new Bundle();
        argument.putInt("arg_coin", coin);
        f.setArguments(argument);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stored in a field, but used only to fill in the alert text.
        coin = getArguments().getInt("arg_coin");

        AlertDialog.Builder bld = new AlertDialog.Builder(requireContext());

        View v = getActivity().getLayoutInflater().inflate(R.layout.coin_alert_dialog, null);
        TextView alert = v.findViewById(R.id.alert);
        alert.setText(getString(R.string.collect_coin_to_open_image, String.valueOf(coin)));
        spendButton = v.findViewById(R.id.spend);
        spendButton.setTag(spendTag);
        spendButton.setOnClickListener(this);
        bld.setView(v);

        return bld.create();
    }

    /**
     * The tag is ignored; every click simply dismisses.
     */
    public void onSpendClicked(int tag) {
        dismiss();
    }

    @Override
    public void onClick(View view) {
        onSpendClicked((Integer)view.getTag());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        spendButton.setOnClickListener(null);
        // The instanceof check lets the dialog be shown from other activities too, where the
        // refresh is skipped.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateVideoIcon();
        }
        super.onDismiss(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back and outside taps are ignored, leaving the button as the user's only way out.
        setCancelable(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
