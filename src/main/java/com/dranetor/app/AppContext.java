/*
 * Application entry that sets up shared services once per process: the FIR SDK, the preference
 * store, the image loader, push and SMS. It keeps itself in a static field so other code can reach
 * the application context through getInstance.
 */
package com.dranetor.app;

import android.app.Application;
import android.content.Context;

import cn.ixrira.util.PreferenceUtils;
import cn.jpush.android.api.JPushInterface;
import cn.smssdk.SMSSDK;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import im.fir.sdk.FIR;

public class AppContext extends Application {



    @Override
    public void onCreate() {
        FIR.init(this);
        super.onCreate();
        mContext = this;
        // Must run before any AppConfig access, since AppConfig reads and writes through
        // PreferenceUtils.
        PreferenceUtils.initialize(this);
        ImageLoader.getInstance().init(initImageLoaderConfiguration(getApplicationContext()));
        //JPUSH
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        //短信
        SMSSDK.initSDK(getApplicationContext(),"","",false);
    }

    /**
     * Images are decoded down to at most 480 by 800 pixels in memory and on disk, and loaded by
     * three threads at priority 3 (NORM_PRIORITY 5 minus 2) in FIFO order. Memory uses an LRU
     * cache of 2 MiB (2,097,152 bytes), while disk holds up to 50 MiB and 100 files named by the
     * hash code of the image URI. Downloads time out after 20 seconds both to connect and to read.
     */
    private static ImageLoaderConfiguration initImageLoaderConfiguration(Context context) {
        return new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSizePercentage(13)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(context, 20000, 20000))
                .imageDecoder(new BaseImageDecoder(false))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();
    }

    /**
     * Set in onCreate; getInstance returns null before the application has been created.
     */
    private static AppContext mContext;
    public static synchronized AppContext getInstance(){
        return mContext;
    }
}
