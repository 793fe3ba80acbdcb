package com.norlarix.worldatlas;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** What the tests share: the saved settings, starting Main as the host does, and reading the screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AtlasTest {
    ActivityController<Main> controller;
    final List<ActivityController<?>> started = new ArrayList<>();

    /** Closes every screen a test started, so that a night mode change finds none of them live, and resets the mode. */
    @After
    public void closeActivities() {
        for (ActivityController<?> each : started) each.close();
        unsetNightMode();
    }

    /** Puts AppCompat's night mode back as a new process has it: setDefaultNightMode takes no "unspecified". */
    static void unsetNightMode() {
        ReflectionHelpers.setStaticField(AppCompatDelegate.class, "sDefaultNightMode", AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
    }

    /** Starts Main past its first run, so that no About dialog covers the screen. */
    Main launch() {
        settings().edit().putBoolean("isFirstRun", false).commit();
        return launchAsIs();
    }

    Main launchAsIs() {
        controller = Robolectric.buildActivity(Main.class).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    /** The text of the snackbar now on screen. */
    static String snackbar(Main main) {
        idle();
        return text(main.findViewById(com.google.android.material.R.id.snackbar_text));
    }

    /** Taps a row of the country list the way a user does: its group opened, then the row. */
    static void tapCountry(Main main, int group, int child) {
        main.countryExpListView.expandGroup(group);
        idle();
        int flat = main.countryExpListView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        main.countryExpListView.performItemClick(null, flat, 0);
        idle();
    }
}
