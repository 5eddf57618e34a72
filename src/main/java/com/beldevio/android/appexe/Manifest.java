package com.beldevio.android.appexe;

/**
 * Holds two custom permission names as string constants under the nested permission class.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.beldevio.android.appexe.appmillennial2021.p3.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.beldevio.android.appexe.permission.MAPS_RECEIVE";
    }
}
