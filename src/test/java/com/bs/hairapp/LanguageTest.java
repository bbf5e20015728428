/*
 * Switches the language from the sidebar and checks that the choice is stored as an int preference
 * and that the activity is rebuilt with its texts, dates, venue and jockey names in that language.
 * Native graphics and a fixed 360dp screen give real text measurements, so each time the sidebar
 * opens, its language buttons are checked for clipping or running past the drawer.
 */
package com.bs.hairapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bs.hairapp.host.Host;
import com.bs.hairapp.util.AppManager;
import com.bs.hairapp.util.Constant;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LanguageTest extends AppTest {

    /**
     * Opens the sidebar and returns its language options, once each shows whole: at no less than
     * its own width and ending inside the drawer.
     */
    private static ViewGroup languageOptions(MainActivity main) {
        click(main.findViewById(R.id.top_left_menu));
        RecyclerView nav = main.findViewById(R.id.nav_view);
        // The third sidebar row holds the language buttons inside its item_button container, one
        // child per language.
        ViewGroup options = nav.getChildAt(2).findViewById(R.id.item_button);
        int[] drawer = new int[2];
        nav.getLocationInWindow(drawer);
        for (int i = 0; i < options.getChildCount(); i++) {
            View option = options.getChildAt(i);
            // Measuring with no constraint gives the width the option's text asks for, so a
            // laid-out width below it means the option is cut off.
            option.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int[] at = new int[2];
            option.getLocationInWindow(at);
            assertTrue("option " + i + " is clipped", option.getWidth() >= option.getMeasuredWidth());
            assertTrue("option " + i + " ends past the drawer", at[0] + option.getWidth() <= drawer[0] + nav.getWidth());
        }
        return options;
    }

    /** Picks the language option (0 English, 1 Traditional, 2 Simplified Chinese) in the sidebar. */
    private static MainActivity pick(MainActivity main, int option) {
        click(languageOptions(main).getChildAt(option));
        MainActivity rebuilt = (MainActivity) Host.current();
        // A language change recreates the activity, so the caller must continue with the new
        // instance taken from Host.current().
        assertNotSame(main, rebuilt);
        return rebuilt;
    }

    @Test
    public void pickedLanguageIsStoredAndRebuildsTheScreenInIt() throws Exception {
        JsonObject info = read("app-info.json");
        MainActivity main = pick(launch(), 0);

        // The default of 1 differs from the expected 0, so this passes only if English was
        // actually stored.
        assertEquals(0, AppManager.getInstance(main).getIntPref(Constant.PREF_LANGUAGE, 1));
        assertEquals(info.getAsJsonObject("greeting").get("enUs").getAsString(), text(main, R.id.text_greeting));
        assertEquals("Go to Races Overview", text(main, R.id.button));
        click(main.findViewById(R.id.button));
        assertEquals("Sun, Dec 13, 2026", text(main, R.id.race_date));
        assertEquals("Sha Tin", text(main, R.id.race_locale));
        assertEquals("K Lam", text(main, R.id.top3_jockey0));

        // Switching again from the English screen checks a second change, and that Simplified
        // Chinese shows its own characters, unlike the Traditional ones RacesOverviewTest expects.
        main = pick(main, 2);
        assertEquals(2, AppManager.getInstance(main).getIntPref(Constant.PREF_LANGUAGE, 1));
        assertEquals("周日, 2026年12月13日", text(main, R.id.race_date));
        assertEquals("沙田", text(main, R.id.race_locale));
        assertEquals("林凯", text(main, R.id.top3_jockey0));
        // Opens the sidebar again, both to recheck that the options fit in Simplified Chinese and
        // to read a sidebar title.
        languageOptions(main);
        RecyclerView nav = main.findViewById(R.id.nav_view);
        assertEquals("赛事总览", ((TextView) nav.getChildAt(1).findViewById(R.id.item_text)).getText().toString());
    }
}
