/*
 * Helpers for int ARGB colours. blend mixes two colours channel by channel, darken and lighten
 * repeat that mix toward black or white, shadeByName chooses between them, and the hex helpers
 * connect colours to string palettes.
 */
package app.font;

import android.graphics.Color;

public class ColorUtils {


    // 1A- METHODS TO COLORIZE ALPHA //////////////////////////////////////////////////////////////////////////////////
    public static int darken(int colorToAnalyze, int rate) {
        int colorToReach = parseColor("#000000");

        // Each pass keeps 80% of every channel, alpha included. A channel of 200 becomes 160 after
        // one pass and 128 after two; a rate of 0 or less returns the input unchanged.
        for (int i = 0; i < rate; i++) {
            colorToAnalyze = blend(colorToAnalyze, colorToReach, 0.8f); //keep 80%, move 20% toward colorToReach
        }

        return colorToAnalyze;
    }

    public static int shadeByName(int colorToAnalyze, int rate, String mode) {

        // Only "WHITE" lightens; every other mode darkens. A null mode throws NullPointerException
        // from the string switch.
        switch (mode) {
            case "BLACK":
                return darken(colorToAnalyze, rate);
            case "WHITE":
                return lighten(colorToAnalyze, rate);
            default:
                return darken(colorToAnalyze, rate);
        }

    }


    public static int lighten(int colorToAnalyze, int rate) {
        int colorToReach = parseColor("#FFFFFF");

        // One pass toward white turns a channel of 200 into 160 + 51 = 211.
        for (int i = 0; i < rate; i++) {
            colorToAnalyze = blend(colorToAnalyze, colorToReach, 0.8f); //keep 80%, move 20% toward colorToReach
        }

        return colorToAnalyze;
    }

    public static int pickColor(String[] colors, int itemCenter, int offset) {
        // The lookup key passed to getAdjacentItem has no alpha and uses six uppercase hex digits.
        // The string it returns must be one that Color.parseColor accepts.
        String hexColor = AppUtils.getAdjacentItem(colors, toHexString(itemCenter), offset);
        return parseColor(hexColor);
    }


    //2- UTILS
    static public int parseColor(String color) {
        return Color.parseColor(color);
    }

    /**
     * Masking drops alpha: 0xFF336699 becomes "#336699".
     */
    public static String toHexString(int color) {
        //1- ExtractValue and convert to hex
        String hex = String.format("#%06X", (0xFFFFFF & color));
        return hex;
    }

    /**
     * Takes a weighted average of each 8-bit channel, with weight p for c0 and 1 - p for c1. The
     * int cast truncates each channel toward zero.
     */
    public static int blend(int c0, int c1, float p) {
        float p0 = p;
        float p1 = 1.0f - p0;

        int a = (int) ((c0 >> 24 & 0xff) * p0 + (c1 >> 24 & 0xff) * p1) & 0xff;
        int r = (int) ((c0 >> 16 & 0xff) * p0 + (c1 >> 16 & 0xff) * p1) & 0xff;
        int g = (int) ((c0 >> 8 & 0xff) * p0 + (c1 >> 8 & 0xff) * p1) & 0xff;
        int b = (int) ((c0 & 0xff) * p0 + (c1 & 0xff) * p1) & 0xff;
        return a << 24 | r << 16 | g << 8 | b;
    }

}
