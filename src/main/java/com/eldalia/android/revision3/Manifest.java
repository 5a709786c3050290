/*
 * Declares the permission name string that grants C2D messages under this app's package.
 */
package com.eldalia.android.revision3;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.eldalia.android.revision3.permission.C2D_MESSAGE";
    }
}
