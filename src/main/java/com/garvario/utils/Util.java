/*
 * Static helpers: a GAMEID enum mapping game names to app ID strings, float rounding to decimal
 * places, lenient String-to-JSONObject parsing, and string resource lookup through a Context that
 * setContext must store first.
 */
package com.garvario.utils;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    private static Context mContext;

    public enum GAMEID {
        DART("YOUR_DART_APP_ID"),
        SPEEDUP("YOUR_SPEEDUP_APP_ID");

        private final String id;

        private GAMEID(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }


    /**
     * Rounds half up, as Math.round does, but in double, so that no scaled value saturates.
     * Example: Round(2.346f, 2) gives 234.6, rounded to 235, then 2.35.
     */
    public static float Round(float value, int places) {
        float p = (float) Math.pow(10, places);
        value = value * p;
        return (float) Math.floor(value + 0.5d) / p;
    }

    /**
     * Returns null when the text can't be parsed, so callers must check the result.
     */
    public static JSONObject str2Json(String strIn) {
        JSONObject json = null;
        try {
            if (strIn != "") {
                json = new JSONObject(strIn);
            }
        } catch (JSONException e) {
        } catch (Exception e) {

        }
        return json;
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    /**
     * Requires setContext first; until then mContext is null.
     */
    public static String getString(int resId) {
        Resources res = mContext.getResources();
        return res.getString(resId);
    }

}
