/*
 * Declares the package's C2D_MESSAGE permission name as a constant string.
 */
package com.gp.kiemde;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.gp.kiemde.permission.C2D_MESSAGE";
    }
}
