package com.telririo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Permission name built from the app package; the build regenerates this class.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.telririo.permission.C2D_MESSAGE";
    }
}
