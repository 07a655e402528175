/**
 * Stand-in for the Tealium analytics library: sends nothing. Each tracked event is logged under
 * the tag "Tealium" as the event type, a space and the data map, e.g. "view {screenname=Home}".
 * The global custom data lives in the context's SharedPreferences file "tealium".
 */
package com.tealium.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

public class Tealium {
    private static SharedPreferences globalCustomData;

    public static class Config {
        final Context context;

        private Config(Context context) {
            this.context = context;
        }

        /**
         * Account, profile and environment are not used, as nothing is sent.
         */
        public static Config create(Context context, String account, String profile, String environment) {
            return new Config(context);
        }
    }

    public static void initialize(Config config) {
        globalCustomData = config.context.getSharedPreferences("tealium", Context.MODE_PRIVATE);
    }

    /**
     * Null until initialize has been called.
     */
    public static SharedPreferences getGlobalCustomData() {
        return globalCustomData;
    }

    public static void track(Object caller, Map<String, String> data, String eventType) {
        Log.i("Tealium", eventType + " " + data);
    }
}
