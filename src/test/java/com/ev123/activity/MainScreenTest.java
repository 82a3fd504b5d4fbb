package com.ev123.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.ev123.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void loadsConfiguredUrl() {
        EV123Activity activity = AppTest.startMain("");
        assertEquals("http://127.0.0.1:18080", shadowOf(AppTest.webView(activity)).getLastLoadedUrl());
    }
}
