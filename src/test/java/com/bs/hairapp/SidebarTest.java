/*
 * Opens the sidebar drawer from the menu button and checks it has five rows: a first row, then the
 * four titles in order at children 1 to 4. A back press with the drawer open closes only the
 * drawer and leaves the activity running. Clicking row 1 closes the drawer and makes
 * RacesOverviewFragment current, and row 4 leads to HomeFragment.
 */
package com.bs.hairapp;

import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bs.hairapp.fragment.home.HomeFragment;
import com.bs.hairapp.fragment.racesoverview.RacesOverviewFragment;
import com.bs.hairapp.host.Host;
import com.bs.hairapp.util.AppManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SidebarTest extends AppTest {

    @Test
    public void menuOpensDrawerWhoseRowsNavigateAndBackClosesItFirst() throws Exception {
        MainActivity main = launch();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        RecyclerView nav = main.findViewById(R.id.nav_view);

        click(main.findViewById(R.id.top_left_menu));
        assertTrue(drawer.isDrawerOpen(nav));
        // Five children are the first row plus the four titles, which is why the loop compares
        // child i + 1 with titles[i].
        assertEquals(5, nav.getChildCount());
        String[] titles = {"賽事總覽", "語言", "即時賠率", "免責聲明 / 最新消息"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) nav.getChildAt(i + 1).findViewById(R.id.item_text)).getText().toString());
        }

        main.onBackPressed();
        Host.settle(main);
        assertFalse(drawer.isDrawerOpen(nav));
        // The same back press must not also finish the activity.
        assertFalse(main.isFinishing());

        click(main.findViewById(R.id.top_left_menu));
        // Row 1 holds the first title in the array.
        click(nav.getChildAt(1));
        assertFalse(drawer.isDrawerOpen(nav));
        assertTrue(AppManager.getInstance(main).getCurrentFragment() instanceof RacesOverviewFragment);

        click(main.findViewById(R.id.top_left_menu));
        // Row 4 holds the last title in the array.
        click(nav.getChildAt(4));
        assertTrue(AppManager.getInstance(main).getCurrentFragment() instanceof HomeFragment);
    }
}
