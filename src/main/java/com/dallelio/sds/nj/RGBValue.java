package com.dallelio.sds.nj;

public class RGBValue extends RGB {
    public int intValue;
    public String stringValue;

    public RGBValue(double r, double g, double b, int intValue, String stringValue) {
        super(r, g, b);
        this.intValue = intValue;
        this.stringValue = stringValue;
    }

    public static RGBValue parse(byte[] bytes, int intValue, String stringValue) {
        RGB rgb = RGB.parse(bytes);
        return new RGBValue(rgb.r, rgb.g, rgb.b, intValue, stringValue);
    }

    public static RGBValue[] RGB_VALUES = {
            parse(new byte[]{}, 0, ""),
            parse(new byte[]{}, 1, "+-"),
            parse(new byte[]{}, 2, "+"),
            parse(new byte[]{}, 3, "++"),
            parse(new byte[]{}, 4, "+++")
    };

    public static RGBValue match(RGB rgb) {
        double diff = Double.MAX_VALUE;
        RGBValue matchedRGBValue = null;
        for (RGBValue rgbValue : RGB_VALUES) {
            double tempDiff = rgbValue.diff(rgb);
            System.out.println(tempDiff + ":" + rgbValue.stringValue);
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
