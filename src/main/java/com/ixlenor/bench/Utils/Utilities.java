/*
 * Static helpers that share no state. Integer lists are converted to and from comma-separated
 * text, density-independent sizes are converted to pixels, and asset files are read whole into
 * UTF-8 strings. The two asset readers differ only in what they return when opening or reading
 * fails.
 */
package com.ixlenor.bench.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class Utilities {
    public static void debug(String TAG, String message) {
    }

    public static String generateRandomString() {
        RandomString gen = new RandomString(100);
        return gen.nextString();
    }

    public static ArrayList<Integer> getIntegersFromCSV(String csv) {
        // A trailing comma is appended so that every token, the last one included, ends at a
        // comma. For example, "1,2,3" becomes "1,2,3,", the loop reads "1", "2" and "3", and it
        // stops when comma reaches 6, which is past the last comma at index 5.
        String next, toparse = csv + ",";
        Integer comma = 0;
        ArrayList<Integer> result = new ArrayList<>();

        Integer last = toparse.length() - 1;
        try {

            do {
                next = toparse.substring(comma, toparse.indexOf(',', comma));
                comma = toparse.indexOf(',', comma) + 1;

                // A literal "null" token ends parsing and returns only the integers read before
                // it.
                if (next.equals("null")) {
                    return result;
                }

                result.add(Integer.parseInt(next));


            } while (comma < toparse.lastIndexOf(','));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static Float getPixels(Context context, Integer dimens) {
        Resources r = context.getResources();
        // Multiplies by the display density, so 16 on a screen with density 2.0 gives 32.0.
        Float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimens, r.getDisplayMetrics());

        return px;
    }

    public static String integerArrayListtoCSVString(ArrayList<Integer> array) {
        String csv = "";
        // Commas are written only between items, so [1, 2, 3] gives "1,2,3" and an empty list
        // gives "". Both read back the same way through getIntegersFromCSV.
        for (int i = 0; i < array.size(); i++) {
            csv += String.valueOf(array.get(i));
            if (i != array.size() - 1) {
                csv += ",";
            }
        }
        return csv;
    }

    /**
     * Read JSON asset file to string
     *
     * @param context  App context
     * @param fileName JSON file name
     * @return String content of JSON
     */
    public static String loadJSONFromAsset(Context context, String fileName) {
        String json = null;
        try (InputStream is = context.getAssets().open(fileName)) {
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            // Failure gives null here, while readAssetFileAsString gives an empty string.
            return null;
        }

        return json;
    }

    public static String readAssetFileAsString(Context context, String filePath) {

        String json = null;
        try (InputStream is = context.getAssets().open(filePath)) {
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        }

        return json;
    }

    /**
     * Both loops run over every index, so each element is also paired with itself. For [-3, 1, 4],
     * the absolute sums include |-3+4| = 1, which is the smallest. The HashSet drops duplicate
     * sums and the TreeSet returns the minimum. An empty array leaves the set empty, and first()
     * then throws NoSuchElementException.
     */
    public int solution(int[] Ints) {

        // Smallest absolute value of the sum of any two elements (an element may pair with itself).
        Set calc = new HashSet();
        for (int i = 0; i < Ints.length; i++) {
            for (int j = 0; j < Ints.length; j++) {
                calc.add(Math.abs(Ints[j] + Ints[i]));
            }
        }

        TreeSet<Integer> sorted = new TreeSet<>();
        sorted.addAll(calc);

        return sorted.first();
    }
}
