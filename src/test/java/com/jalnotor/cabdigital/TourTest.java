/*
 * Checks that skipping the intro tour stores FIRST_TIME as false in TinyDB, opens the splash
 * screen and finishes the tour, and that a second launch of the tour goes straight to the splash
 * screen.
 */
package com.jalnotor.cabdigital;

import org.junit.Test;
import org.robolectric.Robolectric;

import syneren.SyneRenPage;
import tinyDB.TinyDB;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TourTest extends AppTest {

    @Test
    public void skippingMarksTheTourSeenAndALaterLaunchSkipsIt() throws Exception {
        SyneRenPage tour = Robolectric.setupActivity(SyneRenPage.class);
        tour.findViewById(R.id.skip).performClick();

        assertFalse(new TinyDB(tour).getBoolean("FIRST_TIME", true));
        assertStarted(MainSplashScreen.class);
        assertTrue(tour.isFinishing());

        Robolectric.setupActivity(SyneRenPage.class);
        assertStarted(MainSplashScreen.class);
    }
}
