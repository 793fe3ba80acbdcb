package com.norlarix.worldatlas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Starts the app as its host does (the README's start command, not a test of the suite): launches
 * Main, prints the grouped list on its first screen and saves a picture of it as target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        for (HashMap<String, String> group : Main.countryGroup) {
            System.out.println(group.get("groupId") + " (" + group.get("groupCount") + ")");
            for (HashMap<String, String> country : Main.countryList) {
                if (country.get("groupId").equals(group.get("groupId"))) System.out.println("    " + country.get("country"));
            }
        }
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/main.png");
    }
}
