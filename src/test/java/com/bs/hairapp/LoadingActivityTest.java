/*
 * Checks the loading step that runs at launch. Without a network, an error dialog appears and its
 * OK button finishes the activity. With a network, each listed day is saved encrypted in the app's
 * files folder under its date plus a suffix, and a file for an unlisted day is deleted. A cached
 * past day is kept or downloaded again depending on how its modification time compares to the race
 * day.
 */
package com.bs.hairapp;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bs.hairapp.host.Host;
import com.bs.hairapp.util.AppManager;
import com.bs.hairapp.util.RaceDateJsonExtractor;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoadingActivityTest extends AppTest {

    @Test
    public void withoutNetworkShowsErrorWhoseOkClosesTheApp() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the loading screen takes as having no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(activity.getString(R.string.network_error), title.getText().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadsListedDaysEncryptedAndDropsUnlistedOnes() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // A file named like a day that app-info.json does not list, which the launch is expected
        // to remove.
        Files.writeString(new File(files, "2026-11-01").toPath(), "old day");

        MainActivity main = launch();

        AppManager appManager = AppManager.getInstance(main);
        // Each listed day gets a day file and a tip status file, and only the past day also gets
        // results. Each file must decrypt through AppManager, while its raw bytes must not contain
        // the plain JSON key racedate.
        for (String name : new String[]{PAST, PAST + "-results", PAST + "-tipStatus", COMING, COMING + "-tipStatus"}) {
            assertTrue(name, new File(files, name).exists());
            assertNotNull(name, appManager.readEncryptedFile(name));
            assertFalse(name, new String(Files.readAllBytes(new File(files, name).toPath()), StandardCharsets.ISO_8859_1)
                    .contains("racedate"));
        }
        Gson gson = new Gson();
        assertEquals(PAST, RaceDateJsonExtractor.getDateStr(gson.fromJson(appManager.readEncryptedFile(PAST), JsonObject.class)));
        assertEquals(read(PAST + "-results.json"), gson.fromJson(appManager.readEncryptedFile(PAST + "-results"), JsonObject.class));
        assertEquals(3, gson.fromJson(appManager.readEncryptedFile(COMING + "-tipStatus"), JsonArray.class).size());
        // A coming day has no results yet, so no results file is cached for it.
        assertFalse(new File(files, COMING + "-results").exists());
        assertFalse(new File(files, "2026-11-01").exists());
    }

    @Test
    public void pastDayCachedBeforeTheDayAfterIsDownloadedAgainAndLaterOneIsKept() throws Exception {
        launch();
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // Midnight at the start of the race day in the default time zone, in milliseconds.
        long raceDay = new SimpleDateFormat("yyyy-MM-dd").parse(PAST).getTime();
        JsonObject changed = read(PAST + ".json");
        changed.getAsJsonObject("raceday_data").addProperty("racecourse", "downloaded again");
        write(PAST + ".json", changed);

        // Three days after the race day, the cached copy counts as written once the day was over,
        // so it is kept and still reads the original course A rather than the changed one.
        new File(files, PAST).setLastModified(raceDay + 3 * 24 * 3600 * 1000L);
        Host.reset();
        MainActivity main = launch();
        assertEquals("A", courseOf(AppManager.getInstance(main).readEncryptedFile(PAST)));

        // Twelve hours into the race day is before the day after, so this copy is downloaded again
        // and now reads the changed course.
        new File(files, PAST).setLastModified(raceDay + 12 * 3600 * 1000L);
        Host.reset();
        main = launch();
        assertEquals("downloaded again", courseOf(AppManager.getInstance(main).readEncryptedFile(PAST)));
    }

    /**
     * Decrypted day JSON in, its raceday_data.racecourse string out.
     */
    private static String courseOf(String json) {
        return new Gson().fromJson(json, JsonObject.class).getAsJsonObject("raceday_data").get("racecourse").getAsString();
    }
}
