/*
 * Holds the two custom permission names, scoped to the app's package, as string constants.
 */
package com.dalrevan.willemii;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dalrevan.willemii.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.dalrevan.willemii.permission.MAPS_RECEIVE";
    }
}
