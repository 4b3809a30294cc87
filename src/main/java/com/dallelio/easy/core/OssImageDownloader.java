/*
 * Sends image URLs whose host is a subdomain of one of the two OSS base hosts to the OSS client's
 * stream, and everything else to the standard network download.
 */
package com.dallelio.easy.core;

import android.content.Context;
import android.net.Uri;

import com.dallelio.easy.core.tools.OSSClientUtils;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads images on the OSS hosts (bucket.imageBaseHost, bucket.fileBaseHost) through the OSS
 * client; every other URL as BaseImageDownloader does.
 */
public class OssImageDownloader extends BaseImageDownloader {

    public OssImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        String host = Uri.parse(imageUri).getHost();
        // The leading dot matches only subdomains. With base host H, a host b.H goes to OSS, while
        // H itself, a host like aH, or a URI with no host falls through.
        if (host != null && (host.endsWith("." + OSSClientUtils.imageBaseHost)
                || host.endsWith("." + OSSClientUtils.fileBaseHost))) {
            return OSSClientUtils.getObject(imageUri);
        }
        return super.getStreamFromNetwork(imageUri, extra);
    }
}
