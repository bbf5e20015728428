/*
 * Drives the races overview through the current day's header, its race rows with tips and
 * placings, date picking, the no-data layout, and refresh. The refresh checks cover a manual
 * refresh that keeps the scroll position, the periodic download of a day that is live today, and
 * refresh with an empty date list. One test builds ten near-identical races so that stale values
 * left in recycled rows would show.
 */
package com.bs.hairapp;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bs.hairapp.host.Host;
import com.bs.hairapp.util.AppManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class RacesOverviewTest extends AppTest {

    @Test
    public void showsTheRaceDayAndSwitchesToAnotherListedDate() throws Exception {
        MainActivity main = overview();

        // With the sample list order, the launch opens on the past day, shown in Traditional
        // Chinese.
        assertEquals("週日, 2026年12月13日", text(main, R.id.race_date));
        assertEquals("沙田", text(main, R.id.race_locale));
        assertEquals("A", text(main, R.id.race_course));
        assertEquals("林凱", text(main, R.id.top3_jockey0));
        RecyclerView list = main.findViewById(R.id.race_list);
        assertEquals(3, list.getAdapter().getItemCount());
        View race = list.getChildAt(0);
        // Race time and class are joined by a comma and a space.
        assertEquals("13:00, 第四班", ((TextView) race.findViewById(R.id.item_race_time_class)).getText().toString());
        assertEquals("3", ((TextView) race.findViewById(R.id.item_horses_tips0)).getText().toString());
        assertEquals(View.VISIBLE, race.findViewById(R.id.race_result_layout).getVisibility());
        assertEquals("3", ((TextView) race.findViewById(R.id.item_horses_result0)).getText().toString());

        pickDate(main.findViewById(R.id.layout_race_date), COMING);
        assertEquals("週三, 2035年12月19日", text(main, R.id.race_date));
        assertEquals("跑馬地", text(main, R.id.race_locale));
        race = ((RecyclerView) main.findViewById(R.id.race_list)).getChildAt(0);
        assertEquals(View.GONE, race.findViewById(R.id.race_result_layout).getVisibility());
        TextView betPrediction = race.findViewById(R.id.item_others_tips);
        // Tapping the locked field is expected to start PurchaseActivity, which the shadow's next
        // started activity reveals.
        assertEquals(main.getString(R.string.upgrade_premium), betPrediction.getText().toString());
        betPrediction.performClick();
        assertEquals(PurchaseActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listedDateWithoutDataShowsTheNoDataLayout() throws Exception {
        // The third listed date has no day file in the sample data.
        listDates("20351219", "20261213", "20261206");
        MainActivity main = overview();

        pickDate(main.findViewById(R.id.layout_race_date), "2026-12-06");
        Host.idleUntil(() -> main.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.racesoverview).getVisibility());
        assertEquals("週日, 2026年12月6日", text(main, R.id.no_data_race_date));
    }

    @Test
    public void refreshDownloadsTheDayAgainKeepingTheListsPosition() throws Exception {
        MainActivity main = overview();
        JsonObject day = read(PAST + ".json");
        day.getAsJsonObject("raceday_data").addProperty("racecourse", "B+2");
        write(PAST + ".json", day);

        RecyclerView list = main.findViewById(R.id.race_list);
        // Scrolling to the last of three rows moves the first visible position off 0, which the
        // assertNotEquals below relies on to make the final comparison meaningful.
        list.scrollToPosition(2);
        Host.settle(main);
        int shown = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();

        click(main.findViewById(R.id.top_right_refresh));
        // Waiting for the new course shows the downloaded day is bound before the positions are
        // compared.
        Host.idleUntil(() -> text(main, R.id.race_course).equals("B+2"));
        Host.settle(main);
        assertNotEquals(0, shown);
        assertEquals(shown, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void liveDayIsDownloadedAgainEveryUpdateInterval() throws Exception {
        // The added day runs from 00:00 to 23:59 today, so it is live and its dot is the green
        // one.
        String today = addToday();
        MainActivity main = overview();
        ImageView dot = main.findViewById(R.id.race_dot);
        assertEquals(R.drawable.ic_green_dot, shadowOf(dot.getDrawable()).getCreatedFromResId());

        for (String course : new String[]{"B", "C"}) {
            JsonObject day = read(today + ".json");
            day.getAsJsonObject("raceday_data").addProperty("racecourse", course);
            write(today + ".json", day);
            // Five minutes of main looper time triggers the next download. The course is changed
            // first, so each wait can only end after a fresh download.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            Host.idleUntil(() -> text(main, R.id.race_course).equals(course));
        }
    }

    /** Scrolls down step by step, so that rows of earlier races are bound again, until the race shows. */
    private static View scrollTo(RecyclerView list, int position) {
        // Stops once the row is bound or the list cannot scroll further down. If the race never
        // shows, the return line fails with a null pointer.
        while (list.findViewHolderForAdapterPosition(position) == null && list.canScrollVertically(1)) {
            list.scrollBy(0, 100);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scrolledRowsShowOnlyTheirOwnRaceIncludingOneWithoutTipsOrClass() throws Exception {
        // Ten races: eight with four tips and four placings, then one with two placings, then one
        // without tips, class or placings.
        JsonObject day = read(PAST + ".json");
        JsonArray races = new JsonArray();
        JsonArray results = new JsonArray();
        // Each race copies the first race and the first result, so only races 9 and 10 differ, and
        // any leftover from a recycled row would show up in them.
        JsonObject firstResult = read(PAST + "-results.json").getAsJsonArray("raceList").get(0).getAsJsonObject();
        for (int i = 1; i <= 10; i++) {
            JsonObject race = day.getAsJsonArray("racelist").get(0).getAsJsonObject().deepCopy();
            race.addProperty("racenum", String.valueOf(i));
            JsonObject result = firstResult.deepCopy();
            // Race 9, at adapter position 8, keeps only the placings 6 and 4.
            if (i == 9) {
                JsonArray two = new JsonArray();
                two.add("6");
                two.add("4");
                result.add("horseRsltList", two);
            } else if (i == 10) {
                race.remove("tips");
                race.remove("raceclass");
                result.remove("horseRsltList");
            }
            races.add(race);
            results.add(result);
        }
        day.add("racelist", races);
        write(PAST + ".json", day);
        JsonObject resultsFile = new JsonObject();
        resultsFile.add("raceList", results);
        write(PAST + "-results.json", resultsFile);
        MainActivity main = overview();

        RecyclerView list = main.findViewById(R.id.race_list);
        View twoPlacings = scrollTo(list, 8);
        assertEquals("6", rowText(twoPlacings, R.id.item_horses_result0));
        // Placings after the first carry a leading space, and the two missing placings are blank
        // rather than left over from another race.
        assertEquals(" 4", rowText(twoPlacings, R.id.item_horses_result1));
        assertEquals("", rowText(twoPlacings, R.id.item_horses_result2));
        assertEquals("", rowText(twoPlacings, R.id.item_horses_result3));

        View noTips = scrollTo(list, 9);
        // With no class, the time is followed by the separator and nothing else.
        assertEquals("13:00, ", rowText(noTips, R.id.item_race_time_class));
        // The tips layout stays visible with all four tip cells empty, not hidden.
        assertEquals(View.VISIBLE, noTips.findViewById(R.id.race_tips_layout).getVisibility());
        for (int id : new int[]{R.id.item_horses_tips0, R.id.item_horses_tips1, R.id.item_horses_tips2, R.id.item_horses_tips3}) {
            assertEquals("", rowText(noTips, id));
        }
        // A race without tips or class still opens its detail with the six horses copied from race
        // 1.
        click(noTips);
        assertEquals(6, ((TableLayout) main.findViewById(R.id.horse_table)).getChildCount());
    }

    @Test
    public void refreshWithNoListedDatesKeepsTheNoDataLayout() throws Exception {
        // An empty date list leaves no day to show, so the no-data layout appears.
        listDates();
        MainActivity main = overview();
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_data).getVisibility());

        // The current info object is kept so that a new object can be recognised once the refresh
        // has fetched app info again.
        JsonObject info = AppManager.getInstance(main).getAppBasicInfoJson();
        click(main.findViewById(R.id.top_right_refresh));
        Host.idleUntil(() -> AppManager.getInstance(main).getAppBasicInfoJson() != info);
        // The extra idle lets work queued after the fetch run before the layout is checked.
        Host.idleUntil(() -> true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_data).getVisibility());
    }
}
