/*
 * Defines one permission name as a constant in the nested permission class.
 */
package com.fentador.must;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.fentador.must.permission.C2D_MESSAGE";
    }
}
