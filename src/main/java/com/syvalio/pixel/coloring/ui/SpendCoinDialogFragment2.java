/*
 * Asks the user to confirm spending coins on a drawing and reports a confirmation to whichever
 * host implements OnSpendListener. The cost, drawing id and message travel in the arguments
 * bundle, so onCreateDialog can rebuild the request after recreation. Button tags tell spend from
 * cancel, and either button dismisses the dialog.
 */
package com.syvalio.pixel.coloring.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syvalio.pixel.coloring.R;

public class SpendCoinDialogFragment2 extends androidx.fragment.app.DialogFragment
    implements View.OnClickListener {

  /**
   * Tag values set on the two buttons and compared in handleButtonClick.
   */
  public static int spendTag = 0;
  public static int cancelTag = 1;
  private Button spendButton;
  private ImageButton cancelButton;
  private SpendRequest spendRequest;
  private String message;

  public SpendCoinDialogFragment2() {
  }

  public static SpendCoinDialogFragment2 newInstance(
      SpendRequest request, String message) {
    final SpendCoinDialogFragment2 fragment = new SpendCoinDialogFragment2();
    Bundle bundle = new Bundle();
    bundle.putInt("arg_coin", request.coinCost);
    bundle.putLong("arg_draw_id", request.drawId);
    bundle.putString("arg_message", message);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Read from the arguments because a recreated fragment has only its arguments.
    spendRequest =
        new SpendRequest(getArguments().getLong("arg_draw_id"), getArguments().getInt("arg_coin"));
    message = getArguments().getString("arg_message");
    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

    View view = getActivity().getLayoutInflater().inflate(R.layout.spend_coin_dialog, null);
    ((TextView) view.findViewById(R.id.coin)).setText(String.valueOf(spendRequest.coinCost));
    ((TextView) view.findViewById(R.id.text)).setText(message);

    spendButton = view.findViewById(R.id.spend);
    spendButton.setTag(spendTag);
    spendButton.setOnClickListener(this);

    cancelButton = view.findViewById(R.id.cancel);
    cancelButton.setTag(cancelTag);
    cancelButton.setOnClickListener(this);

    builder.setView(view);

    return builder.create();
  }

  /**
   * Looks for the listener on the parent fragment first, then on the activity. The dialog is
   * dismissed before the callback, and cancel only dismisses, so a cancelled request deducts
   * nothing.
   */
  public void handleButtonClick(int tag) {
    OnSpendListener listener = null;
    if (getParentFragment() != null && getParentFragment() instanceof OnSpendListener) {
      listener = (OnSpendListener) getParentFragment();
    } else if (getActivity() != null && getActivity() instanceof OnSpendListener) {
      listener = (OnSpendListener) getActivity();
    }
    dismiss();
    if (tag == spendTag && listener != null) {
      listener.onSpendConfirmed(spendRequest);
    }
  }

  @Override public void onClick(View v) {
    handleButtonClick((Integer) v.getTag());
  }

  /**
   * Clears the button listeners so a click arriving after dismissal does nothing.
   */
  @Override public void onDismiss(DialogInterface dialog) {
    spendButton.setOnClickListener(null);
    cancelButton.setOnClickListener(null);
    super.onDismiss(dialog);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Not cancelable, so back presses and outside taps cannot close it; only the two buttons do.
    setCancelable(false);
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  public interface OnSpendListener {

    void onSpendConfirmed(SpendRequest request);
  }

  public static class SpendRequest {

    public int coinCost;
    public long drawId;

    /**
     * The id comes first and the cost second: new SpendRequest(7, 10) is drawing 7 for 10 coins.
     */
    public SpendRequest(long drawId, int coinCost) {
      this.drawId = drawId;
      this.coinCost = coinCost;
    }
  }
}
