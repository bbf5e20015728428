/*
 * Builds RaceDate from a fixed day of two races and checks that results and tip status are paired
 * with races by array position. A one-element array fills race 1 only, and race 2 gets empty
 * results and no tip. Tips are formatted per type and language, and a missing one gives "". Win
 * tips mark a horse only when the tip string equals its number exactly.
 */
package com.bs.hairapp.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RaceDateTest {

    /**
     * Race 1 has horse numbers "07" as a string and 3 as a number, with win tips "7" and "03";
     * race 2 has no horselist and empty tips.
     */
    private static final String DAY = "{\"raceday_data\":{\"racedate\":\"2026-12-13\"},\"racelist\":["
            + "{\"racenum\":\"1\",\"horselist\":[{\"horsenum\":\"07\"},{\"horsenum\":3}],"
            + "\"tips\":{\"win\":[\"7\",\"03\"],\"qqp\":{\"enUs\":[\"7-3\",\"P7-1\"]},\"trc\":{\"enUs\":[\"7>3>1\"]}}},"
            + "{\"racenum\":\"2\",\"tips\":{}}]}";

    private static JsonArray array(String json) {
        return new Gson().fromJson(json, JsonArray.class);
    }

    @Test
    public void resultsAndTipStatusArePairedWithRacesByPosition() {
        JsonObject day = new Gson().fromJson(DAY, JsonObject.class);
        ArrayList<RaceItem> races = new RaceDate(day, array("[{\"horseRsltList\":[\"7\",\"3\",\"1\"]}]"),
                array("[{\"isQqpTips\":true}]")).getRaceArrayList(false);

        assertEquals("7, 3, 1", races.get(0).getHorseResultList());
        assertEquals("", races.get(1).getHorseResultList());
        assertTrue(races.get(0).getTipStatus().isQqpTips());
        assertFalse(races.get(0).getTipStatus().isWinPercent());
        assertFalse(races.get(1).getTipStatus().isQqpTips());
        // With the flag true and no status array, race 2 reports its qtt tip as unlocked.
        assertTrue(new RaceDate(day, null, null).getRaceArrayList(true).get(1).getTipStatus().isQttTips());
    }

    @Test
    public void tipsAreFormattedAndWinTipsStarHorsesByExactNumber() {
        RaceItem race = new RaceDate(new Gson().fromJson(DAY, JsonObject.class), null, null)
                .getRaceArrayList(false).get(0);

        assertEquals("7, 03", race.getTips("win", "enUs"));
        // Tip lines are joined with CRLF, where win tips use ", ".
        assertEquals("7-3\r\nP7-1", race.getTips("qqp", "enUs"));
        assertEquals("7>3>1", race.getTips("trc", "enUs"));
        assertEquals("", race.getTips("qtt", "enUs"));
        // The qqp tips exist only under enUs, so zhHk gives "".
        assertEquals("", race.getTips("qqp", "zhHk"));
        ArrayList<HorseItem> horses = race.getHorseArrayList();
        assertEquals("7", horses.get(0).getHorseNum());
        // "07" shows as "7", which equals win tip "7", so horse 1 is starred. Horse 3 is not,
        // because "03" is not "3".
        assertTrue(horses.get(0).isTop4Tips());
        assertFalse(horses.get(1).isTop4Tips());
    }
}
