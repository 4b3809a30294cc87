/*
 * Wraps OSSUploader in a lazily created singleton whose methods upload images synchronously and
 * return their public URLs. Each variant builds a JPEG-typed uploader, so keys end in .jpg and
 * URLs use the image host and style, and each returns null when its upload fails.
 */
package com.dallelio.easy.core.tools;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * @deprecated 建议使用 {@link OSSUploader}
 */
@Deprecated
public class OSSObjectManager {


    private static OSSObjectManager manager;

    public static OSSObjectManager getInstance() {
        if (manager == null) {
            synchronized (OSSObjectManager.class) {
                if (manager == null) {
                    manager = new OSSObjectManager();
                }
            }
        }
        return manager;
    }

    private OSSObjectManager() {
    }

    /**
     * Uses the style read by OSSClientUtils.init, so init must have run first.
     */
    public Map<String, String> uploadImages(String bucketName, List<String> images) {
        return uploadImages(bucketName, images, OSSClientUtils.imageDefaultStyle);
    }

    /**
     * Maps each local path to its URL. Failed uploads leave no entry, an empty list gives an empty
     * map, and a path listed twice is uploaded twice with the later URL kept. Uploads run one
     * after another on the calling thread.
     */
    public Map<String, String> uploadImages(String bucketName, List<String> images, String imageStyle) {
        Map<String, String> result = new HashMap<>(images.size());
        String imageUrl;
        for (String image : images) {
            imageUrl = uploadImage(bucketName, image, imageStyle);
            if (StringUtils.isNotBlank(imageUrl)) {
                result.put(image, imageUrl);
            }
        }
        return result;
    }

    public String uploadImage(String bucketName, String localPath) {
        return uploadImage(bucketName, localPath, OSSClientUtils.imageDefaultStyle);
    }

    /**
     * Because the type is an image, the file is decoded and recompressed as JPEG at the builder's
     * default quality of 50 instead of being sent as its original bytes.
     */
    public String uploadImage(String bucketName, String localPath, String imageStyle) {
        OSSUploader uploader = new OSSUploader.Builder(bucketName)
                .setLocalFilePath(localPath)
                .setObjectType(OSSUploader.ObjectType.JPEG)
                .setImageStyle(imageStyle)
                .build();
        return uploader.execute();
    }

    public String uploadImage(String bucketName, Bitmap bitmap, int quality, String imageStyle) {
        OSSUploader uploader = new OSSUploader.Builder(bucketName)
                .setBitmap(bitmap, quality)
                .setObjectType(OSSUploader.ObjectType.JPEG)
                .setImageStyle(imageStyle)
                .build();
        return uploader.execute();
    }

    /**
     * The stream's bytes are sent unchanged, and the .jpg key is chosen whatever they contain.
     */
    @Nullable
    public String uploadImage(String bucketName, ByteArrayOutputStream os, String imageStyle) {
        OSSUploader uploader = new OSSUploader.Builder(bucketName)
                .setOutputStream(os)
                .setObjectType(OSSUploader.ObjectType.JPEG)
                .setImageStyle(imageStyle)
                .build();
        return uploader.execute();
    }
}
