/*
 * Shows a non-cancelable reward dialog after a drawing is finished, offering either the base coin
 * amount or three times that amount. newInstance packs the amount and whether the tripled option
 * starts enabled into the arguments, and onCreateDialog builds the view from them. Each button's
 * click is routed by its integer tag into onCollectClicked, which dismisses and then calls the
 * hosting DrawActivity. enableAdCollect can switch the tripled option on later, but only after
 * onCreateDialog has set the button fields.
 */
package com.syvalio.pixel.coloring.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.syvalio.pixel.coloring.R;

public class CompleteDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Tag values stored on the two buttons; onCollectClicked compares against them, so they must
     * stay distinct.
     */
    public static int collectTag = 0;
    public static int collectAdTag = 1;

    private Button collectButton;
    private Button collectAdButton;
    private ImageView coinIcon;

    public static CompleteDialogFragment newInstance(int coin, boolean enableX3) {
        CompleteDialogFragment f = new CompleteDialogFragment();
        Bundle argument = new Bundle();
        argument.putInt("arg_coin", coin);
        argument.putBoolean("arg_enable_x3", enableX3);
        f.setArguments(argument);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int coin = getArguments().getInt("arg_coin");
        boolean enableX3 = getArguments().getBoolean("arg_enable_x3");
        AlertDialog.Builder bld = new AlertDialog.Builder(requireContext());

        View v = getActivity().getLayoutInflater().inflate(R.layout.complete_dialog, null);
        collectButton = v.findViewById(R.id.collect);
        collectButton.setTag(collectTag);
        collectButton.setOnClickListener(this);

        collectAdButton = v.findViewById(R.id.collect_ad);
        collectAdButton.setTag(collectAdTag);
        collectAdButton.setOnClickListener(this);
        collectAdButton.setEnabled(enableX3);
        coinIcon = v.findViewById(R.id.coin_icon);
        coinIcon.setVisibility(enableX3 ? View.VISIBLE : View.INVISIBLE);

        TextView coinForAd = v.findViewById(R.id.collect_ad_coin);
        // The tripled label is computed here: an argument of 10 shows 10 on the plain button and
        // 30 on the other.
        coinForAd.setText(getString(R.string.collect) + " " + String.valueOf(coin * 3));
        collectButton.setText(getString(R.string.collect) + " " + String.valueOf(coin));

        bld.setView(v);

        return bld.create();
    }

    public void enableAdCollect() {
        collectAdButton.setEnabled(true);
        coinIcon.setVisibility(View.VISIBLE);
    }

    public void onCollectClicked(int tag) {
        // The host is read before dismiss and null-checked, so a click while detached only closes
        // the dialog; a tag matching neither value also grants nothing.
        DrawActivity activity = (DrawActivity)getActivity();
        dismiss();

        if (activity != null) {
            if (tag == collectTag) {
                activity.awardCoins();
            } else if (tag == collectAdTag) {
                activity.claimCoinsOrShowAd();
            }
        }
    }

    @Override
    public void onClick(View view) {
        onCollectClicked((Integer)view.getTag());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the listeners keeps a late click from reaching onCollectClicked after
        // dismissal.
        collectButton.setOnClickListener(null);
        collectAdButton.setOnClickListener(null);
        super.onDismiss(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back and outside taps are ignored, so one of the two buttons must be pressed.
        setCancelable(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
