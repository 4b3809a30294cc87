/*
 * Uploads one object to OSS through the shared client and returns the URL it is served from. A
 * Builder gathers the bucket, one data source (each source setter clears the others), the object
 * type, an optional key and an image style; build wraps it in an uploader that reads the builder
 * directly. execute turns the builder into a PutObjectRequest and either blocks and returns the
 * URL or null, or runs asynchronously with results posted through the OSSClientUtils Handler.
 * OSSClientUtils.init must have run, since the client, handler and hosts come from it.
 */
package com.dallelio.easy.core.tools;

import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dallelio.easy.commons.utils.EasyDateUtils;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class OSSUploader {

    /**
     * isImage decides both the URL host and whether a local path is uploaded as a file or decoded
     * and recompressed; File keys carry no extension.
     */
    public enum ObjectType {
        PNG(".png", true, Bitmap.CompressFormat.PNG), JPEG(".jpg", true, Bitmap.CompressFormat.JPEG), File("", false, null);

        private final String suffix;
        private final boolean isImage;
        private final Bitmap.CompressFormat compressFormat;

        ObjectType(String suffix, boolean isImage, Bitmap.CompressFormat compressFormat) {
            this.suffix = suffix;
            this.isImage = isImage;
            this.compressFormat = compressFormat;
        }

        public String getSuffix() {
            return suffix;
        }

        public boolean isImage() {
            return isImage;
        }
    }

    /**
     * Shared with the caller, not copied: setters called on the builder after build still change
     * what execute uploads.
     */
    private Builder builder;

    private OSSUploader(Builder builder) {
        this.builder = builder;
    }

    /**
     * Blocks the calling thread for the whole upload; any exception, including a missing data
     * source, is logged and turned into null.
     */
    public String execute() {
        try {
            // buildRequest fixes the object key in the builder, so buildUrl(builder.objectKey) names
            // the key that was actually uploaded. A local image that cannot be read fails here too.
            PutObjectRequest request = buildRequest(builder);
            OSSClientUtils.getOSSClient().putObject(request);
        } catch (Exception e) {
            Log.e(OSSUploader.class.getSimpleName(), "上传文件失败", e);
            return null;
        }
        return buildUrl(builder.objectKey);
    }

    /**
     * Exceptions thrown while building the request, such as no data source, reach the caller
     * directly; only SDK failures go to the callback. Both outcomes are posted to the Handler from
     * init, so the callback runs on that Handler's thread.
     */
    public void execute(final UploadCallback callback) {
        PutObjectRequest request = buildRequest(builder);
        OSSClientUtils.getOSSClient().asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                final String objectKey = putObjectRequest.getObjectKey();
                OSSClientUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The key comes from the SDK's request, which carries the key buildRequest
                        // generated or was given.
                        callback.onSuccess(buildUrl(objectKey), objectKey);
                    }
                });
            }

            @Override
            public void onFailure(final PutObjectRequest putObjectRequest,
                                  final ClientException clientException,
                                  final ServiceException serviceException) {
                OSSClientUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A client-side failure is reported in preference to a service error.
                        callback.onFailure(putObjectRequest.getObjectKey(), clientException == null ? serviceException : clientException);
                    }
                });

            }
        });
    }

    /**
     * Reads the type, bucket and style from the builder at call time, so the URL matches the
     * upload only if the builder has not changed since.
     */
    private String buildUrl(String objectKey) {
        return builder.objectType.isImage() ?
                buildImageUrl(builder.bucketName, objectKey, builder.imageStyle) :
                buildFileUrl(builder.bucketName, objectKey);
    }

    private String buildImageUrl(String bucketName, String objectKey, String imageStyle) {
        return StringUtils.isBlank(imageStyle) ?
                String.format("http://%s.%s/%s", bucketName, OSSClientUtils.imageBaseHost, objectKey) :
                String.format("http://%s.%s/%s!%s", bucketName, OSSClientUtils.imageBaseHost, objectKey, imageStyle);
    }

    private String buildFileUrl(String bucketName, String objectKey) {
        return String.format("http://%s.%s/%s", bucketName, OSSClientUtils.fileBaseHost, objectKey);
    }

    /**
     * Only a non-image with a local path is streamed from the file; image paths, bitmaps, streams
     * and raw bytes all go through getData. getObjectKey runs first so the generated key is stored
     * before the upload.
     */
    private PutObjectRequest buildRequest(Builder builder) {
        String objectKey = builder.getObjectKey();
        return com.dallelio.easy.commons.utils.StringUtils.isNotBlank(builder.localFilePath) && !builder.objectType.isImage() ?
                new PutObjectRequest(builder.bucketName, objectKey, builder.localFilePath) :
                new PutObjectRequest(builder.bucketName, objectKey, builder.getData());
    }

    /**
     * Starts with a 1 MiB buffer, which grows if the compressed image is larger.
     */
    static byte[] bitmapToBytes(Bitmap bitmap, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream os = new ByteArrayOutputStream(1024 * 1024);
        bitmap.compress(compressFormat, quality, os);
        return os.toByteArray();
    }

    public interface UploadCallback {
        void onSuccess(String url, String objectKey);

        void onFailure(String objectKey, Exception e);
    }

    /**
     * Holds at most one data source at a time; objectType defaults to JPEG and quality to 50.
     */
    public static class Builder {
        private Bitmap bitmap;
        private ByteArrayOutputStream os;
        private String objectKey;
        private String bucketName;
        private String localFilePath;
        private ObjectType objectType = ObjectType.JPEG;
        private byte[] data;
        private int quality = 50;
        private String imageStyle;

        public Builder(String bucketName) {
            this.bucketName = bucketName;
        }

        public byte[] getData() {
            byte[] result;
            if (data != null) {
                result = data;
            } else if (os != null) {
                result = os.toByteArray();
            } else if (bitmap != null) {
                result = bitmapToBytes(bitmap, objectType.compressFormat, quality);
            } else if (localFilePath != null) {
                if (objectType.isImage()) {
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file://" + localFilePath);
                    result = bitmapToBytes(bitmap, objectType.compressFormat, quality);
                } else {
                    result = null;
                }
            } else {
                throw new IllegalArgumentException("请设置待上传的文件数据！");
            }
            return result;
        }

        /**
         * Generates the key on first use and keeps it, so later calls, and every uploader built
         * from this builder, reuse it and overwrite the same object. The generated key is the
         * current date as yyyy/M/d (month and day not zero-padded), a slash, a random UUID and the
         * type's suffix.
         */
        public String getObjectKey() {
            if (com.dallelio.easy.commons.utils.StringUtils.isBlank(objectKey)) {
                StringBuilder sb = new StringBuilder(64);
                sb.append(EasyDateUtils.format(new Date(), "yyyy/M/d"))
                        .append("/")
                        .append(UUID.randomUUID().toString())
                        .append(objectType.getSuffix());
                objectKey = sb.toString();
            }
            return objectKey;
        }

        public Builder setObjectKey(String objectKey) {
            this.objectKey = objectKey;
            return this;
        }

        public Builder setImageStyle(String imageStyle) {
            this.imageStyle = imageStyle;
            return this;
        }

        public Builder setObjectType(ObjectType objectType) {
            this.objectType = objectType;
            return this;
        }

        public Builder setData(byte[] data) {
            this.data = data;
            this.bitmap = null;
            this.localFilePath = null;
            this.os = null;
            return this;
        }

        public Builder setLocalFilePath(String localFilePath) {
            this.localFilePath = localFilePath;
            this.bitmap = null;
            this.os = null;
            this.data = null;
            return this;
        }

        public Builder setOutputStream(ByteArrayOutputStream os) {
            this.os = os;
            this.localFilePath = null;
            this.bitmap = null;
            this.data = null;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            return setBitmap(bitmap, 50);
        }

        public Builder setBitmap(Bitmap bitmap, int quality) {
            return setBitmap(bitmap, ObjectType.JPEG, quality);
        }

        public Builder setBitmap(Bitmap bitmap, ObjectType objectType) {
            return setBitmap(bitmap, objectType, 50);
        }

        /**
         * A non-image type is replaced by JPEG, since a bitmap needs a compression format.
         */
        public Builder setBitmap(Bitmap bitmap, ObjectType objectType, int quality) {
            this.bitmap = bitmap;
            this.localFilePath = null;
            this.os = null;
            this.data = null;
            if (objectType.isImage()) {
                this.objectType = objectType;
            } else {
                this.objectType = ObjectType.JPEG;
            }
            setQuality(quality);
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public OSSUploader build() {
            return new OSSUploader(this);
        }
    }
}
