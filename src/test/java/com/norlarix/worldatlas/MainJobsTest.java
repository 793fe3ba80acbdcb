/*
 * Drives Main through its own screen in Robolectric. Each test starts it with the shared launch
 * helpers, then acts as a user would: tapping list rows, arrow buttons, swipes, the search box,
 * menu dialogs, the floating buttons and a rotation. It then reads the resulting views, saved
 * settings and web view URLs. Under the grouping a fresh launch uses, the bundled countries fill
 * five groups: Africa, America, Asia, Europe and Oceania. Group and child indexes therefore name
 * fixed countries. Main's country lists are static, so each test refills them by launching.
 */
package com.norlarix.worldatlas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1 to 9: what Main shows and does on its own screen. */
public class MainJobsTest extends AtlasTest {

    @Test
    public void launchAppliesTheSavedChoicesInstallsTheDatabaseAndGreetsAFirstRun() {
        // The settings are written before launching, and launchAsIs leaves isFirstRun unset, so
        // this run counts as a first one and the About dialog is the latest dialog.
        settings().edit().putString("theme", "dark").putString("groupBy", "Governance").commit();
        Main main = launchAsIs();

        // The saved dark theme shows up both as AppCompat's default night mode and as the darkG
        // background of clParent.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(main.getColor(R.color.darkG), ((ColorDrawable) main.clParent.getBackground()).getColor());
        assertTrue(main.getDatabasePath("world").exists());
        // Governance grouping puts countries with no governing country under an empty groupId,
        // which comes first, and Greenland under Denmark as group 1.
        assertEquals("", Main.countryGroup.get(0).get("groupId"));
        assertEquals("Denmark", Main.countryGroup.get(1).get("groupId"));
        assertEquals(main.getString(R.string.aboutApp), shadowOf(latestDialog()).getTitle().toString());
        assertEquals(main.getString(R.string.appInfo), shadowOf(latestDialog()).getMessage().toString());
        assertTrue(main.rlAds.getChildAt(0) instanceof AdView);
    }

    @Test
    public void tappingACountryFillsThePanels() {
        Main main = launch();
        // Group 4 child 0 is Australia, because Oceania is the fifth continent group and holds one
        // country.
        tapCountry(main, 4, 0);

        assertEquals("Australia", text(main.tvCountry));
        assertNotNull(main.ivFlag.getDrawable());
        assertEquals("ISO: AUS", text(main.tvIso));
        assertEquals("Continent: Oceania", text(main.tvContinent));
        assertEquals("Capital: Canberra", text(main.tvCapital));
        assertEquals("Currency: Australian dollar (AUD)", text(main.tvCurrency));
        assertEquals("Official languages: English", text(main.tvLanguage));
        assertEquals("Region: Australia and New Zealand", text(main.tvRegion));
        // Area is printed with thousands separators and the km² unit.
        assertEquals("Area: 7,692,024 km²", text(main.tvArea));
        assertEquals("Calling code: +61", text(main.tvCallingCode));
        assertEquals("Internet domain: .au", text(main.tvTld));
        // Each time zone sits on its own line, and every line, the last included, ends with a
        // newline.
        assertEquals("Australian Western Standard Time (UTC +08:00)\n"
                + "Australian Central Standard Time (UTC +09:30)\n"
                + "Australian Central Daylight Time (UTC +10:30)\n"
                + "Australian Eastern Standard Time (UTC +10:00)\n"
                + "Australian Eastern Daylight Time (UTC +11:00)\n", text(main.tvTimezone));
        assertEquals(View.VISIBLE, main.tvTimezone.getVisibility());
        // The map page for the country's continent is loaded from the app's assets.
        assertEquals("file:///android_asset/Oceania.html", shadowOf(main.webView).getLastLoadedUrl());
    }

    /**
     * A fixed 480 by 800 dp screen gives the panels real sizes, so the swipe coordinates below,
     * taken from the arrow buttons' edges, land inside clDetail1.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void arrowsAndSwipesStepThroughTheCountriesAndWrapAtBothEnds() {
        Main main = launch();
        tapCountry(main, 0, 0);
        assertEquals("Côte d'Ivoire", text(main.tvCountry));

        // Stepping left from the first country wraps to the last one, Australia, and expands its
        // group so the row is visible.
        main.imageButtonLeft1.performClick();
        assertEquals("Australia", text(main.tvCountry));
        assertTrue(main.countryExpListView.isGroupExpanded(4));

        // Stepping right from the last country wraps back to the first.
        main.imageButtonRight2.performClick();
        assertEquals("Côte d'Ivoire", text(main.tvCountry));

        // A right-to-left drag across clDetail1 moves to the next country, as the right arrow
        // does; the opposite drag over the scroll view moves back again.
        swipe(main.clDetail1, main.imageButtonRight1.getLeft() - 1, main.imageButtonLeft1.getRight() + 1);
        assertEquals("Kenya", text(main.tvCountry));
        swipe(main.scrollView, 1, main.scrollView.getWidth() - 1);
        assertEquals("Côte d'Ivoire", text(main.tvCountry));
    }

    /**
     * Fakes a horizontal drag at y = 10 as a down, a move to the midpoint and an up, 10 ms apart,
     * then idles so the country change has been applied when the caller reads the screen.
     */
    private static void swipe(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, 10, 0));
        idle();
    }

    @Test
    public void searchFiltersShowsTheFirstMatchAndClearingRestoresTheList() {
        Main main = launch();
        tapCountry(main, 0, 1);
        assertEquals("Kenya", text(main.tvCountry));

        // Submitting a query narrows Main.countryList to the one matching row and shows that
        // country.
        main.searchView.setQuery("Côte d'Ivoire", true);
        assertEquals(1, Main.countryList.size());
        assertEquals("Côte d'Ivoire", text(main.tvCountry));

        // The listener is called directly to submit an empty query; it leaves the one-row filter
        // in place.
        SearchView.OnQueryTextListener listener = ReflectionHelpers.getField(main.searchView, "mOnQueryChangeListener");
        listener.onQueryTextSubmit("");
        assertEquals(1, Main.countryList.size());

        // Clearing the text restores all 11 rows (ten countries, with Turkey listed under both
        // Asia and Europe), shows Kenya again and re-expands its group.
        main.searchView.setQuery("", false);
        assertEquals(11, Main.countryList.size());
        assertEquals("Kenya", text(main.tvCountry));
        assertTrue(main.countryExpListView.isGroupExpanded(0));
    }

    @Test
    public void aCountryPickedInTheResultsIsStillShownWhenTheSearchIsCleared() {
        Main main = launch();
        tapCountry(main, 0, 1);
        // In the Asia results, the right arrow moves from the first match to Japan; clearing the
        // search keeps that pick instead of returning to Kenya.
        main.searchView.setQuery("Asia", true);
        main.imageButtonRight1.performClick();
        assertEquals("Japan", text(main.tvCountry));

        main.searchView.setQuery("", false);
        assertEquals("Japan", text(main.tvCountry));

        main.searchView.setQuery("Asia", true);
        // Group 0 child 2 of the Asia results is Turkey; a country tapped among the results also
        // survives the clear.
        tapCountry(main, 0, 2);
        main.searchView.setQuery("", false);
        assertEquals("Turkey", text(main.tvCountry));
    }

    @Test
    public void steppingBackInASearchWithNoMatchesThenClearingItShowsTheCountryFromBefore() {
        Main main = launch();
        // Atlantis matches nothing, so the left arrow has no country to move to and leaves
        // listPosition at 0.
        main.searchView.setQuery("Atlantis", true);
        main.imageButtonLeft1.performClick();
        assertEquals(0, main.listPosition);

        // Clearing then brings back Côte d'Ivoire, the country on screen before the search.
        main.searchView.setQuery("", false);
        assertEquals("Côte d'Ivoire", text(main.tvCountry));
    }

    @Test
    public void groupMenuRegroupsShowsTheFirstCountryAndKeepsTheChoice() {
        Main main = launch();
        // Dialog item 1 is Time-Zone grouping. The first group becomes UTC -05:00, its first
        // country Brazil is shown, and the choice is saved under groupBy.
        shadowOf(main).clickMenuItem(R.id.groupList);
        shadowOf(latestDialog()).clickOnItem(1);

        assertEquals("Grouped by Time-Zone", snackbar(main));
        assertEquals("UTC -05:00", groupLabel(main, 0));
        assertEquals("Brazil", text(main.tvCountry));
        assertEquals("Time-Zone", settings().getString("groupBy", ""));

        shadowOf(main).clickMenuItem(R.id.groupList);
        // Item 3 is Governance, whose empty groupId is labelled with the selfGoverned string.
        shadowOf(latestDialog()).clickOnItem(3);
        assertEquals(main.getString(R.string.selfGoverned), groupLabel(main, 0));
        assertEquals("Denmark", groupLabel(main, 1));

        // A relaunch reads the saved groupBy back, so Denmark is again group 1.
        launch();
        assertEquals("Denmark", Main.countryGroup.get(1).get("groupId"));
    }

    /**
     * Builds a fresh group header through the adapter and reads its label, so the header need not
     * be on screen.
     */
    private static String groupLabel(Main main, int group) {
        View header = main.countryAdapter.getGroupView(group, false, null, main.countryExpListView);
        return text((TextView) header.findViewById(R.id.groupTV));
    }

    @Test
    public void sortMenuReordersShowsTheFirstCountryAndKeepsTheChoice() {
        Main main = launch();
        shadowOf(main).clickMenuItem(R.id.sortList);
        // Item 2 is Area, which sorts largest first: within the first group, Africa, Kenya now
        // comes before Côte d'Ivoire.
        shadowOf(latestDialog()).clickOnItem(2);

        assertEquals("Sorted by Area", snackbar(main));
        assertEquals("Kenya", text(main.tvCountry));
        assertEquals("Area", settings().getString("sortBy", ""));
    }

    @Test
    public void detail3ShowsTheContinentMapOrTheWikipediaArticle() {
        Main main = launch();
        tapCountry(main, 0, 1);
        assertEquals("file:///android_asset/Africa.html", shadowOf(main.webView).getLastLoadedUrl());
        // The map script is sent only once the page reports finished. It carries two point pairs
        // and a scroll target 50 px left of and above the nearer corner: 575 - 50 = 525 and 268 -
        // 50 = 218.
        shadowOf(main.webView).getWebViewClient().onPageFinished(main.webView, "file:///android_asset/Africa.html");
        assertEquals("javascript:drawCirclesLine(575, 268, 660, 346, 525, 218)", shadowOf(main.webView).getLastLoadedUrl());

        // Spinner entry 1 swaps the map for the mobile Wikipedia article and saves wiki as
        // webViewMode.
        main.typeSpinner.setSelection(1);
        idle();
        assertEquals("https://en.m.wikipedia.org/wiki/Kenya", shadowOf(main.webView).getLastLoadedUrl());
        assertEquals("wiki", settings().getString("webViewMode", ""));
    }

    @Test
    public void floatingButtonsHideAndShowTheirPanels() {
        Main main = launch();
        tapCountry(main, 0, 0);

        // The list toggle hides clList and tints its button colorAccent; a second tap shows the
        // list again and restores spinnerSel.
        main.fabListOnOff.performClick();
        assertEquals(View.GONE, main.clList.getVisibility());
        assertEquals(main.getColor(R.color.colorAccent), main.fabListOnOff.getBackgroundTintList().getDefaultColor());
        main.fabListOnOff.performClick();
        assertEquals(View.VISIBLE, main.clList.getVisibility());
        assertEquals(main.getColor(R.color.spinnerSel), main.fabListOnOff.getBackgroundTintList().getDefaultColor());

        main.fabDetail2OnOff.performClick();
        assertEquals(View.GONE, main.clDetail2.getVisibility());

        // While detail 3 is hidden, stepping to Kenya loads about:blank instead of the map;
        // showing the panel again loads Kenya's continent map.
        main.fabDetail3OnOff.performClick();
        main.imageButtonRight1.performClick();
        assertEquals("about:blank", shadowOf(main.webView).getLastLoadedUrl());
        main.fabDetail3OnOff.performClick();
        assertEquals(View.VISIBLE, main.clDetail3.getVisibility());
        assertEquals("file:///android_asset/Africa.html", shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void rotatingSwapsTheConstraintSetsAndKeepsHiddenPanelsHidden() {
        Main main = launch();
        tapCountry(main, 0, 0);
        main.fabDetail2OnOff.performClick();

        // The +land qualifier and configurationChange rotate the screen without recreating Main,
        // as assertSame checks, so the hidden panel must stay hidden in the same instance.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertSame(main, controller.get());
        assertEquals(View.GONE, main.clDetail2.getVisibility());
        assertEquals(View.VISIBLE, main.fabDetail2OnOff.getVisibility());
        // Landscape constrains clDetail3 to the right of clDetail2 and lets the flag wrap its
        // width; portrait puts it right of clList with a full-width flag.
        assertEquals(R.id.clDetail2, params(main.clDetail3).leftToRight);
        assertEquals(ConstraintLayout.LayoutParams.WRAP_CONTENT, main.ivFlag.getLayoutParams().width);

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.GONE, main.clDetail2.getVisibility());
        assertEquals(R.id.clList, params(main.clDetail3).leftToRight);
        assertEquals(ConstraintLayout.LayoutParams.MATCH_PARENT, main.ivFlag.getLayoutParams().width);
    }

    private static ConstraintLayout.LayoutParams params(View view) {
        return (ConstraintLayout.LayoutParams) view.getLayoutParams();
    }
}
