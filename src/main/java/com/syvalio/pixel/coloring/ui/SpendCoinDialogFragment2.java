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

import androidx.appcompat.app.b_2;

import com.syvalio.pixel.coloring.R;

/**
 * Confirms spending coins on one drawing; the request is rebuilt from its arguments so it survives
 * recreation.
 */
public class SpendCoinDialogFragment2 extends androidx.fragment.app.c_2
    implements View.OnClickListener {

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
    fragment.x1(bundle);
    return fragment;
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    spendRequest =
        new SpendRequest(y().getLong("arg_draw_id"), y().getInt("arg_coin"));
    message = y().getString("arg_message");
    b_2.a_2 builder = new b_2.a_2(A());

    View view = t().getLayoutInflater().inflate(R.layout.spend_coin_dialog, null);
    ((TextView) view.findViewById(R.id.coin)).setText(String.valueOf(spendRequest.coinCost));
    ((TextView) view.findViewById(R.id.text)).setText(message);

    spendButton = (Button) view.findViewById(R.id.spend);
    spendButton.setTag(spendTag);
    spendButton.setOnClickListener(this);

    cancelButton = (ImageButton) view.findViewById(R.id.cancel);
    cancelButton.setTag(cancelTag);
    cancelButton.setOnClickListener(this);

    builder.o(view);

    return builder.a();
  }

  public void handleButtonClick(int position) {
    OnSpendListener listener = null;
    // The parent fragment is preferred over the activity as the one that receives the
    // confirmation.
    if (L() != null && L() instanceof OnSpendListener) {
      listener = (OnSpendListener) L();
    } else if (t() != null && t() instanceof OnSpendListener) {
      listener = (OnSpendListener) t();
    }
    // Closes the dialog first. Cancel, or spend with no listener found, just closes it.
    J1();
    if (position == spendTag && listener != null) {
      listener.onSpendConfirmed(spendRequest);
    }
  }

  @Override public void onClick(View v) {
    handleButtonClick((Integer) v.getTag());
  }

  @Override public void onDismiss(DialogInterface dialog) {
    spendButton.setOnClickListener(null);
    cancelButton.setOnClickListener(null);
    super.onDismiss(dialog);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Not cancelable, so it can only be closed through its own buttons.
    Q1(false);
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  public interface OnSpendListener {

    void onSpendConfirmed(SpendRequest drawing);
  }

  public static class SpendRequest {

    public int coinCost;
    public long drawId;

    public SpendRequest(long drawId, int coinCost) {
      this.drawId = drawId;
      this.coinCost = coinCost;
    }
  }
}
