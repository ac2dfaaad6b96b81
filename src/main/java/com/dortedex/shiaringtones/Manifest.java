/*
 * Holds this app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.dortedex.shiaringtones;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dortedex.shiaringtones.permission.C2D_MESSAGE";
    }
}
