/*
 * Stores a token count in prefs, then opens the detail of the coming day's first race to buy tips.
 * With 5 tokens, the qqp tip costs 2, its dialog shows the 5 owned, and buying closes the dialog
 * and shows the tip. The count then falls to 3, and isQqpTips is recorded in the day's
 * "-tipStatus" file. The tierce then offers premium, and buying the win % for 3 leaves 0 and shows
 * horse 1's winpercent. With 1 token, the qqp row opens PurchaseActivity and a TRC dialog's buy
 * button is disabled.
 */
package com.bs.hairapp;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bs.hairapp.constant.TipType;
import com.bs.hairapp.dialog.PopupDialog;
import com.bs.hairapp.host.Host;
import com.bs.hairapp.util.AppManager;
import com.bs.hairapp.util.Constant;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TipUnlockTest extends AppTest {

    /** Launches with the given tokens stored and opens the detail of the coming day's first race. */
    private MainActivity comingRaceWithTokens(int tokens) throws Exception {
        // commit writes synchronously, so the count is in place before overview starts the app.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE)
                .edit().putInt(Constant.PREF_REWARDS_TOKEN, tokens).commit();
        MainActivity main = overview();
        pickDate(main.findViewById(R.id.layout_race_date), COMING);
        click(((RecyclerView) main.findViewById(R.id.race_list)).getChildAt(0));
        return main;
    }

    @Test
    public void buyingATipWithTokensSavesItDebitsAndShowsIt() throws Exception {
        MainActivity main = comingRaceWithTokens(5);
        TextView qqp = main.findViewById(R.id.item_qqp_tips);
        // The price 2 follows the label, and the check below requires exactly one ImageSpan in the
        // text.
        assertEquals("購買 2  ", qqp.getText().toString());
        assertEquals(1, ((Spanned) qqp.getText()).getSpans(0, qqp.length(), ImageSpan.class).length);

        click(qqp);
        PopupDialog dialog = (PopupDialog) ShadowDialog.getLatestDialog();
        // Spaces pad the owned count on both sides.
        assertEquals(" 5 ", ((TextView) dialog.findViewById(R.id.dialog_token_own)).getText().toString());
        assertEquals(main.getString(R.string.dialog_desc_qqp), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        Button buy = dialog.findViewById(R.id.button_buy);
        assertTrue(buy.isEnabled());
        click(buy);

        assertFalse(dialog.isShowing());
        // The tip's lines are joined by CRLF, as in RaceDateTest; the shown token count is 5 − 2 =
        // 3.
        assertEquals("3-1\r\nP3-5", qqp.getText().toString());
        assertEquals("3", text(main, R.id.top_right_token_text));
        AppManager appManager = AppManager.getInstance(main);
        assertEquals(3, appManager.getToken());
        // The status array has one object per race, and element 0 belongs to the first race.
        JsonArray status = new Gson().fromJson(appManager.readEncryptedFile(COMING + "-tipStatus"), JsonArray.class);
        assertTrue(status.get(0).getAsJsonObject().get("isQqpTips").getAsBoolean());
        assertFalse(status.get(0).getAsJsonObject().get("isTierceTips").getAsBoolean());

        // 3 tokens left: the win % (3) can still be bought, the tierce (4) only through premium
        assertEquals(main.getString(R.string.upgrade_premium), text(main, R.id.item_tierce_tips));
        LinearLayout detail = main.findViewById(R.id.horse_table_detail);
        // The first child of the first detail row opens the win % dialog; its purchase takes 3 − 3
        // = 0.
        click(((LinearLayout) detail.getChildAt(0)).getChildAt(0));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.button_buy));
        TableRow horse1 = (TableRow) ((TableLayout) main.findViewById(R.id.horse_table)).getChildAt(0);
        JsonObject race1 = read(COMING + ".json").getAsJsonArray("racelist").get(0).getAsJsonObject();
        assertEquals(race1.getAsJsonArray("horselist").get(0).getAsJsonObject().get("winpercent").getAsString(),
                ((TextView) horse1.getChildAt(0)).getText().toString());
        assertEquals(0, appManager.getToken());
    }

    @Test
    public void tooFewTokensOfferTheUpgradeAndDisableTheDialogsBuy() throws Exception {
        MainActivity main = comingRaceWithTokens(1);
        TextView qqp = main.findViewById(R.id.item_qqp_tips);
        // One token is below the qqp price of 2, so the row offers the upgrade, and clicking it
        // starts PurchaseActivity instead of a dialog.
        assertEquals(main.getString(R.string.upgrade_premium), qqp.getText().toString());
        click(qqp);
        assertEquals(PurchaseActivity.class, Host.next(main).getClass());

        // Built directly, because with this count the row click leads to the purchase screen, not
        // to the dialog.
        PopupDialog dialog = new PopupDialog(main, TipType.TRC);
        dialog.show();
        Host.idleUntil(() -> true);
        assertFalse(dialog.findViewById(R.id.button_buy).isEnabled());
    }
}
