/*
 * Runs the app through the realtime odds sidebar option and checks what the detail of a race shows
 * and stores. For a day dated today, switching realtime on makes horse 1's win and place odds
 * match element 0 of "win" and "pla" for race 1 in that day's HV odds file. The parsed odds are
 * also stored through AppManager under today's date plus "-odd". Switching off leaves the shown
 * odds unchanged even after the odds file changes and polling time passes, and a past day with
 * realtime on shows no update time and stores no odds. todaysRaceWithRealtimeOn sets the field
 * today, which both tests then use to name files.
 */
package com.bs.hairapp;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bs.hairapp.host.Host;
import com.bs.hairapp.util.AppManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RealtimeOddsTest extends AppTest {

    /**
     * Set only by todaysRaceWithRealtimeOn from addToday; both the odds data file and the stored
     * "-odd" file are named from it, so that helper must run before either is read.
     */
    private String today;

    /** Switches realtime odds on (option 0) or off (option 1) in the sidebar. */
    private static void realtime(MainActivity main, int option) {
        click(main.findViewById(R.id.top_left_menu));
        RecyclerView nav = main.findViewById(R.id.nav_view);
        // Child 3 of the nav list is the row whose title SidebarTest checks as the third titled
        // row; option picks child 0 or 1 of that row's item_button group.
        click(((ViewGroup) nav.getChildAt(3).findViewById(R.id.item_button)).getChildAt(option));
    }

    private static void openFirstRace(MainActivity main) {
        click(((RecyclerView) main.findViewById(R.id.race_list)).getChildAt(0));
    }

    /** Opens the first race of a day dated today with realtime on, once its odds have come. */
    private MainActivity todaysRaceWithRealtimeOn() throws Exception {
        today = addToday();
        MainActivity main = overview();
        realtime(main, 0);
        openFirstRace(main);
        // The label stays empty until the first odds have been shown, so waiting on it keeps
        // odds(main) from reading the table before they arrive.
        Host.idleUntil(() -> !text(main, R.id.odd_last_update).isEmpty());
        return main;
    }

    /** Lets three polling intervals pass, and any request they made come back. */
    private static void letPollingRun() throws InterruptedException {
        // Moves the main looper's clock on by 90 s, which the javadoc's three intervals make 30 s
        // each, so polling posted to run by then does run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        // Real time, since idling the looper moves only its clock and gives a request running
        // elsewhere no time to answer.
        Thread.sleep(500);
        Host.idleUntil(() -> true);
    }

    /** The win and place odds shown for horse 1 (no win % column, as nothing is bought). */
    private static String odds(MainActivity main) {
        // Row 0 of horse_table is horse 1; columns 2 and 3 hold win and place, joined by one space
        // in the same shape the first test builds from the JSON.
        TableRow row = (TableRow) ((TableLayout) main.findViewById(R.id.horse_table)).getChildAt(0);
        return ((TextView) row.getChildAt(2)).getText() + " " + ((TextView) row.getChildAt(3)).getText();
    }

    @Test
    public void realtimeOnShowsTheServersOddsInTheDetailOfARaceToday() throws Exception {
        MainActivity main = todaysRaceWithRealtimeOn();
        // The odds file is a JSON array with one object per race; element 0 is race 1, and element
        // 0 of its "win" and "pla" arrays belongs to horse 1.
        JsonObject race1 = new Gson().fromJson(Files.readString(data.resolve("odds/" + today + "-HV.json")), JsonArray.class)
                .get(0).getAsJsonObject();
        assertEquals(race1.getAsJsonArray("win").get(0).getAsString() + " " + race1.getAsJsonArray("pla").get(0).getAsString(),
                odds(main));
        // "horseOddList" is the key JcOddParser writes for each race, so its presence shows that
        // parsed odds were stored.
        assertTrue(AppManager.getInstance(main).readEncryptedFile(today + "-odd").contains("horseOddList"));
    }

    @Test
    public void switchingOffStopsPollingAndAPastDayFetchesNothing() throws Exception {
        MainActivity main = todaysRaceWithRealtimeOn();
        realtime(main, 1);
        // Lets any poll already started before the switch finish, so the odds captured next are
        // final.
        letPollingRun();
        String shown = odds(main);

        // Gives horse 1 odds of 99 and 9, so any poll made after switching off would change the
        // shown text.
        Files.writeString(data.resolve("odds/" + today + "-HV.json"), "[{\"win\": [\"99\"], \"pla\": [\"9\"]}]");
        letPollingRun();
        assertEquals(shown, odds(main));

        click(main.findViewById(R.id.top_left_back));
        // Picks a past day and switches realtime back on; the empty label and the absence of a
        // PAST "-odd" file show that no odds were fetched for it.
        pickDate(main.findViewById(R.id.layout_race_date), PAST);
        realtime(main, 0);
        openFirstRace(main);
        letPollingRun();
        assertEquals("", text(main, R.id.odd_last_update));
        assertFalse(AppManager.getInstance(main).isFilePresent(PAST + "-odd"));
    }
}
