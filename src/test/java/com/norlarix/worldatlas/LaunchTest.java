package com.norlarix.worldatlas;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launch() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        System.out.println(Main.countryGroup);
        assertEquals(6, Main.countryGroup.size());
    }
}
