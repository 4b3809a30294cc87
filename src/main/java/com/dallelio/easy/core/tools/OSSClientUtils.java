/*
 * Holds the process-wide OSS client and the settings that upload and download code reads from
 * string resources. init must run before any other member is used: it fills the static host, style
 * and token-URL fields, creates the Handler that OSSUploader posts callbacks to, and builds the
 * client, whose credential provider fetches temporary tokens over HTTP. getObject turns a
 * bucket-hosted URL into a bucket and a key and streams that object through the same client.
 */
package com.dallelio.easy.core.tools;

import android.content.Context;
import android.os.Handler;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.dallelio.easy.core.R;
import com.dallelio.easy.core.http.HttpUtils;

import java.io.InputStream;

import okhttp3.HttpUrl;

import org.apache.commons.lang3.StringUtils;

public class OSSClientUtils {

    public static String ossStsTokenUrl;
    public static String imageDefaultStyle;
    public static String imageBaseHost;
    public static String fileBaseHost;
    private static Handler handler;
    private static OSS oss;

    /**
     * new Handler() binds to the calling thread's Looper, so calling init on the main thread is
     * what makes upload callbacks arrive there.
     */
    public static void init(Context context) {
        handler = new Handler();
        ossStsTokenUrl = context.getString(R.string.urls_get_oss_sts_token);
        String endpoint = context.getString(R.string.oss_endpoint);
        imageBaseHost = context.getString(R.string.oss_image_base_host);
        fileBaseHost = context.getString(R.string.oss_file_base_host);
        imageDefaultStyle = context.getString(R.string.oss_image_default_style);
        OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                // The SDK asks this provider for a token when it needs credentials; the HTTP GET
                // runs synchronously on whatever thread that is, and the response fields map one
                // to one onto the token.
                OSSTokenResponse response = HttpUtils.get(ossStsTokenUrl, OSSTokenResponse.class);
                return new OSSFederationToken(response.accessKeyId, response.accessKeySecret,
                        response.securityToken, response.expiration);
            }
        };
        oss = new OSSClient(context, endpoint, credentialProvider);
    }

    public static Handler getHandler() {
        return handler;
    }

    public static OSS getOSSClient() {
        return oss;
    }

    public static InputStream getObject(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        String host = httpUrl.host();
        // The bucket is the host text before the first dot, so a host of the form bucket.rest
        // yields bucket.
        String bucketName = host.substring(0, host.indexOf("."));
        // Path segments are decoded, as the object key is stored, and joined without the leading
        // slash: "/img/a%20b.jpg" gives "img/a b.jpg".
        String objectKey = StringUtils.join(httpUrl.pathSegments(), "/");
        return getObject(bucketName, objectKey);
    }

    public static InputStream getObject(String bucketName, String objectKey) {
        GetObjectRequest request = new GetObjectRequest(bucketName, objectKey);
        try {
            return oss.getObject(request).getObjectContent();
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        // Client and service failures are only printed, so callers get null and must check for it.
        return null;
    }

    public static class OSSTokenResponse {

        public String accessKeyId;

        public String accessKeySecret;

        public String securityToken;

        public String expiration;

        public String endpoint;
    }
}
