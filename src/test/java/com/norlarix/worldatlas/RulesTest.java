/*
 * Tests the pieces under Main's screen directly. These are DBOps.fetchCountries for each grouping,
 * sort order and search, the colour palette chosen at launch, the list adapter's children and
 * colours, and the JavaScript call sent to the continent map. They also cover the fallback when
 * Wikipedia has no network and DBOps's copying of the bundled database. Each fetch runs through a
 * launched Main's DB and reads the static Main.countryList and Main.countryGroup that it fills.
 * The bundled database holds ten countries, so every expected list below is exact.
 */
package com.norlarix.worldatlas;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/** The rules the jobs rest on: the database install, the fetch, the adapter and the map call. */
public class RulesTest extends AtlasTest {

    /** Refetches through Main's own DBOps and lists each row as "group: country". */
    private static List<String> fetch(Main main, String groupBy, String sortBy, String search) {
        // Both static lists are emptied first so that the returned rows come only from this fetch.
        Main.countryList.clear();
        Main.countryGroup.clear();
        main.DB.fetchCountries(groupBy, sortBy, search);
        List<String> rows = new ArrayList<>();
        for (HashMap<String, String> row : Main.countryList) rows.add(row.get("groupId") + ": " + row.get("country"));
        return rows;
    }

    @Test
    public void fetchCountriesGroupsByEachChoice() {
        Main main = launch();
        // Continent grouping gives 11 rows for ten countries, because Turkey sits under both Asia
        // and Europe.
        assertEquals(asList("Africa: Côte d'Ivoire", "Africa: Kenya", "America: Brazil", "America: Dominican Republic",
                "America: Greenland", "Asia: China", "Asia: Japan", "Asia: Turkey", "Europe: France", "Europe: Turkey",
                "Oceania: Australia"), fetch(main, "Continent", "", ""));
        // Region gives each country one row, so Turkey appears once, under Western Asia.
        assertEquals(asList("Eastern Africa: Kenya", "Western Africa: Côte d'Ivoire", "Caribbean: Dominican Republic",
                "Northern America: Greenland", "South America: Brazil", "Eastern Asia: China", "Eastern Asia: Japan",
                "Western Asia: Turkey", "Western Europe: France", "Australia and New Zealand: Australia"),
                fetch(main, "Region", "", ""));
        // Only the main zones place a country; the summer ones (-01:00, +02:00, +10:30, +11:00) hold none.
        assertEquals(asList("-05:00: Brazil", "-04:00: Brazil", "-04:00: Dominican Republic", "-03:00: Brazil",
                "-02:00: Brazil", "-02:00: Greenland", "+00:00: Côte d'Ivoire", "+01:00: France", "+03:00: Kenya",
                "+03:00: Turkey", "+08:00: Australia", "+08:00: China"), fetch(main, "Time-Zone", "", "").subList(0, 12));
        // Time-zone grouping lists Brazil under four zones, so the rows total 15.
        assertEquals(15, Main.countryList.size());
        // Countries with no governing country share an empty groupId, which comes before Denmark.
        assertEquals(asList(": Australia", ": Brazil", ": China", ": Côte d'Ivoire", ": Dominican Republic", ": France",
                ": Japan", ": Kenya", ": Turkey", "Denmark: Greenland"), fetch(main, "Governance", "", ""));
        assertEquals(10, fetch(main, "All", "", "").size());
        // All puts every country in one group whose groupCount is the string 10. itemNumberInGroup
        // counts from 0, so the tenth row holds 9.
        assertEquals("All", Main.countryGroup.get(0).get("groupId"));
        assertEquals("10", Main.countryGroup.get(0).get("groupCount"));
        assertEquals("9", Main.countryList.get(9).get("itemNumberInGroup"));
    }

    @Test
    public void fetchCountriesSortsByEachChoice() {
        Main main = launch();
        assertEquals(asList("All: Australia", "All: Brazil", "All: China", "All: Côte d'Ivoire", "All: Dominican Republic",
                "All: France", "All: Greenland", "All: Japan", "All: Kenya", "All: Turkey"), fetch(main, "All", "Country", ""));
        assertEquals(asList("All: Côte d'Ivoire", "All: Kenya", "All: Brazil", "All: Dominican Republic", "All: Greenland",
                "All: China", "All: Japan", "All: Turkey", "All: France", "All: Australia"), fetch(main, "All", "Continent", ""));
        // Area sorts largest first: China, then Brazil, then Australia.
        assertEquals(asList("All: China", "All: Brazil", "All: Australia", "All: Greenland", "All: Turkey", "All: Kenya",
                "All: France", "All: Japan", "All: Côte d'Ivoire", "All: Dominican Republic"), fetch(main, "All", "Area", ""));
        assertEquals(asList("All: Côte d'Ivoire", "All: Kenya", "All: Greenland", "All: Dominican Republic", "All: Brazil",
                "All: China", "All: Japan", "All: Turkey", "All: France", "All: Australia"), fetch(main, "All", "Location", ""));
        assertEquals(asList("All: Australia", "All: Dominican Republic", "All: Kenya", "All: China", "All: Japan",
                "All: Greenland", "All: Brazil", "All: Côte d'Ivoire", "All: Turkey", "All: France"), fetch(main, "All", "Region", ""));
        assertEquals(asList("All: Dominican Republic", "All: Brazil", "All: Greenland", "All: Côte d'Ivoire", "All: France",
                "All: Kenya", "All: Turkey", "All: Australia", "All: China", "All: Japan"), fetch(main, "All", "Time-Zone", ""));
    }

    @Test
    public void fetchCountriesFiltersOnTheSearchText() {
        Main main = launch();
        assertEquals(asList("Africa: Côte d'Ivoire"), fetch(main, "Continent", "Country", "Côte d'Ivoire"));
        // The search ignores case and looks beyond the name. denmark finds Greenland through its
        // governing country, and Europe also finds Turkey's Asia row.
        assertEquals(asList("America: Greenland"), fetch(main, "Continent", "Country", "denmark"));
        assertEquals(asList("Asia: Turkey", "Europe: France", "Europe: Turkey"), fetch(main, "Continent", "Country", "Europe"));
        // With no match, both lists stay empty.
        assertEquals(asList(), fetch(main, "Continent", "Country", "Atlantis"));
        assertTrue(Main.countryGroup.isEmpty());
    }

    @Test
    public void dayPaletteFollowsTheQuarterOfTheHour() {
        // The minute is read both before and after the launch, because the quarter may change in
        // between; minute 47, for example, gives 47 / 15 = 3 and the green palette.
        int before = Calendar.getInstance().get(Calendar.MINUTE) / 15;
        Main main = launch();
        int after = Calendar.getInstance().get(Calendar.MINUTE) / 15;
        int[] palettes = {R.color.darkBlue, R.color.darkYellow, R.color.darkPink, R.color.darkGreen};
        assertTrue(main.darkCol == main.getColor(palettes[before]) || main.darkCol == main.getColor(palettes[after]));
        // The chosen colour is also saved under darkCol.
        assertEquals(main.darkCol, settings().getInt("darkCol", 0));
    }

    @Test
    public void adapterMapsEachGroupToItsCountriesInAlternatingColours() {
        Main main = launch();
        countryExpListAdapter adapter = main.countryAdapter;
        // Group 1 is America, holding Brazil, Dominican Republic and Greenland.
        assertEquals(3, adapter.getChildrenCount(1));
        assertEquals("Dominican Republic", ((HashMap<?, ?>) adapter.getChild(1, 1)).get("country"));
        assertEquals("France", ((HashMap<?, ?>) adapter.getChild(3, 0)).get("country"));

        View first = adapter.getChildView(1, 0, false, null, main.countryExpListView);
        View second = adapter.getChildView(1, 1, false, null, main.countryExpListView);
        assertEquals("Brazil", text((TextView) first.findViewById(R.id.countryTV)));
        // Rows alternate between midCol and lightCol, starting with midCol at child 0; the header
        // uses darkCol and shows the group's count.
        assertEquals(main.midCol, ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(main.lightCol, ((ColorDrawable) second.getBackground()).getColor());
        View header = adapter.getGroupView(1, false, null, main.countryExpListView);
        assertEquals(main.darkCol, ((ColorDrawable) header.getBackground()).getColor());
        assertEquals("3", text((TextView) header.findViewById(R.id.groupCountTV)));
    }

    @Test
    public void mapCallScrollsFiftyPixelsAboveAndLeftOfTheNearerCornerButStaysOnThePage() {
        Main main = launch();
        // The scroll target is the smaller x and the smaller y, each minus 50. Both orders of
        // (120, 200) and (300, 400), and both mixed corners, give (70, 150). For (50, 30) the
        // subtraction would give (0, -20), and the expected call scrolls to (50, 30) instead.
        assertEquals("javascript:drawCirclesLine(120, 200, 300, 400, 70, 150)", mapCall(main, 120, 200, 300, 400));
        assertEquals("javascript:drawCirclesLine(300, 400, 120, 200, 70, 150)", mapCall(main, 300, 400, 120, 200));
        assertEquals("javascript:drawCirclesLine(120, 400, 300, 200, 70, 150)", mapCall(main, 120, 400, 300, 200));
        assertEquals("javascript:drawCirclesLine(300, 200, 120, 400, 70, 150)", mapCall(main, 300, 200, 120, 400));
        assertEquals("javascript:drawCirclesLine(50, 30, 300, 400, 50, 30)", mapCall(main, 50, 30, 300, 400));
    }

    private static String mapCall(Main main, int x1, int y1, int x2, int y2) {
        // launchWebview takes the coordinates as strings. The map call is sent only from
        // onPageFinished, so that callback is fired by hand before the last URL is read.
        main.launchWebview("" + x1, "" + y1, "" + x2, "" + y2, "Africa", "Kenya", "Kenya", "smap");
        shadowOf(main.webView).getWebViewClient().onPageFinished(main.webView, "file:///android_asset/Africa.html");
        return shadowOf(main.webView).getLastLoadedUrl();
    }

    @Test
    public void wikipediaWithoutANetworkSaysSoAndShowsTheMap() {
        Main main = launch();
        tapCountry(main, 0, 1);
        // With no active network, choosing Wikipedia falls back: a snackbar shows the internetNA
        // text and the continent map stays loaded.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        main.typeSpinner.setSelection(1);
        idle();

        assertEquals(main.getString(R.string.internetNA), snackbar(main));
        assertEquals("file:///android_asset/Africa.html", shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void dbOpsInstallsTheAssetOnceAndReplacesItWhenTheVersionRises() {
        Context context = RuntimeEnvironment.getApplication();
        File installed = context.getDatabasePath("world");
        // The first DBOps installs the asset with ten countries. The helper then deletes them all,
        // so a later count of 0 shows that the second DBOps did not copy the file again.
        new DBOps(context);
        assertEquals(10, countries(installed, "DELETE FROM countries"));

        new DBOps(context);
        assertEquals(0, countries(installed, null));

        // Raising the static DB_VERSION makes the next DBOps replace the file, restoring ten rows
        // and stamping version 2. The finally block sets it back to 1 so that later tests see
        // version 1.
        ReflectionHelpers.setStaticField(DBOps.class, "DB_VERSION", 2);
        try {
            new DBOps(context);
            assertEquals(10, countries(installed, null));
            SQLiteDatabase db = SQLiteDatabase.openDatabase(installed.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            assertEquals(2, db.getVersion());
            db.close();
        } finally {
            ReflectionHelpers.setStaticField(DBOps.class, "DB_VERSION", 1);
        }
    }

    /** Counts the installed database's countries, then runs the given change on it. */
    private static long countries(File installed, String change) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(installed.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The count is taken before the change runs, so the return value describes the file as it
        // was found.
        long count = DatabaseUtils.queryNumEntries(db, "countries");
        if (change != null) db.execSQL(change);
        db.close();
        return count;
    }
}
