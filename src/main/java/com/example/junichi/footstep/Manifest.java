/*
 * Holds one permission name string, nested under a permission class.
 */
package com.example.junichi.footstep;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.footstep.permission.C2D_MESSAGE";
    }
}
