package com.bs.hairapp;

import android.app.Activity;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bs.hairapp.host.Host;
import com.bs.hairapp.host.StubServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the host would, against StubServer serving a copy of the sample data folder
 * (stubs/data: app info, a past race day 2026-12-13 at ST with results, a coming one 2035-12-19 at
 * HV with odds) that a test may change first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String PAST = "2026-12-13";
    protected static final String COMING = "2035-12-19";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected Path data;
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        data = temp.newFolder("data").toPath();
        FileUtils.copyDirectory(new File("stubs/data"), data.toFile());
        server = StubServer.startForApp(data);
        Host.reset();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected MainActivity launch() throws Exception {
        return (MainActivity) Host.launch();
    }

    protected JsonObject read(String name) throws IOException {
        return new Gson().fromJson(Files.readString(data.resolve(name)), JsonObject.class);
    }

    protected void write(String name, Object json) throws IOException {
        Files.writeString(data.resolve(name), json.toString());
    }

    /** Lists the dates (yyyyMMdd) in app-info.json in the given order. */
    protected void listDates(String... dates) throws IOException {
        JsonObject info = read("app-info.json");
        JsonArray list = new JsonArray();
        for (String date : dates) {
            list.add(date);
        }
        info.add("raceDateList", list);
        write("app-info.json", info);
    }

    /**
     * Adds a race day dated today (the coming day's races, at HV, from 00:00 to 23:59, so live all
     * day) with the coming day's odds, listed last so that the launch leaves it as the current day.
     */
    protected String addToday() throws IOException {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JsonObject day = read(COMING + ".json");
        day.getAsJsonObject("raceday_data").addProperty("racedate", today);
        JsonArray races = day.getAsJsonArray("racelist");
        races.get(0).getAsJsonObject().addProperty("racetime", "00:00");
        races.get(races.size() - 1).getAsJsonObject().addProperty("racetime", "23:59");
        write(today + ".json", day);
        Files.copy(data.resolve("odds/" + COMING + "-HV.json"), data.resolve("odds/" + today + "-HV.json"));
        listDates(COMING.replace("-", ""), PAST.replace("-", ""), today.replace("-", ""));
        return today;
    }

    /** Launches the app and opens the races overview from home. */
    protected MainActivity overview() throws Exception {
        MainActivity main = launch();
        click(main.findViewById(R.id.button));
        return main;
    }

    /** Picks a date (yyyy-MM-dd) from the popup menu that the view opens. */
    protected static void pickDate(View opener, String date) {
        click(opener);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (menu.getMenu().getItem(i).getTitle().toString().equals(date)) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
        Host.idleUntil(() -> true);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String screen(Activity activity) {
        return Host.screenText(activity.getWindow().getDecorView());
    }

    /** Clicks the view and lets the screen settle. */
    protected static void click(View view) {
        view.performClick();
        Host.idleUntil(() -> true);
        Host.settle(Host.current());
    }
}
