package com.jalnotor.cabdigital;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import syneren.SyneRenPage;
import tinyDB.TinyDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TourTest extends AppTest {

    @Test
    public void skippingMarksTheTourSeenAndALaterLaunchSkipsIt() {
        SyneRenPage tour = Robolectric.setupActivity(SyneRenPage.class);
        tour.findViewById(R.id.skip).performClick();

        assertFalse(new TinyDB(tour).getBoolean("FIRST_TIME", true));
        Intent next = shadowOf(tour).getNextStartedActivity();
        assertEquals(MainSplashScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(tour.isFinishing());

        SyneRenPage again = Robolectric.setupActivity(SyneRenPage.class);
        assertEquals(MainSplashScreen.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
