/*
 * Checks Main's options menu items and what each leads to. These are the About and first-run
 * dialogs, the Service screen in its terms and settings modes, and the theme setting. They also
 * include the contact, other-apps and share intents, and the review request after enough countries
 * have been shown. Started intents are caught from Robolectric's record instead of being run;
 * Service alone is built here from a caught or hand-made intent. Store-dependent results are
 * produced by setting the app's installer package name before launching.
 */
package com.norlarix.worldatlas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Jobs 10 to 16: the options menu, the dialogs and screens it opens, and the review request. */
public class MenuJobsTest extends AtlasTest {

    /** Picks a menu item of a freshly started Main and returns the intent it starts. */
    private Intent menuIntent(int item) {
        // getNextStartedActivity takes the intent off the recorded queue, so the caller gets the
        // one this click started.
        Main main = launch();
        shadowOf(main).clickMenuItem(item);
        return shadowOf(main).getNextStartedActivity();
    }

    private ActivityController<Service> service(Intent intent) {
        // The controller is added to started so that the shared @After closes this Service as
        // well.
        ActivityController<Service> controller = Robolectric.buildActivity(Service.class, intent).setup();
        started.add(controller);
        idle();
        return controller;
    }

    private static void setInstaller(String installer) {
        // Sets the store the package manager reports as the app's installer; the store-dependent
        // menu items read it when they are picked afterwards.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.norlarix.worldatlas", installer);
    }

    @Test
    public void aboutDialogShowsTheAppInfoAndLeadsToTheTerms() {
        Main main = launch();
        shadowOf(main).clickMenuItem(R.id.aboutApp);
        AlertDialog about = latestDialog();
        assertEquals(main.getString(R.string.appInfo), shadowOf(about).getMessage().toString());
        // The negative button only closes the dialog; the positive one starts Service with call
        // set to terms.
        about.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(about.isShowing());

        shadowOf(main).clickMenuItem(R.id.aboutApp);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(Service.class.getName(), terms.getComponent().getClassName());
        assertEquals("terms", terms.getStringExtra("call"));
    }

    @Test
    public void firstRunDialogComesBackUntilDoneIsChosen() {
        Main main = launchAsIs();
        // With isFirstRun unsaved, the About dialog opens at launch. Going to the terms through
        // its positive button leaves isFirstRun true, so the dialog comes back on the next launch.
        // Only the negative button records false.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("terms", shadowOf(main).getNextStartedActivity().getStringExtra("call"));
        assertTrue(settings().getBoolean("isFirstRun", true));

        launchAsIs();
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(settings().getBoolean("isFirstRun", true));
    }

    @Test
    public void termsMenuOpensTheTermsPage() {
        // The caught terms intent is handed to a real Service, which titles itself with the terms
        // string, shows only its web view and loads eula.html from assets.
        Service terms = service(menuIntent(R.id.terms)).get();
        assertEquals(terms.getString(R.string.terms), terms.getTitle().toString());
        assertEquals(View.VISIBLE, terms.webView.getVisibility());
        assertEquals(View.GONE, terms.settingsLayout.getVisibility());
        assertEquals("file:///android_asset/eula.html", shadowOf(terms.webView).getLastLoadedUrl());
    }

    @Test
    public void serviceShowsOnlyTheSectionItsCallNames() {
        Service settings = service(new Intent().putExtra("call", "settings")).get();
        assertEquals(View.VISIBLE, settings.settingsLayout.getVisibility());
        assertEquals(View.GONE, settings.webView.getVisibility());

        // A call value that Service does not handle hides all three sections.
        Service other = service(new Intent().putExtra("call", "other")).get();
        assertEquals(View.GONE, other.settingsLayout.getVisibility());
        assertEquals(View.GONE, other.scrollView.getVisibility());
        assertEquals(View.GONE, other.webView.getVisibility());
    }

    @Test
    public void themeSettingSavesAppliesAndRecreates() {
        ActivityController<Service> controller = service(menuIntent(R.id.settings));
        Service settings = controller.get();
        assertEquals("Theme: System default", settings.themeLabel.getText().toString());

        // Theme item 1 saves dark, switches AppCompat to night mode and recreates the activity.
        // The controller's instance therefore changes and must be fetched again.
        settings.findViewById(R.id.themeButton).performClick();
        shadowOf(latestDialog()).clickOnItem(1);
        idle();
        assertEquals("dark", settings().getString("theme", ""));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertNotSame(settings, controller.get());
        settings = controller.get();
        assertEquals("Theme: Dark", settings.themeLabel.getText().toString());

        settings.findViewById(R.id.themeButton).performClick();
        // Item 2 removes the theme key altogether and follows the system setting.
        shadowOf(latestDialog()).clickOnItem(2);
        idle();
        assertFalse(settings().contains("theme"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());

        settings = controller.get();
        settings.findViewById(R.id.themeButton).performClick();
        shadowOf(latestDialog()).clickOnItem(0);
        idle();
        assertEquals("Theme: Light", controller.get().themeLabel.getText().toString());

        // Resetting night mode before a fresh launch shows that Main applies the saved light
        // choice itself, giving MODE_NIGHT_NO.
        unsetNightMode();
        launch();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void contactSendsAnEmailWhoseSubjectNamesTheStore() {
        Intent chooser = menuIntent(R.id.contactDev);
        // The email is wrapped in a chooser; its subject gains Amazon when the Amazon store is the
        // installer.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Android - World Atlas", email.getStringExtra(Intent.EXTRA_SUBJECT));

        setInstaller("com.amazon.venezia");
        Intent amazon = menuIntent(R.id.contactDev).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Android Amazon - World Atlas", amazon.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void otherAppsOpensTheInstallersStore() {
        Intent play = menuIntent(R.id.otherApps);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // By default the publisher search opens through the market scheme; with the Samsung store
        // as installer, a web address of that store is used instead.
        assertEquals("market://search?q=pub:ExamplePublisher", play.getDataString());

        setInstaller("com.sec.android.app.samsungapps");
        assertTrue(menuIntent(R.id.otherApps).getDataString().startsWith("http://www.samsungapps.com/"));
    }

    @Test
    public void shareSendsTheStoreLinksWithTheInstallersStoreFirst() {
        Intent share = menuIntent(R.id.shareApp);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The Play link comes before the Amazon link by default, and the order flips when Amazon
        // installed the app; the Apple link is included as well.
        assertTrue(text.startsWith("Have a look at World Atlas"));
        assertTrue(text.indexOf("Google Play Store: https://play.google.com/store/apps/details?id=com.norlarix.worldatlas")
                < text.indexOf("Amazon Appstore: "));

        setInstaller("com.amazon.venezia");
        text = menuIntent(R.id.shareApp).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.indexOf("Amazon Appstore: ") < text.indexOf("Google Play Store: "));
        assertTrue(text.contains("Apple App Store: "));
    }

    @Test
    public void everyCountryShownCountsAndFromFiftyOnAReviewIsAsked() {
        // Has the review library's log lines recorded, so that reviewAsked can find its
        // requestInAppReview call.
        ShadowLog.setLoggable("PlayCore", Log.VERBOSE);
        // Starting from 48, the tap makes 49 countries shown and asks for nothing; the arrow makes
        // 50, and at 50 a review is requested.
        settings().edit().putInt("searchCounter", 48).commit();
        Main main = launch();
        tapCountry(main, 0, 0);
        assertFalse(reviewAsked());

        main.imageButtonRight1.performClick();
        idle();
        assertTrue(reviewAsked());
        controller.pause().stop();
        // No Play Store here, so the request fails and the count is kept.
        assertEquals(50, settings().getInt("searchCounter", 0));

        // The next launch continues from the saved 50, so one more tap followed by a pause stores
        // 51.
        Main again = launch();
        tapCountry(again, 0, 0);
        again.onPause();
        assertEquals(51, settings().getInt("searchCounter", 0));
    }

    private static boolean reviewAsked() {
        // The review request shows up here only as a log message, so every captured line is
        // scanned for it.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("requestInAppReview")) return true;
        }
        return false;
    }
}
