/*
 * Reads and writes typed values by key through Android SharedPreferences, committing each write
 * synchronously. Arrays are kept as comma-joined strings: setStringCSV, setStringArr and setIntArr
 * join them, and getStringArr and getIntArr split them back. Missing keys read as false, 0, null
 * or an empty collection, and reset empties the whole file.
 */
package ch.salt.cineday.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * All values share one private SharedPreferences file.
 */
public class MHPreferencesEditor {
    private static final String PREF = "PreferencesFile";

    private Context context;

    public MHPreferencesEditor(Context context) {
        this.context = context;
    }

    public boolean getBool(String key) {
        return getSettings().getBoolean(key, false);
    }

    private SharedPreferences getSettings() {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return settings.getString(key, null);
    }

    public void setString(String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // A null value removes the key, so getString again returns null for it.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // commit writes synchronously; its success flag is ignored.
        editor.commit();
    }

    public void setBool(String key, Boolean value) {
        SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The Boolean is unboxed here, so a null value throws NullPointerException.
        editor.putBoolean(key, value);
        editor.commit();
    }


    public void setStringCSV(String key, String[] value) {
        String toStore = "";

        // Puts no comma after the last element: ["a","b"] is stored as "a,b", and an empty array
        // as "", which getStringArr reads as an empty list. An element containing a comma comes
        // back as two elements.
        for (int i = 0; i < value.length; i++) {
            toStore += value[i];

            if ((i + 1) < value.length) {
                toStore += ",";
            }
        }

        setString(key, toStore);
    }

    public int getInt(String key) {
        return getSettings().getInt(key, 0);
    }

    public void setInt(String key, int value) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * A missing key or a stored "" yields an empty list. split drops trailing empty fields, so
     * "a,b," reads as [a, b].
     */
    public List<String> getStringArr(String key) {
        List<String> retVal;
        String joinedString = getString(key);
        if (joinedString == null || joinedString.isEmpty()) {
            retVal = new ArrayList<String>();
        } else {
            retVal = new ArrayList<String>();
            String[] plainArr = joinedString.split(",");
            for (int i = 0; i < plainArr.length; i++) {
                retVal.add(plainArr[i]);
            }
        }

        return retVal;
    }

    public void setStringArr(String key, String value[]) {


        String toStore = "";
        for (int i = 0; i < value.length; i++) {
            toStore += value[i];
            // Each element, the last included, is followed by a comma: ["a","b"] is stored as
            // "a,b,", and split on read drops the trailing empty field.
            if (i < value.length + 1)
                toStore += ",";
        }

        setString(key, toStore);
    }

    /**
     * Traced: "3,7," splits to ["3","7"] and yields {3,7}. Both a missing key and "" (split gives
     * [""]) yield an empty array, and any element that is not an integer makes parseInt throw
     * NumberFormatException.
     */
    public int[] getIntArr(String key) {
        int retVal[];
        String joinedString = getString(key);
        if (joinedString == null) {
            retVal = new int[0];

        } else {
            String[] plainArr = joinedString.split(",");

            if ((plainArr.length == 0) || (plainArr[0].isEmpty())) {

                retVal = new int[0];
            } else {
                retVal = new int[plainArr.length];

                for (int i = 0; i < plainArr.length; i++) {
                    retVal[i] = Integer.parseInt(plainArr[i]);
                }
            }

        }

        return retVal;
    }

    public void setIntArr(String key, int[] value) {
        String toStore = "";
        for (int i = 0; i < value.length; i++) {
            toStore += value[i];
            // As with strings, {3,7} is stored as "3,7,", and an empty array as "".
            if (i < value.length + 1)
                toStore += ",";
        }
        setString(key, toStore);
    }

    public void reset() {
        SharedPreferences.Editor editor = getSettings().edit();

        // clear removes every key in this preferences file, including keys other callers wrote to
        // it.
        editor.clear();
        editor.commit();
    }
}
