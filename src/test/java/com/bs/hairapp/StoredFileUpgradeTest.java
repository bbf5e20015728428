/*
 * Writes a past day's data and results files in the older encrypted form, dated two days after
 * that day, then changes the day's JSON under data to show a new racecourse. After launch,
 * AppManager must read back the exact original text, and the stored version code must be 16. The
 * overview of that day must show racecourse "A" from the stored file rather than "downloaded
 * again", and the first race's result layout must be visible from the stored results.
 */
package com.bs.hairapp;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bs.hairapp.constant.Constants;
import com.bs.hairapp.util.AppManager;
import com.bs.hairapp.util.Constant;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;

public class StoredFileUpgradeTest extends AppTest {

    /** Writes a file the way the older version stored it (AES/CBC with the key and IV of Constants). */
    private static void writeOlderScheme(String name, String content, long modified) throws Exception {
        // Derives key bytes with the factory Constants names over its text, salt, iteration count
        // and key length. The IV also comes from Constants, so equal content always gives equal
        // bytes.
        byte[] key = SecretKeyFactory.getInstance(Constants.SECRET_INSTANCE).generateSecret(new PBEKeySpec(
                Constants.SECRET_TEXT.toCharArray(), Constants.SECRET_SALT.getBytes(), Constants.PSWD_ITER,
                Constants.PSWD_LEN)).getEncoded();
        Cipher cipher = Cipher.getInstance(Constants.ENCRYPTION_METHOD);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, Constants.SECRET_ALGORITHM),
                new IvParameterSpec(Constants.IV.getBytes()));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // The file holds only the cipher text, with no IV or header ahead of it, under the bare
        // name in the app's files directory.
        Files.write(file.toPath(), cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        // Set after writing, because Files.write would otherwise leave the current time.
        file.setLastModified(modified);
    }

    @Test
    public void olderFilesAreRewrittenAndTheirDayIsNotDownloadedAgain() throws Exception {
        // The date string parses to midnight, and 2 * 24 * 3600 * 1000L adds 172,800,000 ms, two
        // days; the L makes the product a long.
        long dayAfter = new SimpleDateFormat("yyyy-MM-dd").parse(PAST).getTime() + 2 * 24 * 3600 * 1000L;
        // Kept as a string so the read-back can be compared exactly.
        String stored = Files.readString(data.resolve(PAST + ".json"));
        writeOlderScheme(PAST, stored, dayAfter);
        writeOlderScheme(PAST + "-results", Files.readString(data.resolve(PAST + "-results.json")), dayAfter);
        JsonObject changed = read(PAST + ".json");
        // Only the JSON under data changes, so "downloaded again" would appear only if the day
        // were fetched again.
        changed.getAsJsonObject("raceday_data").addProperty("racecourse", "downloaded again");
        write(PAST + ".json", changed);

        MainActivity main = launch();

        AppManager appManager = AppManager.getInstance(main);
        assertEquals(stored, appManager.readEncryptedFile(PAST));
        // The default of -1 would show that the pref was never written.
        assertEquals(16, appManager.getIntPref(Constant.PREF_VERSION_CODE, -1));
        click(main.findViewById(R.id.button));
        pickDate(main.findViewById(R.id.layout_race_date), PAST);
        assertEquals("A", text(main, R.id.race_course));
        RecyclerView races = main.findViewById(R.id.race_list);
        assertEquals(View.VISIBLE, races.getChildAt(0).findViewById(R.id.race_result_layout).getVisibility());
    }
}
