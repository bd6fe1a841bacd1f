/*
 * Holds custom permission names as string constants in a nested permission class, for reference
 * from code.
 */
package com.ralvato.expressmail;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final java.lang.String JPUSH_MESSAGE="com.ralvato.expressmail.permission.JPUSH_MESSAGE";
    }
}
