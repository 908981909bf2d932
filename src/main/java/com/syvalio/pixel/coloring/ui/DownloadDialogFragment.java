/*
 * Asks whether to save the current drawing normally or in a large size, then hands the choice to
 * the hosting DrawActivity. The large option's enabled state and its coin icon both come from the
 * single boolean argument set by newInstance. Both buttons share one listener and are told apart
 * by their integer tags, and onDownloadClicked dismisses before calling saveToDownloads.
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.syvalio.pixel.coloring.R;

public class DownloadDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Button tags; only downloadLargeTag maps to a large save, and any other tag gives a normal
     * save.
     */
    public static int downloadTag = 0;
    public static int downloadLargeTag = 1;

    private Button downloadButton;
    private Button downloadLargeButton;
    private ImageView coinIcon;

    public static DownloadDialogFragment newInstance(boolean enableLargeDownload) {
        DownloadDialogFragment f = new DownloadDialogFragment();
        Bundle argument = new Bundle();
        argument.putBoolean("arg_enable_large", enableLargeDownload);
        f.setArguments(argument);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean enableLargeDownload = getArguments().getBoolean("arg_enable_large");
        AlertDialog.Builder bld = new AlertDialog.Builder(requireContext());

        View v = getActivity().getLayoutInflater().inflate(R.layout.download_dialog, null);
        downloadButton = v.findViewById(R.id.download);
        downloadButton.setTag(downloadTag);
        downloadButton.setOnClickListener(this);
        downloadLargeButton = v.findViewById(R.id.download_large);
        downloadLargeButton.setTag(downloadLargeTag);
        downloadLargeButton.setOnClickListener(this);
        downloadLargeButton.setEnabled(enableLargeDownload);
        coinIcon = v.findViewById(R.id.coin_icon);
        coinIcon.setVisibility(enableLargeDownload ? View.VISIBLE : View.INVISIBLE);
        bld.setView(v);

        return bld.create();
    }

    public void onDownloadClicked(int tag) {
        // The host is taken before dismiss and null-checked; when detached, the click only closes
        // the dialog.
        DrawActivity activity = (DrawActivity)getActivity();
        dismiss();

        if (activity != null) {
            activity.saveToDownloads(tag == downloadLargeTag);
        }
    }

    @Override
    public void onClick(View view) {
        onDownloadClicked((Integer)view.getTag());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dropping the listeners keeps a click after dismissal from reaching onDownloadClicked.
        downloadButton.setOnClickListener(null);
        downloadLargeButton.setOnClickListener(null);
        super.onDismiss(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the coin dialogs, cancelable is left as it is, so back or an outside tap closes
        // this one without saving.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
