/*
 * Drives the course start from the home screen's play button through LoadingScreen and checks
 * where it leads with and without a network. Online it hands over to PlayActivity; offline it
 * shows a failure toast and starts nothing. In both cases LoadingScreen finishes itself.
 */
package com.dorlaria.learnoldnorsefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NetworkTest extends AppTestBase {

    private LoadingScreen startCourse() {
        MainActivity home = home();
        click(home, R.id.playAppCompatButton);
        idle(500);
        Intent loading = nextStarted();
        assertEquals(LoadingScreen.class.getName(), loading.getComponent().getClassName());
        LoadingScreen loadingScreen = open(LoadingScreen.class, loading);
        // Three seconds of idle time let the course load finish or fail before the caller checks
        // what LoadingScreen started.
        idle(3000);
        return loadingScreen;
    }

    @Test
    public void onlineLoadingScreenOpensThePlayScreen() throws Exception {
        goOnline();
        LoadingScreen loadingScreen = startCourse();
        assertEquals(PlayActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(loadingScreen.isFinishing());
    }

    @Test
    public void offlineLoadingScreenOpensNothing() {
        LoadingScreen loadingScreen = startCourse();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to load courses"));
        assertNull(nextStarted());
        assertTrue(loadingScreen.isFinishing());
    }
}
