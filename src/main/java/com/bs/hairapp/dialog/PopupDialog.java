/*
 * Builds a title-less dialog for one TipType that offers two ways forward: spending tokens or
 * upgrading to premium. onCreate reads the owned token count from the int preference
 * "pref_rewards_token" and the cost from AppManager.getTokenRequire. It then shows the count, a
 * title picked by type, a buy button labeled with the cost and a token icon, and an upgrade
 * button. Both button listeners are read from fields only in onCreate, so callers must set them
 * before the dialog is first shown.
 */
package com.bs.hairapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bs.hairapp.R;
import com.bs.hairapp.constant.Constants;
import com.bs.hairapp.constant.TipType;
import com.bs.hairapp.util.AppManager;

public class PopupDialog extends Dialog {

    /**
     * Stays WIN when the context-only constructor is used.
     */
    private TipType type = TipType.WIN;
    private View.OnClickListener buyButtonListener;
    private View.OnClickListener upgradeButtonListener;

    public PopupDialog(Context context) {
        super(context);
    }

    public PopupDialog(Context context, TipType type) {
        super(context);
        this.type = type;
    }

    /**
     * Read only in onCreate, so a listener set after the dialog is first created never reaches the
     * button; a null listener leaves the button with no action.
     */
    public void setBuyButtonListener(View.OnClickListener onClickListener) {
        this.buyButtonListener = onClickListener;
    }

    public void setUpgradeButtonListener(View.OnClickListener onClickListener) {
        this.upgradeButtonListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_popup);

        // Falls back to 0 tokens when the preference was never saved.
        int token = AppManager.getInstance(getContext())
                .getIntPref("pref_rewards_token", 0);

        int tokenNeed = AppManager.getInstance(getContext()).getTokenRequire(type);

        Log.i(getClass().getName(), "token: " + token);
        Log.i(getClass().getName(), "tokenNeed: " + tokenNeed);

        TextView tokenView = findViewById(R.id.dialog_token_own);
        tokenView.setText(" " + token + " ");

        TextView titleView = findViewById(R.id.dialog_title);
        switch (type) {
            case WIN:
                titleView.setText(getContext().getResources().getString(R.string.dialog_desc_win));
                break;
            case QQP:
                titleView.setText(getContext().getResources().getString(R.string.dialog_desc_qqp));
                break;
            case TRC:
                titleView.setText(getContext().getResources().getString(R.string.dialog_desc_trc));
                break;
            case QTT:
                titleView.setText(getContext().getResources().getString(R.string.dialog_desc_qtt));
                break;
        }

        Button buyButton = findViewById(R.id.button_buy);
        Drawable img = getContext().getResources().getDrawable(R.drawable.ic_token);
        buyButton.setText(getContext().getResources().getString(R.string.dialog_buy) + " " + tokenNeed);
        // setCompoundDrawables draws using the drawable's existing bounds, so without this call
        // the icon would have zero size.
        img.setBounds(Constants.TOKEN_IMG_BOUNDS);
        buyButton.setCompoundDrawables(null, null, img, null);
        // Example: holding 2 tokens against a cost of 3 disables the button, while holding exactly
        // 3 leaves it enabled.
        if (token < tokenNeed) {
            buyButton.setClickable(false);
            // setEnabled is what actually blocks taps here, because attaching a click listener
            // below marks the view clickable again.
            buyButton.setEnabled(false);
        }
        buyButton.setBackground(
                ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.button_custom, null));
        buyButton.setOnClickListener(buyButtonListener);

        Button upgradeButton = findViewById(R.id.button_upgrade);
        upgradeButton.setText(getContext().getResources().getString(R.string.upgrade_premium));
        upgradeButton.setBackground(
                ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.button_custom, null));
        upgradeButton.setOnClickListener(upgradeButtonListener);
    }
}
