/*
 * Exposes the app's C2D_MESSAGE permission name as a constant.
 */
package com.selvarix.wordcraft;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.selvarix.wordcraft.permission.C2D_MESSAGE";
    }
}
