/*
 * Parses the "OUT" text of an odds answer into a day's raceList, with races split by "@@@", pools
 * by "#", horses by ";", and each horse as number=odd=color. Races are numbered by position, and a
 * horse gets an entry only where both the WIN and PLA pools reach it. A non-numeric odd leaves out
 * "odd", and an answer with ERR or one that is not JSON gives null. RaceDetailViewModel then turns
 * an entry without "odd" into "-", keeps a horse's odd whose pool is absent, and stores the update
 * time as given.
 */
package com.bs.hairapp.util;

import com.bs.hairapp.fragment.racedetail.RaceDetailViewModel;
import com.bs.hairapp.model.HorseItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class JcOddParserTest {

    @Test
    public void racesAreNumberedInOrderAndHorsesPairedUpToTheShorterPool() {
        // Text before the first "@@@" is empty and yields no race. In race 1, horse 2 is "2=10=1"
        // in WIN and "2=2.8=1" in PLA, so win odd "10" and place color "1".
        JsonObject odds = JcOddParser.parseRaceDateJcOdd("2035-12-19",
                "{\"OUT\":\"@@@WIN;1=3.5=0;2=10=1;3=7=0#PLA;1=1.4=0;2=2.8=1@@@WIN;1=x=0#PLA;1=1.1=2\"}");

        assertEquals("2035-12-19", odds.get("raceDate").getAsString());
        JsonArray races = odds.getAsJsonArray("raceList");
        assertEquals(2, races.size());
        JsonArray race1 = races.get(0).getAsJsonObject().getAsJsonArray("horseOddList");
        // WIN lists three horses and PLA two, so horse 3 is dropped.
        assertEquals(2, race1.size());
        assertEquals("10", race1.get(1).getAsJsonObject().getAsJsonObject("winOdd").get("odd").getAsString());
        assertEquals("1", race1.get(1).getAsJsonObject().getAsJsonObject("plaOdd").get("color").getAsString());
        assertEquals("2", races.get(1).getAsJsonObject().get("raceNum").getAsString());
        JsonObject unreadable = races.get(1).getAsJsonObject().getAsJsonArray("horseOddList").get(0).getAsJsonObject();
        // "x" in "1=x=0" is not a number, so the win entry has no "odd" key.
        assertFalse(unreadable.getAsJsonObject("winOdd").has("odd"));

        assertNull(JcOddParser.parseRaceDateJcOdd("2035-12-19", "{\"ERR\":\"closed\"}"));
        assertNull(JcOddParser.parseRaceDateJcOdd("2035-12-19", "not json"));
    }

    @Test
    public void detailShowsADashForAnUnreadableOddAndKeepsOddsThatAreAbsent() {
        JsonObject data = new JsonObject();
        data.addProperty("horsenum", 1);
        HorseItem horse = new HorseItem(data);
        // Set beforehand so the test can see that an absent plaOdd leaves it as it was.
        horse.setPlaOdd("1.4");
        RaceDetailViewModel viewModel = new RaceDetailViewModel();
        viewModel.getHorseList().setValue(Arrays.asList(horse));

        JsonArray odds = JcOddParser.parseRaceDateJcOdd("2035-12-19", "{\"OUT\":\"@@@WIN;1=x=0#PLA;1=1.1=2\"}")
                .getAsJsonArray("raceList").get(0).getAsJsonObject().getAsJsonArray("horseOddList");
        // Removing the pool entry makes the place odd absent, where the win odd is present but
        // unreadable.
        odds.get(0).getAsJsonObject().remove("plaOdd");
        viewModel.updateOddData(odds, "2035-12-19 19:00:00");

        assertEquals("-", horse.getWinOdd());
        assertEquals("1.4", horse.getPlaOdd());
        assertEquals("2035-12-19 19:00:00", viewModel.getOddLastUpdate().getValue());
    }
}
