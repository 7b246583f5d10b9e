package com.example.an_googleplay;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * The permission name belongs to one application package, not this package.
         */
        public static final String C2D_MESSAGE="com.alviro.ilzzinch.permission.C2D_MESSAGE";
    }
}
