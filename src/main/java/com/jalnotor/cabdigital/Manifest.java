/*
 * Holds the app's C2D_MESSAGE permission name as a constant for code to reference.
 */
package com.jalnotor.cabdigital;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.jalnotor.cabdigital.permission.C2D_MESSAGE";

    }
}
