/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package com.wb.wwe.brawler2014;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.wb.wwe.brawler2014.C2D_MESSAGE";
    }
}
