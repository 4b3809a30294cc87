/*
 * Saves a rendered view as a JPEG in a pictures folder on external storage and registers it with
 * the media store. saveLineViewToBitmap draws the view and two captions, builds a timestamped
 * name, then calls saveMyBitmap and scanPic in that order. SystemConfigure.sEnableDebug controls
 * whether failures are printed.
 */
package com.brirotor.health.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class FileUtils {
    private final static String TAG = FileUtils.class.getSimpleName();

    /**
     * The path is returned without a trailing separator, and the result of mkdirs is not checked.
     */
    public static String getPicturesPath() {
        String path = Environment.getExternalStorageDirectory() + File.separator
                + Constants.IN_SDCARD_NAME + File.separator
                + Constants.IN_SDCARD_PICTURES_DIRECTORY;
        File dir = new File(path);
        // A plain file at this path would block mkdirs, so it is removed first.
        if (dir.exists() && !dir.isDirectory()) {
            dir.delete();
        }
        dir.mkdirs();
        return path;
    }

    public static boolean saveLineViewToBitmap(View view, String newTop, String newBottom, Context context) {
        int width = view.getWidth();
        int height = view.getHeight();
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        // A zero width or height makes createBitmap throw before the try block, so the exception
        // reaches the caller.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), config);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // Fills the bitmap with white first, so transparent parts of the view come out white in
        // the JPEG, which has no alpha.
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, paint);
        view.draw(canvas);

        paint.setTextSize(32);
        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // With center alignment, x is the text's midpoint. The baseline sits one line height plus
        // 10 px below the top.
        canvas.drawText(newTop, width / 2, paint.getFontMetrics().descent - paint.getFontMetrics().ascent + 10, paint);
        // Because alignment is centered, this x is the text's midpoint. With width 1000 and text
        // 200 px wide, x is 790 and the text spans 690 to 890. The baseline sits two line heights
        // plus 10 px above the bottom.
        canvas.drawText(newBottom, width - paint.measureText(newBottom) - 10, height - 2 * (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) - 10, paint);

        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                String fullPath = new StringBuilder().append(getPicturesPath()).append(File.separator).append(DateUtil.getFormattedDate(DateUtil.DATE_FORMAT_YY_MM_DD_HH_mm_ss_CHART, new Date())).toString();
                saveMyBitmap(fullPath, bitmap);
                // saveMyBitmap appends ".jpg" itself, so the same suffix is added here to point at
                // the written file.
                scanPic(fullPath + ".jpg", context);
                return true;
            } catch (Exception e) {
                if (SystemConfigure.sEnableDebug) {
                    e.printStackTrace();
                }
            } finally {
                // Runs on both success and failure, so the bitmap is always recycled once this
                // block is entered.
                bitmap.recycle();
            }
        } else if (SystemConfigure.sEnableDebug) {
            Log.i(TAG, "bitmap is recyled or null:" + bitmap);
        }
        return false;
    }

    /**
     * Inserts the file into the image store and also broadcasts a media-scan intent for it, so
     * gallery apps can list it.
     */
    private static void scanPic(String imgName, Context context) throws FileNotFoundException {
        // Notify the image gallery.
        MediaStore.Images.Media.insertImage(context.getContentResolver(), imgName, new File(imgName).getName(), new File(imgName).getName());
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(imgName));
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to bitName plus ".jpg". Any creation or write
     * error is rethrown as an Exception with message "IO_FAILED".
     */
    public static void saveMyBitmap(String bitName, Bitmap bitmap) throws Exception {
        File f = null;
        FileOutputStream fOut = null;
        try {
            f = new File(bitName + ".jpg");
            f.createNewFile();
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            if (SystemConfigure.sEnableDebug) {
                e.printStackTrace();
            }
            throw new Exception("IO_FAILED");
        } catch (IOException e) {
            if (SystemConfigure.sEnableDebug) {
                e.printStackTrace();
            }
            throw new Exception("IO_FAILED");
        }

        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
        } catch (FileNotFoundException e) {
            if (SystemConfigure.sEnableDebug) {
                e.printStackTrace();
            }
            throw new Exception("IO_FAILED");
        } catch (IOException e) {
            if (SystemConfigure.sEnableDebug) {
                e.printStackTrace();
            }
            throw new Exception("IO_FAILED");
        } finally {
            // Errors while closing are ignored, so they cannot mask an earlier exception or report
            // a failure after a successful write.
            try {
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
