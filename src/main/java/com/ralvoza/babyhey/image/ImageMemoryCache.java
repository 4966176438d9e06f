/*
 * Keeps decoded bitmaps in memory keyed by URL, in two tiers: an access-ordered strong map bounded
 * at 40 entries, and a static map of soft references shared by every instance. Adding a bitmap
 * writes it to both tiers. When the strong map grows past its bound, its least recently used entry
 * moves into the soft tier, where the garbage collector may clear it under memory pressure.
 * Lookups try the strong map first, then the soft map, promoting a live soft hit back into the
 * strong map. Reads and writes of strong-map entries hold that map's lock, because an
 * access-ordered LinkedHashMap reorders itself even on get.
 */
package com.ralvoza.babyhey.image;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class for caching images, uses a strong cache, and a soft reference cache.
 */
public class ImageMemoryCache {
    private static final int HARD_CACHE_CAPACITY = 40;//强引用队列容量，超过后removeEldestEntry被调用
    // 该类实现了软引用
    private static final ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache
            = new ConcurrentHashMap<String, SoftReference<Bitmap>>(20);

    // 强引用
    private HashMap<String, Bitmap> hashMap = new LinkedHashMap<String, Bitmap>(20, 0.75f, true) {
        // 该方法是当强引用缓存满的时候，则会将缓存清理到软引用缓存中，处于软引用缓存中则会在内存不足的时候被清理
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            boolean result = false;
            // 当size大于40时候
            if (size() > HARD_CACHE_CAPACITY) {
                // 将清出的oldValue放入softCache中
                mSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(
                        eldest.getValue()));
                // Returning true makes LinkedHashMap drop the eldest entry after the put. For
                // example, the 41st insert brings size to 41, the least recently accessed bitmap
                // is copied into the soft map, and the strong map settles back at 40.
                result = true;
            }
            return result;
        }
    };
    /**
     * 根据url查询相应的bitmap
     * *
     */
    public Bitmap getBitmapFromCache(String url) {
        Bitmap bitmap;

        // 先从强引用缓存中查找，从hashMap拿到bitmap返回
        if (hashMap != null && hashMap.size() > 0) {
            // An empty strong map skips straight to the soft tier; otherwise the lookup and
            // reordering run under the map's lock.
            synchronized (hashMap) {
                try {


                    // A get on the access-ordered map already moves the entry to the most recent
                    // end; the remove and put below repeat that move explicitly.
                    bitmap = hashMap.get(url);
                    if (bitmap != null) {
                        // 强引用中找到图片之后进行删除，之后将图片用put方式加入缓存中
                        hashMap.remove(url);
                        hashMap.put(url, bitmap);
                        return bitmap;

                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

            }
        }

        // 若强引用缓存中没找到，则去软引用中找，之后根据情况清除缓存
        if (mSoftBitmapCache != null && !TextUtils.isEmpty(url)) {
            // 取出相应的软引用对象
            SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(url);
            if (bitmapReference != null) {
                try {
                    // get returns null once the collector has cleared the soft reference, which
                    // sends control to the else branch that drops the stale key.
                    bitmap = bitmapReference.get();

                    // 当有SoftReference时是不会被GC的，当内存不足时才会被GC,当然我们也可以强制调用System.gc()来强制GC

                    if (bitmap != null) {
                        // A soft-cache hit promotes the bitmap back into the strong map, under the
                        // same lock as its other writers. That put can in turn push the eldest
                        // strong entry out into the soft cache.
                        synchronized (hashMap) {
                            hashMap.put(url, bitmap);
                        }
                        mSoftBitmapCache.remove(url);
                        // The soft entry is replaced with a fresh SoftReference to the same
                        // bitmap, so the URL stays present in both tiers, as addBitmapToCache
                        // leaves it.
                        mSoftBitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
                        return bitmap;
                    } else {
                        // 当SoftReference获取到内存为空的话，也就是被GC了
                        mSoftBitmapCache.remove(url);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }

        // Null means a miss in both tiers; an empty or null URL is only ever looked up in the
        // strong map.
        return null;
    }

    /**
     * 添加图片到缓存中，同时添加到强引用和软引用中
     */

    public void addBitmapToCache(String url, Bitmap bitmap) {
        // A null bitmap is ignored, so this method never stores null values in either tier.
        if (bitmap != null) {
            // Both puts run under the strong map's lock, and the strong put may itself move an
            // older entry into the soft map during the same call.
            synchronized (hashMap) {
                // 添加bitmap到强引用中
                hashMap.put(url, bitmap);
                // 添加bitmap到软引用中
                mSoftBitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
            }
        }
    }

    /**
     * 删除缓存中的图片
     */
    public void deleteBitmapFromCache(String url) {

        synchronized (hashMap) {
            hashMap.remove(url);
        }

        // Removing the URL from both tiers keeps a deleted bitmap from returning later through
        // promotion of its soft entry.
        mSoftBitmapCache.remove(url);
    }
}
