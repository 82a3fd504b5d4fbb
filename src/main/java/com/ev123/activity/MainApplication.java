/*
 * Application object that runs once per process. It stores itself in the static instance,
 * configures the global ImageLoader, starts crash reporting, and records the build's version name
 * and code in shared preferences. It then initializes push, OkGo and AppUtils with this instance.
 * It also keeps the user id and token in shared preferences under fixed keys; calling either
 * setter with no argument removes the stored value.
 */
package com.ev123.activity;

import com.controller.PushHelper;
import com.melrodor.BuildConfig;
import com.ev123.util.AppUtils;
import com.ev123.util.SharePreferenceUtils;
import com.lzy.okgo.OkGo;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;

import xt.crm.mobi.o.util.CrashApplication;

public class MainApplication extends CrashApplication {

    /**
     * Returns null until onCreate has run.
     */
    public static MainApplication getInstance() {
        return instance;
    }

    public static MainApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the helper initializations below, so they and anything they trigger can
        // already reach getInstance.
        instance = this;
        // 2 * 1024 * 1024 = 2,097,152 bytes is the LRU memory-cache limit. The disk cache has no
        // size limit and uses the external cache dir, falling back to the internal one when that
        // is null. LIFO order loads the most recently requested images first.
        int memoryCacheSize = 2 * 1024 * 1024;
        ImageLoaderConfiguration mImageLoaderConfiguration = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY).denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(memoryCacheSize)).memoryCacheSize(memoryCacheSize).threadPoolSize(10)
                .diskCache(new UnlimitedDiscCache(getExternalCacheDir() == null ? getCacheDir() : getExternalCacheDir()))
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(mImageLoaderConfiguration);
        // A crash-reporting init failure is only printed and does not stop startup.
        try {
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            SharePreferenceUtils.putString("version_name", BuildConfig.VERSION_NAME);
            SharePreferenceUtils.putString("version_code", String.valueOf(BuildConfig.VERSION_CODE));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        PushHelper.initialize(instance);
        OkGo.getInstance().init(instance);
        AppUtils.init(instance);
    }

    /**
     * Only the first argument is stored. Calling setUserId() or passing a null array removes the
     * key instead. Returns this so calls can be chained.
     */
    public MainApplication setUserId(String... userId) {
        if (userId != null && userId.length > 0) {
            SharePreferenceUtils.putString("user_id", userId[0]);
        } else {
            SharePreferenceUtils.remove("user_id");
        }

        return this;
    }

    public MainApplication setToken(String... token) {
        if (token != null && token.length > 0) {
            SharePreferenceUtils.putString("token", token[0]);
        } else {
            SharePreferenceUtils.remove("token");
        }
        // The push query runs after both storing and clearing the token.
        PushHelper.queryPushInfo();
        return this;
    }

    public String getStoredUserId() {
        return SharePreferenceUtils.getString("user_id");
    }

    public String getToken() {
        return SharePreferenceUtils.getString("token");
    }
}
