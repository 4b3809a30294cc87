/*
 * Holds a colour as three doubles, decodes a sensor reading into one, and measures how far two
 * colours are apart.
 */
package com.dallelio.sds.nj;

import com.dallelio.easy.core.utils.ByteUtils;

public class RGB {
    public double r;
    public double g;
    public double b;

    public RGB() {
    }

    public RGB(double r, double g, double b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public double diff(RGB rgb) {
        // Weighted sum of channel gaps using luma weights, e.g. (222,220,84) against (200,216,88)
        // gives 22*0.299 + 4*0.587 + 4*0.114 = 9.382.
        return Math.abs(r - rgb.r) * 0.299 + Math.abs(g - rgb.g) * 0.587 + Math.abs(b - rgb.b) * 0.114;
    }

    public static RGB parse(byte[] bytes) {
        // 16-bit little-endian unsigned values: C, R, G, B
        int c = ((bytes[1] & 0xFF) << 8) + (bytes[0] & 0xFF);
        int r = ((bytes[3] & 0xFF) << 8) + (bytes[2] & 0xFF);
        int g = ((bytes[5] & 0xFF) << 8) + (bytes[4] & 0xFF);
        int b = ((bytes[7] & 0xFF) << 8) + (bytes[6] & 0xFF);

        RGB rgb = new RGB();
        // Each channel is scaled by 256/C, so with C = 1024 a raw 888 gives 222; C = 0 yields
        // Infinity, or NaN for a zero channel.
        rgb.r = (256d * r) / c;
        rgb.g = (256d * g) / c;
        rgb.b = (256d * b) / c;
        return rgb;
    }

    @Override
    public String toString() {
        return ByteUtils.toString(new byte[]{(byte) r, (byte) g, (byte) b});
    }

    public static void main(String[] args) {
        byte[][] rgbcs = {

        };
        for (byte[] rgbc : rgbcs) {
            RGB rgb = RGB.parse(rgbc);
            System.out.println(rgb.toString());
        }
    }

}
