/*
 * Opens races from the overview and checks the detail screen. A past race lists its horses with
 * win percentages, marks placed horses by style, colour and icon, shows the result legend and
 * keeps QQP tips locked. Both the on-screen back button and system back return to the overview
 * without finishing the activity. For a coming race, the win percent column stays behind an
 * upgrade prompt until a refresh brings published results.
 */
package com.bs.hairapp;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bs.hairapp.fragment.racedetail.RaceDetailFragment;
import com.bs.hairapp.fragment.racesoverview.RacesOverviewFragment;
import com.bs.hairapp.host.Host;
import com.bs.hairapp.util.AppManager;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RaceDetailTest extends AppTest {

    /**
     * Clicks the row at that index among the laid-out rows and fails at once if the current
     * fragment is not a race detail.
     */
    private static RaceDetailFragment openRace(MainActivity main, int index) {
        click(((RecyclerView) main.findViewById(R.id.race_list)).getChildAt(index));
        assertTrue(AppManager.getInstance(main).getCurrentFragment() instanceof RaceDetailFragment);
        return (RaceDetailFragment) AppManager.getInstance(main).getCurrentFragment();
    }

    /** A cell of the horse table row of the given horse number. */
    private static TextView horseCell(MainActivity main, int horse, int column) {
        // Rows run in horse-number order from 1, so horse n is child n - 1.
        TableRow row = (TableRow) ((TableLayout) main.findViewById(R.id.horse_table)).getChildAt(horse - 1);
        return (TextView) row.getChildAt(column);
    }

    @Test
    public void pastRaceShowsTableWithTipsAndPlacingsAndBackReturns() throws Exception {
        MainActivity main = overview();
        openRace(main, 0);

        assertEquals("1", text(main, R.id.item_race_num));
        assertEquals(6, ((TableLayout) main.findViewById(R.id.horse_table)).getChildCount());
        assertEquals("30.0", horseCell(main, 1, 0).getText().toString());
        // results 3, 1, 5, 2; win tips 3, 1, 5, 2
        TextView first = horseCell(main, 3, 1);
        assertEquals("3 快樂星", first.getText().toString());
        assertEquals(Typeface.BOLD_ITALIC, first.getTypeface().getStyle());
        assertEquals(main.getColor(R.color.horse_0), first.getCurrentTextColor());
        assertTrue(first.getCompoundDrawables()[0] instanceof BitmapDrawable);
        assertTrue(horseCell(main, 4, 1).getCompoundDrawables()[0] instanceof ColorDrawable);
        assertEquals(main.getColor(R.color.horse_3), horseCell(main, 2, 1).getCurrentTextColor());
        assertEquals(View.VISIBLE, main.findViewById(R.id.race_result_legend).getVisibility());
        // QQP tips stay locked for a non-premium user even after the race has run.
        assertEquals(main.getString(R.string.upgrade_premium), text(main, R.id.item_qqp_tips));

        click(main.findViewById(R.id.top_left_back));
        assertTrue(AppManager.getInstance(main).getCurrentFragment() instanceof RacesOverviewFragment);
        openRace(main, 0);
        // System back pops the detail back to the overview rather than finishing the activity.
        main.onBackPressed();
        assertTrue(AppManager.getInstance(main).getCurrentFragment() instanceof RacesOverviewFragment);
        assertFalse(main.isFinishing());
    }

    @Test
    public void comingRaceLocksWinPercentUntilARefreshBringsResults() throws Exception {
        MainActivity main = overview();
        pickDate(main.findViewById(R.id.layout_race_date), COMING);
        openRace(main, 0);

        LinearLayout detail = main.findViewById(R.id.horse_table_detail);
        // Without results there are two detail rows, and the first row's first child is the locked
        // win percent prompt.
        assertEquals(2, detail.getChildCount());
        TextView locked = (TextView) ((LinearLayout) detail.getChildAt(0)).getChildAt(0);
        assertEquals(main.getString(R.string.upgrade_premium), locked.getText().toString());
        // With the win percent locked, the first column shows number and name instead of a
        // percentage.
        assertEquals("1 金天", horseCell(main, 1, 0).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.race_result_legend).getVisibility());

        JsonObject day = read(COMING + ".json");
        // The new time for the first race gives the wait below a text to watch for, which proves
        // the refreshed day has been bound.
        day.getAsJsonArray("racelist").get(0).getAsJsonObject().addProperty("racetime", "18:45");
        write(COMING + ".json", day);
        // The past day's results are reused for the coming day, so the same horses are placed.
        write(COMING + "-results.json", read(PAST + "-results.json"));
        click(main.findViewById(R.id.top_right_refresh));
        Host.idleUntil(() -> text(main, R.id.item_race_time_class).startsWith("18:45"));
        // The published results place the horses and unlock the win % column.
        assertEquals(View.VISIBLE, main.findViewById(R.id.race_result_legend).getVisibility());
        assertEquals(1, detail.getChildCount());
        assertEquals("30.0", horseCell(main, 1, 0).getText().toString());
    }
}
