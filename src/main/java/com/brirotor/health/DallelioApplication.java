/*
 * Sets up app-wide services when the process starts. The constructor builds the default image
 * display options; onCreate passes them to the image loader, then registers push, builds the
 * OkHttp client builder and initializes the OSS, account, WeChat and preferences helpers.
 * attachBaseContext installs MultiDex, and Android calls it before onCreate. The OkHttp builder
 * handed to HttpExecutor carries StandardParametersInterceptor. That interceptor adds the app user
 * id to each request and, when the account allows, a basic Authorization header. It reads
 * AccountManager only when a request runs, not when the builder is made.
 */
package com.brirotor.health;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.dallelio.account.model.Account;
import com.dallelio.account.service.AccountManager;
import com.dallelio.checkitem.CheckItemsManagerUtils;
import com.dallelio.easy.commons.utils.StringUtils;
import com.dallelio.easy.core.BaseApplication;
import com.dallelio.easy.core.OssImageDownloader;
import com.dallelio.easy.core.http.HttpExecutor;
import com.dallelio.easy.core.tools.OSSClientUtils;
import com.dallelio.easy.core.utils.PreferencesUtils;
import com.dallelio.easy.core.utils.SystemUtils;
import com.dallelio.easy.core.utils.WeiXinUtils;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zhy.http.okhttp.cookie.CookieJarImpl;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DallelioApplication extends BaseApplication {

    public static final String TAG     = "com.brirotor.health";
    public static final String APP_ID  = "YOUR_MIPUSH_APP_ID";
    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes (10 MiB), the largest size the OkHttp response cache may
     * grow to.
     */
    public static final int    CACHE_SIZE = 10 * 1024 * 1024;


    /**
     * Built in the constructor, so it already exists when onCreate makes it the image loader's
     * default options.
     */
    private DisplayImageOptions options;

    public DallelioApplication() {
        // Images are cached in memory and on disk. default_image shows while loading and for an
        // empty URI, and no_image shows on failure. IN_SAMPLE_POWER_OF_2 decodes large images
        // downscaled by factors of two.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.no_image)
                .showImageOnLoading(R.drawable.default_image)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CheckItemsManagerUtils.init(getBaseContext());

        // UnlimitedDiscCache applies no size limit, so images under this subfolder of the app's
        // own cache directory are not evicted by size.
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "UniversalImageLoader/Cache");
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .defaultDisplayImageOptions(options)
                .imageDownloader(new OssImageDownloader(getBaseContext()))
                .build();
        // The ImageLoader singleton must be initialized before any display call, so this runs in
        // onCreate ahead of any screen.
        ImageLoader.getInstance().init(config);

        registerMiPush();
        initOkHttp();
        OSSClientUtils.init(getApplicationContext());
        AccountManager.init(getApplicationContext());
        WeiXinUtils.init(getApplicationContext());
        PreferencesUtils.init(getApplicationContext());
    }

    /**
     * Push registration runs only in the main process. The logger is installed in every process
     * that runs onCreate.
     */
    private void registerMiPush() {
        if (shouldInit()) {
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }
        // Forwards MiPush SDK log lines to Logcat at debug level. setTag is ignored, so every line
        // uses TAG.
        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        };
        Logger.setLogger(this, newLogger);
    }

    /**
     * Returns true only if a running process has this pid and is named exactly the package name. A
     * secondary process named like package:suffix fails the equals check and gets false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private void initOkHttp() {
        // PersistentCookieStore keeps cookies across app restarts, not just for the life of the
        // client.
        CookieJarImpl cookieJar = new CookieJarImpl(new PersistentCookieStore(getApplicationContext()));
        File okHttpCache = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "okhttp/cache");
        // Connect, read and write phases each time out after 10 seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .cache(new Cache(okHttpCache, CACHE_SIZE))
                .cookieJar(cookieJar)
                .addInterceptor(new StandardParametersInterceptor());
        HttpExecutor.init(builder);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext because it needs the base context, and before
        // onCreate so classes in secondary dex files can load.
        MultiDex.install(this);
    }

    /**
     * Inner (non-static) class, so it can reach the application's getApplicationContext.
     */
    private class StandardParametersInterceptor implements Interceptor{

        @Override
        public Response intercept(Chain chain) throws IOException {
            Account account = AccountManager.getInstance().getAccount();

            // addQueryParameter appends app_user_id to whatever query the request already has.
            HttpUrl.Builder newUrlBuilder = chain.request().url().newBuilder()
                            .addQueryParameter("app_user_id", SystemUtils.getAppUserId(getApplicationContext()));
            Request.Builder newRequestBuilder = chain.request().newBuilder();
            String authorization = chain.request().headers().get("Authorization");
            // An Authorization header the caller already set is left as is. A token is added only
            // when the header is blank and the account is valid.
            if(StringUtils.isBlank(authorization) && account.isValid()) {
                addAuthorization(newRequestBuilder, account);
            }

            Request newRequest = newRequestBuilder.url(newUrlBuilder.build())
                    .build();
            return chain.proceed(newRequest);
        }

        private void addAuthorization(Request.Builder newRequestBuilder, Account account) {
            String authToken = account.authToken;
            // Credentials.basic base64-encodes "user:password" into a "Basic …" value. The user
            // part is this fixed name and the password is the account token. header() replaces any
            // existing value.
            String credential = Credentials.basic("DALLELIO_AUTH_TOKEN", authToken);
            newRequestBuilder.header("Authorization", credential);
        }
    }

}
