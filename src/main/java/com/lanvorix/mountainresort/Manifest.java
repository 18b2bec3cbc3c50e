/*
 * Holds the app's custom permission names as string constants, grouped in a nested permission
 * class.
 */
package com.lanvorix.mountainresort;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lanvorix.mountainresort.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.lanvorix.mountainresort.permission.MAPS_RECEIVE";
    }
}
