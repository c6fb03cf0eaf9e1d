// Stand-in for the Baidu map SDK (not served here): records the privacy consent and the initialisation.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static boolean agreePrivacy;
    private static boolean initialized;
    private static CoordType coordType = CoordType.BD09LL;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    /** Initialises only after consent. */
    public static void initialize(Context context) {
        initialized = agreePrivacy;
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
