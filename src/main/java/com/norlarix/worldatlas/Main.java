/*
 * Runs the atlas's one screen. It loads countries through DBOps into shared static group and
 * country lists, shows them in an expandable list, and fills the detail panels and a web view for
 * the chosen entry. A list click, a search, the arrow handler and regrouping or resorting all end
 * in setCountryDetails. That method reads one row map by index, updates the texts and flag, then
 * calls launchWebview to draw the country on a continent page or open its article. listPosition,
 * groupNumber and itemNumberInGroup keep the flat list and the grouped view in step. The
 * "localPreferences" file holds the grouping, sort, web view mode, palette, first-run flag and a
 * counter that triggers the review request.
 */
package com.norlarix.worldatlas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Keeps views and selection state in fields so the listeners created in onCreate and the public
 * View-taking handlers share them. The toggle handlers read the tapped view's tag; the arrow
 * handler reads its tag to choose the direction.
 */
public class Main extends AppCompatActivity {

    /**
     * The two shared lists are cleared before each fetchCountries call and read right after it, so
     * that call is the step that refills them for the given grouping, sort and search text.
     */
    DBOps DB;
    /**
     * Turns the short zone codes stored in a row's tz fields into the full names printed in the
     * time-zone panel.
     */
    public static HashMap<String,String> timeZones;
    /**
     * Each countryGroup map carries a "groupId". Each countryList row carries its "groupId",
     * "groupNumber" and "itemNumberInGroup" plus the country fields. Both lists are created once
     * in onCreate and from then on only cleared and refilled, each refill followed by
     * notifyDataSetChanged.
     */
    public static ArrayList<HashMap<String, String>> countryGroup,countryList;
    countryExpListAdapter countryAdapter;

    /**
     * x1, y1, x2, y2 and wiki are copied from the shown row so the spinner and the detail-3 toggle
     * can redraw the web view without reading the row again. installSource holds the installer
     * package name, or "not found" when none is recorded.
     */
    String  x1, y1, x2, y2, wiki, groupBy, sortBy, installSource;
    /**
     * listPosition indexes countryList. groupNumber and itemNumberInGroup locate that same row in
     * the expandable list for expanding and selecting it. searchCounter counts shown countries
     * across sessions through the preference reads and the write in onPause.
     */
    int searchCounter, listPosition, groupNumber, itemNumberInGroup;
    /**
     * The country that clearing a search returns to: the one shown before it, or the last one
     * picked in its results. Null while the full list is shown.
     */
    String countryBeforeClear;

    /**
     * currentNightMode holds only the night bits of uiMode. The three colours are the palette
     * picked by setColors.
     */
    int currentNightMode, darkCol, midCol, lightCol;
    SharedPreferences defaultSettings;

    RelativeLayout rlAds;
    AdView bannerAdView;

    /**
     * clAtlas is the container whose constraints are swapped between the portrait and landscape
     * sets; the list and the three detail panels are its children.
     */
    ConstraintLayout clParent, clDetail1, clDetail2, clDetail3, clList, clDetailWithinScrollView, clAtlas;
    /**
     * Each button's tag holds "0" while its panel is shown and 1 once hidden;
     * onConfigurationChanged reads these tags to restore visibility.
     */
    FloatingActionButton fabDetail3OnOff, fabDetail2OnOff,fabListOnOff;
    SearchView searchView;
    ScrollView scrollView;
    String continent, country;
    ExpandableListView countryExpListView;
    TextView tvCountry,
            tvRulingPower,
            tvIso,
            tvContinent,
            tvCapital,
            tvCurrency,
            tvLanguage,
            tvRegion,
            tvArea,
            tvCallingCode,
            tvTld,
            tvTimezone,
            tvTimezoneLabel;
    ImageView ivFlag;
    ImageButton imageButtonLeft1,imageButtonRight1,imageButtonLeft2,imageButtonRight2;
    Spinner typeSpinner;
    WebView webView;
    /**
     * Refreshed on each launchWebview call to decide whether the article mode can load.
     */
    ConnectivityManager cm;
    NetworkInfo ni;
    /**
     * The original set is the layout as inflated. The landscape set places detail 2 and detail 3
     * side by side under detail 1, right of the list.
     */
    ConstraintSet clAtlasSetOriginal, clAtlasSetLandscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Created before anything else reads data, since the first fetchCountries call comes later
        // in this method.
        DB = new DBOps(this);

        defaultSettings = getSharedPreferences("localPreferences", MODE_PRIVATE);

        // A missing or empty value leaves the default night mode untouched; any stored value other
        // than "light" or "dark" follows the system.
        String theme = defaultSettings.getString("theme", "");
        if (theme != null && !theme.equals("")) {
            switch (theme) {
                case "light":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    break;
                case "dark":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    break;
                default:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            }
        }

        // Masking keeps only the night bits, so setColors can compare the result directly with
        // UI_MODE_NIGHT_YES.
        currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // The field is still 0 here, so a missing key gives 0.
        searchCounter = defaultSettings.getInt("searchCounter", searchCounter);

        clParent = findViewById(R.id.clParent);
        clAtlas = findViewById(R.id.clAtlas);
        clList = findViewById(R.id.clList);
        clDetail1 = findViewById(R.id.clDetail1);
        clDetail2 = findViewById(R.id.clDetail2);
        clDetailWithinScrollView = findViewById(R.id.clDetailWithinScrollView);
        clDetail3 = findViewById(R.id.clDetail3);
        scrollView = findViewById(R.id.scrollView);

        rlAds = findViewById(R.id.rlAds);

        searchView = findViewById(R.id.searchView);
        countryExpListView  = findViewById(R.id.countryExpListView);

        tvCountry = findViewById(R.id.tvCountry);
        tvRulingPower = findViewById(R.id.tvRulingPower);
        ivFlag = findViewById(R.id.ivFlag);
        tvIso = findViewById(R.id.tvIso);
        tvContinent = findViewById(R.id.tvContinent);
        tvCapital = findViewById(R.id.tvCapital);
        tvCurrency = findViewById(R.id.tvCurrency);
        tvLanguage = findViewById(R.id.tvLanguage);
        tvRegion = findViewById(R.id.tvRegion);
        tvArea = findViewById(R.id.tvArea);
        tvCallingCode = findViewById(R.id.tvCallingCode);
        tvTld = findViewById(R.id.tvTld);
        tvTimezone = findViewById(R.id.tvTimezone);
        tvTimezoneLabel = findViewById(R.id.tvTimezoneLabel);

        webView = findViewById(R.id.webView);

        fabListOnOff = findViewById(R.id.fabListOnOff);
        fabDetail2OnOff = findViewById(R.id.fabDetail2OnOff);
        fabDetail3OnOff = findViewById(R.id.fabDetail3OnOff);

        imageButtonLeft1 = findViewById(R.id.imageButtonLeft1);
        imageButtonRight1 = findViewById(R.id.imageButtonRight1);
        imageButtonLeft2 = findViewById(R.id.imageButtonLeft2);
        imageButtonRight2 = findViewById(R.id.imageButtonRight2);

        typeSpinner = findViewById(R.id.typeSpinner);

        // Must come after the findViewById calls above, since setColors paints those containers
        // and buttons.
        setColors();

        // Both sets are cloned before any landscape change, so clAtlasSetOriginal keeps the
        // inflated arrangement that onConfigurationChanged restores for portrait.
        clAtlasSetOriginal = new ConstraintSet();
        clAtlasSetLandscape = new ConstraintSet();
        clAtlasSetOriginal.clone(clAtlas);
        clAtlasSetLandscape.clone(clAtlas);
        // Each side is cleared before being reconnected so the old anchor is dropped; the margins
        // are 5 pixels.
        clAtlasSetLandscape.clear(R.id.clDetail2, ConstraintSet.LEFT);
        clAtlasSetLandscape.connect(R.id.clDetail2, ConstraintSet.LEFT, R.id.clList, ConstraintSet.RIGHT,5);
        clAtlasSetLandscape.clear(R.id.clDetail2, ConstraintSet.RIGHT);
        clAtlasSetLandscape.connect(R.id.clDetail2, ConstraintSet.RIGHT, R.id.clDetail3, ConstraintSet.LEFT,0);
        clAtlasSetLandscape.clear(R.id.clDetail2, ConstraintSet.TOP);
        clAtlasSetLandscape.connect(R.id.clDetail2, ConstraintSet.TOP, R.id.clDetail1, ConstraintSet.BOTTOM,5);
        clAtlasSetLandscape.clear(R.id.clDetail2, ConstraintSet.BOTTOM);
        clAtlasSetLandscape.connect(R.id.clDetail2, ConstraintSet.BOTTOM, R.id.clAtlas, ConstraintSet.BOTTOM,5);
        clAtlasSetLandscape.clear(R.id.clDetail3, ConstraintSet.LEFT);
        clAtlasSetLandscape.connect(R.id.clDetail3, ConstraintSet.LEFT, R.id.clDetail2, ConstraintSet.RIGHT,5);
        clAtlasSetLandscape.clear(R.id.clDetail3, ConstraintSet.RIGHT);
        clAtlasSetLandscape.connect(R.id.clDetail3, ConstraintSet.RIGHT, R.id.clAtlas, ConstraintSet.RIGHT,5);
        clAtlasSetLandscape.clear(R.id.clDetail3, ConstraintSet.TOP);
        clAtlasSetLandscape.connect(R.id.clDetail3, ConstraintSet.TOP, R.id.clDetail1, ConstraintSet.BOTTOM,5);
        clAtlasSetLandscape.clear(R.id.clDetail3, ConstraintSet.BOTTOM);
        clAtlasSetLandscape.connect(R.id.clDetail3, ConstraintSet.BOTTOM, R.id.clAtlas, ConstraintSet.BOTTOM,5);

        // In landscape the flag height is a quarter of the screen height in pixels, using a
        // rounded density and integer division. Example: 400 dp at density 2.75, rounded to 3,
        // gives 400 * 3 / 4 = 300. In portrait the layout's own flag parameters stay.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivFlag.getLayoutParams();
        int heightDp = getResources().getConfiguration().screenHeightDp;
        int screenDensity = Math.round(Resources.getSystem().getDisplayMetrics().density);
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = heightDp * screenDensity / 4;
            ivFlag.setPadding(0,20,0,20);
            ivFlag.setLayoutParams(layoutParams);
            clAtlasSetLandscape.applyTo(clAtlas);
        }

        groupBy = defaultSettings.getString("groupBy", "");
        sortBy = defaultSettings.getString("sortBy", "");

        // Maps the stored mode to a spinner index: 1 for "wiki", and 0 for "smap" or a missing or
        // unknown value.
        String webViewMode = defaultSettings.getString("webViewMode", "");
        switch (webViewMode) {
            case "smap":
                typeSpinner.setSelection(0);
                break;
            case "wiki":
                typeSpinner.setSelection(1);
                break;
            default:
                typeSpinner.setSelection(0);
        }

        // The three shared containers are made fresh before the first fetch. The empty search text
        // loads the full list.
        countryGroup = new ArrayList<>();
        countryList = new ArrayList<>();
        timeZones = new HashMap<>();

        DB.fetchCountries(groupBy,sortBy,"");

        // The adapter gets the same list objects that every later reload clears and refills.
        countryAdapter = new countryExpListAdapter(this, countryGroup,countryList);
        countryExpListView.setAdapter(countryAdapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String str) {

                // Empty submissions do nothing; a non-empty query replaces the list with its
                // matches.
                if (str.length() > 0){

                    countryList.clear();
                    countryGroup.clear();
                    // Set only while null, so a chain of searches keeps the value from before the
                    // first one.
                    if (countryBeforeClear == null) countryBeforeClear = country;
                    DB.fetchCountries(groupBy, sortBy, str);

                    countryAdapter.notifyDataSetChanged();

                    // Shows the first match, so that the arrows step on from it.
                    listPosition = 0;
                    // With no matches the list is empty, and setCountryDetails only blanks the
                    // panels and returns.
                    setCountryDetails(listPosition);

                    if (countryGroup != null && countryGroup.size() > 0) countryExpListView.expandGroup(0,true);
                }
                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String str) {
                // Only an emptied query reloads the full list, then reselects and scrolls to the
                // country to return to, found by name. Typing does not filter live.
                if (str.length() == 0) {
                    countryList.clear();
                    countryGroup.clear();
                    DB.fetchCountries(groupBy, sortBy,  str);

                    countryAdapter.notifyDataSetChanged();

                    // If nothing was recorded or the name is absent, listPosition keeps its old
                    // value and indexes the reloaded full list. Example: return target "X" found
                    // at row 57 makes listPosition 57.
                    for (int i = 0; countryBeforeClear != null && i < countryList.size(); i++)
                        if (countryBeforeClear.equals(countryList.get(i).get("country"))) { listPosition = i; break; }
                    // Cleared so that later list clicks and arrow steps no longer update a return
                    // target.
                    countryBeforeClear = null;

                    // Also sets groupNumber and itemNumberInGroup from the row, which the expand
                    // and select steps below use.
                    setCountryDetails(listPosition);

                    if (countryGroup != null && countryGroup.size() > 0 && !countryExpListView.isGroupExpanded(groupNumber))
                        countryExpListView.expandGroup(groupNumber,true);

                    countryExpListView.setSelectedChild(groupNumber, itemNumberInGroup, true);
                }
                return false;
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                searchView.setIconified(false);
            }
        });

        // Turns a (group, child) position into a flat countryList index. It scans rows in order
        // and counts those whose groupId matches the clicked group; the childPosition-th match is
        // the row. Example: childPosition 2 selects the third row with that group's id. This
        // assumes countryList keeps each group's rows in the order the adapter shows them. If no
        // row matches, listPosition stays 0 and the details are not redrawn.
        countryExpListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,int childPosition, long id) {
                int i, j = 0;

                listPosition = 0;

                HashMap<String, String> countryMap;
                String groupCode = countryGroup.get(groupPosition).get("groupId");

                int countryArrayListSize = countryList.size();

                for (i = 0; i < countryArrayListSize; i++) {
                    countryMap = countryList.get(i);

                    if (countryMap.get("groupId").equals(groupCode)) {

                        if (j == childPosition) {

                            listPosition = i;
                            setCountryDetails(listPosition);
                            // While a search is active, a picked result becomes the country that
                            // clearing returns to.
                            if (countryBeforeClear != null) countryBeforeClear = country;

                            break;
                        } else j++;
                    }
                }
                return false;
            }
        });

        // Position 1 means the article view and anything else the map view. The choice is saved,
        // then the web view reloads from the fields of the shown country.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String type;
                if (position == 1) type = "wiki";
                else type = "smap";

                defaultSettings.edit().putString("webViewMode", type).apply();

                launchWebview(x1, y1, x2, y2, continent, country, wiki, type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A right swipe on the top detail panel acts as the left arrow and a left swipe as the
        // right arrow; vertical swipes do nothing.
        clDetail1.setOnTouchListener(new OnSwipeTouchListener(Main.this) {
            @Override
            public void onSwipeRight() {
                imageButtonLeft1.performClick();
            }

            @Override
            public void onSwipeLeft() {
                imageButtonRight1.performClick();
            }

            @Override
            public void onSwipeTop() {

            }

            @Override
            public void onSwipeBottom() {

            }
        });

        // The scroll view gets the same horizontal swipe mapping as the top panel.
        scrollView.setOnTouchListener(new OnSwipeTouchListener(Main.this) {
            @Override
            public void onSwipeRight() {
                imageButtonLeft1.performClick();
            }

            @Override
            public void onSwipeLeft() {
                imageButtonRight1.performClick();
            }

            @Override
            public void onSwipeTop() {

            }

            @Override
            public void onSwipeBottom() {

            }
        });

        String packageName = getApplicationInfo().packageName;
        // The installer lookup gives null when no installer is recorded. The "not found"
        // substitute keeps the later contains checks off null.
        installSource  = getPackageManager().getInstallerPackageName(packageName);
        if(installSource == null) installSource = "not found";

        // The dialog shows on each launch until Done is pressed. Only that button stores the flag.
        // The terms button, or dismissing the dialog another way, leaves it set.
        boolean isFirstRun = defaultSettings.getBoolean("isFirstRun", true);
        if (isFirstRun) {
            AlertDialog.Builder aboutDialog = new AlertDialog.Builder(this);
            aboutDialog.setTitle(getResources().getString(R.string.aboutApp));
            aboutDialog.setMessage(R.string.appInfo);
            aboutDialog.setIcon(R.mipmap.ic_launcher);
            aboutDialog.setNegativeButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    //save shared preferences
                    defaultSettings.edit().putBoolean("isFirstRun", false).apply();

                    dialog.cancel();
                }
            });

            aboutDialog.setPositiveButton(getResources().getString(R.string.terms), new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    termsOfUsage();
                }
            });
            aboutDialog.show();
        }

        //FINALLY BANNER ADS
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The banner is built in code, sized to the screen width, and added to rlAds once its
        // request is sent.
        bannerAdView = new AdView(this);

        AdSize adSize = getAdSize();
        bannerAdView.setAdSize(adSize);
        bannerAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
        bannerAdView.setVisibility(View.VISIBLE);

        rlAds.addView(bannerAdView);
    }

    /**
     * Converts the display width to dp, truncated: 1080 pixels at density 2.625 gives 411.4, so
     * 411. The anchored adaptive size for the current orientation is then requested for that
     * width.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int)(adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public void setColors() {

        // Night mode always uses the grey palette. Otherwise the palette follows the quarter of
        // the hour: minute 37 falls in 30 to 44 and picks pink. The four ranges cover 0 to 59, so
        // exactly one branch runs.
        if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {

            // NIGHT MODE DETECTED

            darkCol = getResources().getColor(R.color.darkG);
            midCol = getResources().getColor(R.color.midG);
            lightCol = getResources().getColor(R.color.lightG);
        } else {

            // NIGHT MODE NOT DETECTED

            Calendar calendar = Calendar.getInstance();
            int minute = calendar.get(Calendar.MINUTE);

            if (minute >= 0 && minute <= 14) {
                darkCol = getResources().getColor(R.color.darkBlue);
                midCol = getResources().getColor(R.color.midBlue);
                lightCol = getResources().getColor(R.color.lightBlue);
            }
            if (minute >= 15 && minute <= 29) {
                darkCol = getResources().getColor(R.color.darkYellow);
                midCol = getResources().getColor(R.color.midYellow);
                lightCol = getResources().getColor(R.color.lightYellow);
            }
            if (minute >= 30 && minute <= 44) {
                darkCol = getResources().getColor(R.color.darkPink);
                midCol = getResources().getColor(R.color.midPink);
                lightCol = getResources().getColor(R.color.lightPink);
            }

            if (minute >= 45 && minute <= 59) {
                darkCol = getResources().getColor(R.color.darkGreen);
                midCol = getResources().getColor(R.color.midGreen);
                lightCol = getResources().getColor(R.color.lightGreen);
            }
        }

        // The list area, the ad strip and the background use the dark shade; the detail panels use
        // the mid shade.
        clParent.setBackgroundColor(darkCol);

        clList.setBackgroundColor(darkCol);
        clDetail1.setBackgroundColor(midCol);
        clDetail2.setBackgroundColor(midCol);
        clDetail3.setBackgroundColor(midCol);

        rlAds.setBackgroundColor(darkCol);

        // The fab tints use one fixed colour whatever palette was chosen; the toggle handlers
        // switch it to the accent colour while a panel is hidden.
        fabListOnOff.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.spinnerSel)));
        fabDetail2OnOff.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.spinnerSel)));
        fabDetail3OnOff.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.spinnerSel)));

        // put in shared preferences
        defaultSettings.edit().putInt("lightCol", lightCol).apply();
        defaultSettings.edit().putInt("midCol", midCol).apply();
        defaultSettings.edit().putInt("darkCol", darkCol).apply();
    }

    /**
     * Blanks and hides the detail views and loads a blank page. setCountryDetails calls this first
     * so fields missing from the next row stay hidden.
     */
    public void clearCountryDetails() {
        tvCountry.setText("");
        tvRulingPower.setText("");
        ivFlag.setImageResource(0);
        tvIso.setText("");
        tvIso.setVisibility(View.GONE);
        tvContinent.setText("");
        tvContinent.setVisibility(View.GONE);
        tvCapital.setText("");
        tvCapital.setVisibility(View.GONE);
        tvCurrency.setText("");
        tvCurrency.setVisibility(View.GONE);
        tvLanguage.setText("");
        tvLanguage.setVisibility(View.GONE);
        tvRegion.setText("");
        tvRegion.setVisibility(View.GONE);
        tvArea.setText("");
        tvArea.setVisibility(View.GONE);
        tvCallingCode.setText("");
        tvTld.setVisibility(View.GONE);
        tvTimezone.setText("");
        tvTimezone.setVisibility(View.GONE);
        tvTimezoneLabel.setText("");
        tvTimezoneLabel.setVisibility(View.GONE);
        typeSpinner.setVisibility(View.GONE);
        webView.loadUrl("about:blank");
    }


    /**
     * position must be a valid index into countryList; only an empty list is checked. Every string
     * read below must be present, because equals, toLowerCase and parseInt are called on them.
     */
    public void setCountryDetails(int position) {

        clearCountryDetails();

        if (countryList == null || countryList.size() == 0) return;

        HashMap<String, String> countryMap = countryList.get(position);

        String  countrykey, capital, iso, currencycode, currency, languages, nationality, area, callingcode, tz1, tz2, tz3, tz4, tz5, tz6, tz7, tz8, tz9, tz10, tz11,
                tz1timediff, tz2timediff, tz3timediff, tz4timediff, tz5timediff, tz6timediff, tz7timediff, tz8timediff, tz9timediff, tz10timediff, tz11timediff,
                tz1s, tz2s, tz3s, tz4s, tz5s, tz6s, tz7s, tz8s, tz9s, tz10s, tz11s, tz1stimediff, tz2stimediff, tz3stimediff, tz4stimediff, tz5stimediff, tz6stimediff,
                tz7stimediff, tz8stimediff, tz9stimediff, tz10stimediff, tz11stimediff,tld, rulingpower, region, continent2;

        // continent and country are fields: launchWebview uses them for the map page, and the
        // search code uses country as the return target.
        continent = countryMap.get("continent");
        continent2 = countryMap.get("continent2");
        country = countryMap.get("country");
        countrykey = countryMap.get("countrykey");
        iso = countryMap.get("iso");
        capital = countryMap.get("capital");
        currencycode = countryMap.get("currencycode");
        currency = countryMap.get("currency");
        languages = countryMap.get("languages");
        nationality = countryMap.get("nationality");
        area = countryMap.get("area");
        callingcode = countryMap.get("callingcode");
        tld = countryMap.get("tld");
        rulingpower = countryMap.get("rulingpower");
        region = countryMap.get("region");

        wiki = countryMap.get("wiki");

        // A row may name up to eleven zones, each with a main and an "s" variant and their time
        // differences; empty codes are skipped below.
        tz1 = countryMap.get("tz1");
        tz1timediff = countryMap.get("tz1timediff");
        tz1s = countryMap.get("tz1s");
        tz1stimediff = countryMap.get("tz1stimediff");

        tz2 = countryMap.get("tz2");
        tz2timediff = countryMap.get("tz2timediff");
        tz2s = countryMap.get("tz2s");
        tz2stimediff = countryMap.get("tz2stimediff");

        tz3 = countryMap.get("tz3");
        tz3timediff = countryMap.get("tz3timediff");
        tz3s = countryMap.get("tz3s");
        tz3stimediff = countryMap.get("tz3stimediff");

        tz4 = countryMap.get("tz4");
        tz4timediff = countryMap.get("tz4timediff");
        tz4s = countryMap.get("tz4s");
        tz4stimediff = countryMap.get("tz4stimediff");

        tz5 = countryMap.get("tz5");
        tz5timediff = countryMap.get("tz5timediff");
        tz5s = countryMap.get("tz5s");
        tz5stimediff = countryMap.get("tz5stimediff");

        tz6 = countryMap.get("tz6");
        tz6timediff = countryMap.get("tz6timediff");
        tz6s = countryMap.get("tz6s");
        tz6stimediff = countryMap.get("tz6stimediff");

        tz7 = countryMap.get("tz7");
        tz7timediff = countryMap.get("tz7timediff");
        tz7s = countryMap.get("tz7s");
        tz7stimediff = countryMap.get("tz7stimediff");

        tz8 = countryMap.get("tz8");
        tz8timediff = countryMap.get("tz8timediff");
        tz8s = countryMap.get("tz8s");
        tz8stimediff = countryMap.get("tz8stimediff");

        tz9 = countryMap.get("tz9");
        tz9timediff = countryMap.get("tz9timediff");
        tz9s = countryMap.get("tz9s");
        tz9stimediff = countryMap.get("tz9stimediff");

        tz10 = countryMap.get("tz10");
        tz10timediff = countryMap.get("tz10timediff");
        tz10s = countryMap.get("tz10s");
        tz10stimediff = countryMap.get("tz10stimediff");

        tz11 = countryMap.get("tz11");
        tz11timediff = countryMap.get("tz11timediff");
        tz11s = countryMap.get("tz11s");
        tz11stimediff = countryMap.get("tz11stimediff");

        // Kept as strings here and parsed into ints only in the map mode of launchWebview.
        x1 = countryMap.get("x1");
        y1 = countryMap.get("y1");
        x2 = countryMap.get("x2");
        y2 = countryMap.get("y2");

        // Both values must be numeric strings, or parseInt throws.
        groupNumber = Integer.parseInt(countryMap.get("groupNumber"));
        itemNumberInGroup = Integer.parseInt(countryMap.get("itemNumberInGroup"));

        //Set country name and ruling power
        tvCountry.setText(country);
        tvRulingPower.setText(rulingpower);

        //Set flag
        String flagImageName = "drawable/" + countrykey.toLowerCase();
        if(countrykey.equals("DO")) flagImageName = "drawable/" + countrykey.toLowerCase() + "1";
        int flagImgResId = getResources().getIdentifier(flagImageName, null, getPackageName());
        // getIdentifier returns 0 when no such drawable exists, leaving the flag image cleared.
        if(flagImgResId != 0) {
            Drawable drawable = getResources().getDrawable(flagImgResId);
            ivFlag.setImageDrawable(drawable);
        }

        //Set ISO
        if(!iso.equals("")) {
            tvIso.setText(String.format(getResources().getString(R.string.isoLabel), iso));
            tvIso.setVisibility(View.VISIBLE);
        }

        //Set Continent
        if(!continent.equals("")) {
            tvContinent.setText(String.format(getResources().getString(R.string.continentLabel), continent));
            tvContinent.setVisibility(View.VISIBLE);
            // A second continent replaces the one-continent text with the two-continent label.
            if(!continent2.equals("")) tvContinent.setText(String.format(getResources().getString(R.string.continent2Label), continent, continent2));
        }

        //Set Capital
        if(!capital.equals("")) {
            tvCapital.setText(String.format(getResources().getString(R.string.capitalLabel), capital));
            tvCapital.setVisibility(View.VISIBLE);
        }

        //Set Currency
        if(!currency.equals("")) {
            tvCurrency.setText(String.format(getResources().getString(R.string.currencyLabel), currency, currencycode));
            tvCurrency.setVisibility(View.VISIBLE);
        }

        //Set Language
        if(!languages.equals("")) {
            tvLanguage.setText(String.format(getResources().getString(R.string.offLanguageLabel), languages));
            tvLanguage.setVisibility(View.VISIBLE);
        }

        //Set Region
        if(!region.equals("")) {
            tvRegion.setVisibility(View.VISIBLE);
            tvRegion.setText(String.format(getResources().getString(R.string.regionLabel), region));
        }

        //Set Area
        if(!area.equals("")) {
            // The area is parsed as a float and grouped by the default locale, so "1234567"
            // becomes "1,234,567" in an English locale. A non-numeric value throws.
            Float areaValue = Float.parseFloat(area);
            String areaFormatted = NumberFormat.getInstance().format(areaValue);

            tvArea.setText(String.format(getResources().getString(R.string.areaLabel), areaFormatted));
            tvArea.setVisibility(View.VISIBLE);
        }

        //Set Calling Code
        if(!callingcode.equals("")) {
            tvCallingCode.setText(String.format(getResources().getString(R.string.callingCodeLabel), callingcode));
            tvCallingCode.setVisibility(View.VISIBLE);
        }
        else tvCallingCode.setVisibility(View.GONE);

        //Set TLD
        tvTld.setText(String.format(getResources().getString(R.string.tldLabel), tld));
        if(!tld.equals("")) tvTld.setVisibility(View.VISIBLE);

        //Set Time-Zones
        ArrayList<String> tzList = new ArrayList<>();
        String tzTotal = "";

        // Order is tz1, tz1s, tz2, tz2s and so on. Each present code becomes one tzText line with
        // the full name from timeZones and its time difference.
        if(!tz1.equals("")) {
            String tz1full = timeZones.get(tz1);
            tzList.add(String.format(getResources().getString(R.string.tzText), tz1full, tz1timediff));
        }
        if(!tz1s.equals("")) {
            String tz1sfull = timeZones.get(tz1s);
            tzList.add(String.format(getResources().getString(R.string.tzText), tz1sfull, tz1stimediff));
        }

        if(!tz2.equals("")) {
            String tz2full = timeZones.get(tz2);
            tzList.add(String.format(getResources().getString(R.string.tzText), tz2full, tz2timediff));
        }
        if(!tz2s.equals("")) {
            String tz2sfull = timeZones.get(tz2s);
            tzList.add(String.format(getResources().getString(R.string.tzText), tz2sfull, tz2stimediff));
        }

        if(!tz3.equals("")) {
            String tz3full = timeZones.get(tz3);
            tzList.add(String.format(getResources().getString(R.string.tzText), tz3full, tz3timediff));
        }
        if(!tz3s.equals("")) {
            String tz3sfull = timeZones.get(tz3s);
            tzList.add(String.format(getResources().getString(R.string.tzText), tz3sfull, tz3stimediff));
        }

        if(!tz4.equals("")) {
            String tz4full = timeZones.get(tz4);
            tzList.add(String.format(getResources().getString(R.string.tzText), tz4full, tz4timediff));
        }
        if(!tz4s.equals("")) {
            String tz4sfull = timeZones.get(tz4s);
            tzList.add(String.format(getResources().getString(R.string.tzText), tz4sfull, tz4stimediff));
        }

        if(!tz5.equals("")) {
            String tz5full = timeZones.get(tz5);
            tzList.add(String.format(getResources().getString(R.string.tzText), tz5full, tz5timediff));
        }
        if(!tz5s.equals("")) {
            String tz5sfull = timeZones.get(tz5s);
            tzList.add(String.format(getResources().getString(R.string.tzText), tz5sfull, tz5stimediff));
        }

        if(!tz6.equals("")) {
            String tz6full = timeZones.get(tz6);
            tzList.add(String.format(getResources().getString(R.string.tzText), tz6full, tz6timediff));
        }
        if(!tz6s.equals("")) {
            String tz6sfull = timeZones.get(tz6s);
            tzList.add(String.format(getResources().getString(R.string.tzText), tz6sfull, tz6stimediff));
        }

        if(!tz7.equals("")) {
            String tz7full = timeZones.get(tz7);
            tzList.add(String.format(getResources().getString(R.string.tzText), tz7full, tz7timediff));
        }
        if(!tz7s.equals("")) {
            String tz7sfull = timeZones.get(tz7s);
            tzList.add(String.format(getResources().getString(R.string.tzText), tz7sfull, tz7stimediff));
        }

        if(!tz8.equals("")) {
            String tz8full = timeZones.get(tz8);
            tzList.add(String.format(getResources().getString(R.string.tzText), tz8full, tz8timediff));
        }
        if(!tz8s.equals("")) {
            String tz8sfull = timeZones.get(tz8s);
            tzList.add(String.format(getResources().getString(R.string.tzText), tz8sfull, tz8stimediff));
        }

        if(!tz9.equals("")) {
            String tz9full = timeZones.get(tz9);
            tzList.add(String.format(getResources().getString(R.string.tzText), tz9full, tz9timediff));
        }
        if(!tz9s.equals("")) {
            String tz9sfull = timeZones.get(tz9s);
            tzList.add(String.format(getResources().getString(R.string.tzText), tz9sfull, tz9stimediff));
        }

        if(!tz10.equals("")) {
            String tz10full = timeZones.get(tz10);
            tzList.add(String.format(getResources().getString(R.string.tzText), tz10full, tz10timediff));
        }
        if(!tz10s.equals("")) {
            String tz10sfull = timeZones.get(tz10s);
            tzList.add(String.format(getResources().getString(R.string.tzText), tz10sfull, tz10stimediff));
        }

        if(!tz11.equals("")) {
            String tz11full = timeZones.get(tz11);
            tzList.add(String.format(getResources().getString(R.string.tzText), tz11full, tz11timediff));
        }
        if(!tz11s.equals("")) {
            String tz11sfull = timeZones.get(tz11s);
            tzList.add(String.format(getResources().getString(R.string.tzText), tz11sfull, tz11stimediff));
        }

        int tzListSize = tzList.size();
        for (int g = 0; g < tzListSize; g++) {

            String tz = tzList.get(g);
            // Each line ends with a newline, so two zones "A" and "B" give "A\nB\n".
            tzTotal += tz + "\n";
        }

        if(!tzTotal.equals("")) {
            tvTimezone.setText(tzTotal);
            tvTimezone.setVisibility(View.VISIBLE);

            tvTimezoneLabel.setText(getResources().getString(R.string.tzLabel));
            tvTimezoneLabel.setVisibility(View.VISIBLE);
        }

        // Read from preferences so the spinner choice carries across countries.
        String webViewMode = defaultSettings.getString("webViewMode", "");

        //Launch Webview
        launchWebview(x1,y1,x2,y2,continent,country,wiki,webViewMode);

        // The navigation and panel controls appear only once a country is shown, since the early
        // return above leaves them untouched.
        fabDetail2OnOff.show();
        fabDetail3OnOff.show();

        imageButtonLeft1.setVisibility(View.VISIBLE);
        imageButtonRight1.setVisibility(View.VISIBLE);

        imageButtonLeft2.setVisibility(View.VISIBLE);
        imageButtonRight2.setVisibility(View.VISIBLE);

        typeSpinner.setVisibility(View.VISIBLE);

        // Counts each shown country. From 50 on, every further country asks for a review until a
        // successful request resets the counter to 0.
        searchCounter = searchCounter+1;
        if (searchCounter >= 50) inAppReview();
    }

    public void launchWebview(String x1, String y1, String x2, String y2, String continent, String country, String wiki, String mode) {

        // Nothing loads while detail 3 is hidden; detail3OnOff calls this again when it is shown.
        if(clDetail3.getVisibility() != View.VISIBLE) return;
        cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        ni = cm.getActiveNetworkInfo();

        String urlString = "";

        // The article mode needs both an article name and an active network. With no network it
        // shows a notice and calls itself again in map mode.
        if (mode.equals("wiki")){
            if (wiki != null && ni != null) {
                String query = "https://en.m.wikipedia.org/wiki/%s";
                urlString = String.format(query, wiki);
                webView.loadUrl(urlString);
            }
            if (ni == null){
                Snackbar.make(clDetail3, getResources().getString(R.string.internetNA), Snackbar.LENGTH_SHORT).setAction(null,null).show();
                launchWebview(x1,y1,x2,y2,continent,country,wiki,"smap");
            }
        }
        else {
            // Map mode needs a country; its four coordinate strings must be numeric.
            if (country != null) {

                int xx1 = Integer.parseInt(x1);
                int yy1 = Integer.parseInt(y1);
                int xx2 = Integer.parseInt(x2);
                int yy2 = Integer.parseInt(y2);
                int xf = 0;
                int yf = 0;

                // The four branches cover every ordering of the two points, so exactly one runs.
                // xf and yf are the smaller x and smaller y minus 50, falling back to the
                // coordinate itself when the result is 0 or less. Example: (120, 80) and (300, 30)
                // give xf 70 and yf 30, since 30 - 50 is negative.
                if (xx1 <= xx2 && yy1 <= yy2) {
                    xf = xx1 - 50;
                    if (xf <= 0) xf = xx1;
                    yf = yy1 - 50;
                    if (yf <= 0) yf = yy1;
                }

                if (xx1 > xx2 && yy1 > yy2) {
                    xf = xx2 - 50;
                    if (xf <= 0) xf = xx2;
                    yf = yy2 - 50;
                    if (yf <= 0) yf = yy2;
                }

                if (xx1 <= xx2 && yy1 > yy2) {
                    xf = xx1 - 50;
                    if (xf <= 0) xf = xx1;
                    yf = yy2 - 50;
                    if (yf <= 0) yf = yy2;
                }

                if (xx1 > xx2 && yy1 <= yy2) {
                    xf = xx2 - 50;
                    if (xf <= 0) xf = xx2;
                    yf = yy1 - 50;
                    if (yf <= 0) yf = yy1;
                }

                webView.setWebViewClient(new WebViewClient());
                webView.getSettings().setJavaScriptEnabled(true);

                // Starts at 100 percent with pinch zoom on and the on-screen zoom buttons hidden.
                webView.setInitialScale(100);
                webView.getSettings().setUseWideViewPort(false);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setDisplayZoomControls(false);

                String query = "file:///android_asset/%s.html";
                urlString = String.format(query, continent);
                webView.loadUrl(urlString);

                // Passes both points and the computed offset to a drawCirclesLine function of the
                // loaded page.
                String jscall = "javascript:drawCirclesLine(" + xx1 + ", " + yy1 + ", " + xx2 + ", " + yy2 + ", " + xf + ", " + yf + ")";

                // loadUrl returns before the page loads, so this client, set right after, still
                // receives onPageFinished. The javascript call then runs in the finished page.
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {

                        webView.loadUrl(jscall);
                    }
                });
            }
        }
    }

    /**
     * Tag "1" steps back and "2" forward; any other tag redraws the same row. The index wraps at
     * both ends: forward from the last of 5 rows gives 5, which wraps to 0, and back from 0 goes
     * to the last row.
     */
    public void setNextCountryDetails(View view){

        int countryArrayListSize = countryList.size();

        int position = this.listPosition;

        String next_previous = view.getTag().toString();

        if (next_previous == null) next_previous = "1";

        switch (next_previous) {
            case "1":
                position = position - 1;
                break;
            case "2":
                position = position + 1;
                break;
        }

        if (position > -1 && position < countryArrayListSize) listPosition = position;
        // Math.max keeps the index at 0 for an empty list.
        if (position <= -1) listPosition = Math.max(countryArrayListSize - 1, 0);
        if (position >= countryArrayListSize) listPosition = 0;

        setCountryDetails(listPosition);
        // During a search the stepped-to result becomes the country that clearing returns to.
        if (countryBeforeClear != null) countryBeforeClear = country;

        // The row's group is expanded first so setSelectedChild can scroll to the row.
        if (countryGroup != null && countryGroup.size() > 0 && !countryExpListView.isGroupExpanded(groupNumber))
            countryExpListView.expandGroup(groupNumber,true);

        countryExpListView.setSelectedChild(groupNumber, itemNumberInGroup, true);
    }


    public void listOnOff(View view) {

        // The tag starts as "0" while the list is shown and is then stored as an Integer; toString
        // turns 0 and 1 back into "0" and "1" for the switch.
        String flagOnOff = view.getTag().toString();

        switch (flagOnOff) {
            case "0":
                view.setTag(1);
                clList.setVisibility(View.GONE);
                fabListOnOff.setImageResource(R.drawable.rightright);
                fabListOnOff.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                fabListOnOff.hide();
                fabListOnOff.show();
                break;

            case "1":
                view.setTag(0);
                clList.setVisibility(View.VISIBLE);
                fabListOnOff.setImageResource(R.drawable.leftleft);
                fabListOnOff.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.spinnerSel)));
                fabListOnOff.hide();
                fabListOnOff.show();
                break;
        }
    }

    /**
     * Same tag scheme as listOnOff, for the middle detail panel.
     */
    public void detail2OnOff(View view) {


        String flagOnOff = view.getTag().toString();

        switch (flagOnOff) {
            case "0":
                view.setTag(1);
                clDetail2.setVisibility(View.GONE);
                fabDetail2OnOff.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                break;

            case "1":
                view.setTag(0);
                clDetail2.setVisibility(View.VISIBLE);
                fabDetail2OnOff.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.spinnerSel)));
                break;
        }
    }

    /**
     * Same tag scheme. Showing the panel again reloads the web view, because launchWebview skips
     * its work while the panel is hidden.
     */
    public void detail3OnOff(View view) {

        String flagOnOff = view.getTag().toString();

        switch (flagOnOff) {
            case "0":
                view.setTag(1);
                clDetail3.setVisibility(View.GONE);
                fabDetail3OnOff.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                break;

            case "1":
                view.setTag(0);
                clDetail3.setVisibility(View.VISIBLE);
                fabDetail3OnOff.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.spinnerSel)));

                String webViewMode = defaultSettings.getString("webViewMode", "");

                //Launch Webview
                launchWebview(x1,y1,x2,y2,continent,country,wiki,webViewMode);
                break;
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Rebuilds the activity if no adapter was set, then reloads the counter, keeping the
        // current value when the key is missing.
        if (countryAdapter == null) this.recreate();
        searchCounter = defaultSettings.getInt("searchCounter", searchCounter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        searchCounter = defaultSettings.getInt("searchCounter", searchCounter);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Saves the counter so the reads in onCreate, onStart and onResume continue from it.
        defaultSettings.edit().putInt("searchCounter", searchCounter).apply();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs when the activity handles a configuration change itself instead of being recreated. It
     * swaps the flag sizing and constraint set for the new orientation. applyTo also sets the
     * visibility captured at clone time, so each panel's visibility is restored afterwards from
     * its button's tag.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivFlag.getLayoutParams();
        int heightDp = newConfig.screenHeightDp;
        int screenDensity = Math.round(Resources.getSystem().getDisplayMetrics().density);
        int orientation = this.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = heightDp * screenDensity / 4;
            ivFlag.setPadding(0,20,0,20);
            ivFlag.setLayoutParams(layoutParams);
            clAtlasSetLandscape.applyTo(clAtlas);
        }
        else {
            layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            ivFlag.setPadding(40,0,40,0);
            ivFlag.setLayoutParams(layoutParams);
            clAtlasSetOriginal.applyTo(clAtlas);
        }

        String fabDetail;

        fabDetail = fabListOnOff.getTag().toString();

        switch (fabDetail) {
            case "0":
                clList.setVisibility(View.VISIBLE);
                break;

            case "1":
                clList.setVisibility(View.GONE);
                break;
        }

        fabDetail = fabDetail2OnOff.getTag().toString();

        switch (fabDetail) {
            case "0":
                clDetail2.setVisibility(View.VISIBLE);
                break;

            case "1":
                clDetail2.setVisibility(View.GONE);
                break;
        }

        fabDetail = fabDetail3OnOff.getTag().toString();

        switch (fabDetail) {
            case "0":
                clDetail3.setVisibility(View.VISIBLE);
                break;

            case "1":
                clDetail3.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; other ids go to the superclass.
        switch (item.getItemId()){

            // Same dialog as on first run, but closing it here does not touch the first-run flag.
            case R.id.aboutApp:
                AlertDialog.Builder aboutDialog = new AlertDialog.Builder(this);
                aboutDialog.setTitle(getResources().getString(R.string.aboutApp));
                aboutDialog.setMessage(getResources().getString(R.string.appInfo));
                aboutDialog.setIcon(R.mipmap.ic_launcher);
                aboutDialog.setNegativeButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                aboutDialog.setPositiveButton(getResources().getString(R.string.terms), new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        termsOfUsage();
                    }
                });
                aboutDialog.show();
                return true;

            case R.id.settings:
                // Opens the Service screen with "call" set to "settings"; termsOfUsage uses the
                // same screen with "terms".
                Intent settingsIntent = new Intent(this, Service.class);
                settingsIntent.putExtra("call", "settings");
                startActivity(settingsIntent);
                return (true);

            case R.id.terms:
                termsOfUsage();
                return (true);

            case R.id.groupList:
                AlertDialog.Builder groupBuilder = new AlertDialog.Builder(this);
                groupBuilder.setTitle(getResources().getString(R.string.groupMessage));
                groupBuilder.setIcon(android.R.drawable.ic_menu_sort_by_size);
                CharSequence[] groupOptions = new CharSequence[] {getResources().getString(R.string.groupContinent),  getResources().getString(R.string.groupTimeZone),  getResources().getString(R.string.groupRegion), getResources().getString(R.string.groupGovernance), getResources().getString(R.string.groupAll)};

                groupBuilder.setItems(groupOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The dialog index maps to the group key: 0 continent, 1 time zone, 2
                        // region, 3 governance, 4 all. The field is set before groupList reloads
                        // with it.
                        switch(item){
                            case 0:
                                groupBy = "Continent";
                                break;
                            case 1:
                                groupBy = "Time-Zone";
                                break;
                            case 2:
                                groupBy = "Region";
                                break;
                            case 3:
                                groupBy = "Governance";
                                break;
                            case 4:
                                groupBy = "All";
                                break;
                        }

                        groupList(groupBy);
                    }

                });
                groupBuilder.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // you can add an action here when cancel is clicked or remove the line
                    }
                });

                groupBuilder.show();
                return true;

            case R.id.sortList:
                AlertDialog.Builder sortBuilder = new AlertDialog.Builder(this);
                sortBuilder.setTitle(getResources().getString(R.string.sortMessage));
                sortBuilder.setIcon(android.R.drawable.ic_menu_sort_alphabetically);
                CharSequence[] sortOptions = new CharSequence[] {getResources().getString(R.string.sortCountry),  getResources().getString(R.string.sortContinent),  getResources().getString(R.string.sortArea), getResources().getString(R.string.sortLocation), getResources().getString(R.string.sortRegion), getResources().getString(R.string.sortTimeZone)};

                sortBuilder.setItems(sortOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The index maps to the sort key in the order of the options shown, and
                        // the field is set before sortList reloads with it.
                        switch(item){
                            case 0:
                                sortBy = "Country";
                                break;
                            case 1:
                                sortBy = "Continent";
                                break;
                            case 2:
                                sortBy = "Area";
                                break;
                            case 3:
                                sortBy = "Location";
                                break;
                            case 4:
                                sortBy = "Region";
                                break;
                            case 5:
                                sortBy = "Time-Zone";
                                break;
                        }

                        sortList(sortBy);
                    }

                });
                sortBuilder.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // you can add an action here when cancel is clicked or remove the line
                    }
                });

                sortBuilder.show();
                return true;

            case R.id.contactDev:
                // The subject prefix depends on markers in the installer name. The checks run in
                // order, so a later match overrides an earlier one.
                String emailmsgSubject = "Android - " + getResources().getString(R.string.app_name);

                if(installSource.contains("amazon")) emailmsgSubject = "Android Amazon - " + getResources().getString(R.string.app_name);
                if(installSource.contains("nokia") || installSource.contains("opera")) emailmsgSubject = "Android Nokia - " + getResources().getString(R.string.app_name);
                if(installSource.contains("samsung")) emailmsgSubject = "Android Samsung - " + getResources().getString(R.string.app_name);

                Intent emailmsg = new Intent(Intent.ACTION_SEND);
                emailmsg.setType("plain/text");
                emailmsg.putExtra(Intent.EXTRA_EMAIL, new String[] {"developer@mail.example"});
                emailmsg.putExtra(Intent.EXTRA_SUBJECT, emailmsgSubject);
                startActivity(Intent.createChooser(emailmsg, "Send mail..."));
                return true;

            case R.id.otherApps:

                if(installSource == null) installSource = "not found";

                // Defaults to the market search for the publisher; two installer markers switch it
                // to that store's web page instead.
                String URL = "market://search?q=pub:ExamplePublisher";

                if(installSource.contains("amazon")) URL = "http://www.amazon.com/gp/mas/dl/android?p=com.norlarix.simplelist&showAll=1";
                if(installSource.contains("samsung")) URL = "http://www.samsungapps.com/appquery/sellerProductList.as?SellerID=000000000000";

                Intent searchDevApps = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                startActivity(searchDevApps);

                return true;

            case R.id.shareApp:
                String app = getApplication().getPackageName();
                String googlePlayURL = "Google Play Store: https://play.google.com/store/apps/details?id=" + app;
                String samsungGalaxyStoreURL = "Samsung Galaxy Store: http://apps.samsung.com/appquery/appDetail.as?appId=" + app;
                String amazonAppStoreURL = "Amazon Appstore: http://www.amazon.com/gp/mas/dl/android?p=" + app;

                // The three store links are reordered so the installing store's link comes first;
                // two more links are always appended.
                String appUrl = "\n\n" + googlePlayURL + "\n\n" + samsungGalaxyStoreURL + "\n\n" + amazonAppStoreURL;

                if(installSource.contains("amazon")) appUrl = "\n\n" + amazonAppStoreURL + "\n\n" + googlePlayURL + "\n\n" + samsungGalaxyStoreURL;
                if(installSource.contains("samsung")) appUrl = "\n\n" + samsungGalaxyStoreURL + "\n\n" + googlePlayURL  + "\n\n" + amazonAppStoreURL;
                appUrl += "\n\n" + "Apple App Store: https://apps.apple.com/app/id0000000000";
                appUrl += "\n\n" + "Microsoft Store: https://www.microsoft.com/store/apps/XXXXXXXXXXXX";

                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.messageText) + " " + appUrl);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                sharingIntent.setType("text/plain");
                startActivity(sharingIntent);


                return (true);

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shares the clear, fetch, notify sequence with the search code. It then shows the first row
     * and drops any search return target, so the new grouping starts fresh. The key is saved for
     * the next launch.
     */
    public void groupList(String groupBy){

        countryList.clear();
        countryGroup.clear();
        DB.fetchCountries(groupBy,sortBy,"");

        countryAdapter.notifyDataSetChanged();

        listPosition = 0;
        countryBeforeClear = null;
        setCountryDetails(listPosition);

        if (countryGroup != null && countryGroup.size() > 0) countryExpListView.expandGroup(0,true);

        Snackbar.make(clList, String.format(getResources().getString(R.string.groupedMessage), groupBy), Snackbar.LENGTH_SHORT).setAction(null,null).show();

        defaultSettings.edit().putString("groupBy", groupBy).apply();

    }

    /**
     * Mirrors groupList but saves the sort key. It keeps the current grouping and shows the first
     * row of the re-sorted list.
     */
    public void sortList(String sortBy){
        countryList.clear();
        countryGroup.clear();
        DB.fetchCountries(groupBy, sortBy,"");

        countryAdapter.notifyDataSetChanged();

        listPosition = 0;
        countryBeforeClear = null;
        setCountryDetails(listPosition);

        if (countryGroup != null && countryGroup.size() > 0) countryExpListView.expandGroup(0,true);

        Snackbar.make(clList, String.format(getResources().getString(R.string.sortedMessage), sortBy), Snackbar.LENGTH_SHORT).setAction(null,null).show();

        defaultSettings.edit().putString("sortBy", sortBy).apply();
    }

    protected void termsOfUsage() {
        Intent termsIntent = new Intent(Main.this, Service.class);
        termsIntent.putExtra("call", "terms");
        startActivity(termsIntent);
    }

    /**
     * The counter resets only when the review request succeeds. A failed request leaves it at 50
     * or more, so the next shown country asks again. The flow's completion is ignored.
     */
    public void inAppReview() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                searchCounter = 0;
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                });
            }
        });
    }
}
