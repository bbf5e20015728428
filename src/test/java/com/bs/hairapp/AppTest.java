package com.bs.hairapp;

import android.app.Activity;
import android.view.View;

import com.bs.hairapp.host.Host;
import com.bs.hairapp.host.StubServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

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
        try (Stream<Path> files = Files.walk(Paths.get("stubs/data"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = data.resolve(Paths.get("stubs/data").relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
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

    protected static String screen(Activity activity) {
        return Host.screenText(activity.getWindow().getDecorView());
    }

    protected static void click(View view) {
        view.performClick();
        Host.idleUntil(() -> true);
    }
}
