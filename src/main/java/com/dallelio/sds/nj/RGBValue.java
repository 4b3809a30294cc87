/*
 * Pairs a colour with a grade number and label, keeps a table of reference colours, and picks the
 * grade whose colour lies closest to a measured one. match compares the input against every entry
 * of RGB_VALUES with RGB.diff, prints each distance, and returns the nearest.
 */
package com.dallelio.sds.nj;

public class RGBValue extends RGB {
    public int intValue;
    public String stringValue;

    public RGBValue(double r, double g, double b, int intValue, String stringValue) {
        super(r, g, b);
        this.intValue = intValue;
        this.stringValue = stringValue;
    }

    /**
     * Decodes the bytes with RGB.parse and attaches the given grade number and label.
     */
    public static RGBValue parse(byte[] bytes, int intValue, String stringValue) {
        RGB rgb = RGB.parse(bytes);
        return new RGBValue(rgb.r, rgb.g, rgb.b, intValue, stringValue);
    }

    // One reference reading per grade, as RGB.parse reads it: C, R, G, B, 16-bit little-endian,
    // C = 1024 throughout. The strip goes from yellow (negative) through green to teal (+++).
    public static RGBValue[] RGB_VALUES = {
            parse(new byte[]{0x00, 0x04, 0x78, 0x03, 0x70, 0x03, 0x50, 0x01}, 0, ""),    // 222, 220, 84
            parse(new byte[]{0x00, 0x04, 0x20, 0x03, 0x60, 0x03, 0x60, 0x01}, 1, "+-"),  // 200, 216, 88
            parse(new byte[]{0x00, 0x04, 0x70, 0x02, 0x20, 0x03, 0x70, 0x01}, 2, "+"),   // 156, 200, 92
            parse(new byte[]{0x00, 0x04, 0x70, 0x01, 0x78, 0x02, 0x00, 0x02}, 3, "++"),  // 92, 158, 128
            parse(new byte[]{0x00, 0x04, 0x60, 0x00, 0x20, 0x02, 0x40, 0x02}, 4, "+++")  // 24, 136, 144
    };

    public static RGBValue match(RGB rgb) {
        // Starts at the largest double so that any finite distance beats it.
        double diff = Double.MAX_VALUE;
        RGBValue matchedRGBValue = null;
        for (RGBValue rgbValue : RGB_VALUES) {
            double tempDiff = rgbValue.diff(rgb);
            System.out.println(tempDiff + ":" + rgbValue.stringValue);
            // Strict comparison keeps the earlier entry on a tie, so the lower grade wins.
            if (tempDiff < diff) {
                diff = tempDiff;
                matchedRGBValue = rgbValue;
            }
        }
        System.out.println("matched:" + diff + ":" + matchedRGBValue.stringValue);
        return matchedRGBValue;
    }

    public static void main(String[] args) {
        byte[] test = {

        };
        RGBValue match = match(RGB.parse(test));
        System.out.println(match.stringValue);
    }
}
