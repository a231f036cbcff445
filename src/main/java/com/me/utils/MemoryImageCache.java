/*
 * Keeps bitmaps in memory by URL, evicting the least recently used ones once their total byte size
 * passes a limit. cache holds the bitmaps, accessOrder lists keys from oldest to newest use, and
 * size tracks their total bytes. get and put update all three while holding a lock on cache, and
 * put trims the cache when size exceeds limit.
 */
package com.me.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MemoryImageCache {
	private static final String TAG = "ImageMemoryCache";
	private Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private LinkedList<String> accessOrder = new LinkedList<String>();
	private long size = 0;
	private long limit = 1000000;

	/**
	 * Replaces the 1000000 default with half the max heap, e.g. a 268435456-byte heap gives a
	 * 134217728-byte limit.
	 */
	public MemoryImageCache() {
		// use half of available heap size
		setLimit(Runtime.getRuntime().maxMemory() / 2);
	}

	public void setLimit(long new_limit) {
		this.limit = new_limit;
	}

	public Bitmap get(String imageUrl) {
		synchronized (cache) {
			if (!cache.containsKey(imageUrl)) {
				return null;
			}
			// remove from access list
			String key = removeOrder(imageUrl);
			// add as most recently used
			if (key != null) {
				accessOrder.add(key);
			}
			return cache.get(imageUrl);
		}
	}

	/**
	 * Linear scan, so its cost grows with the number of entries; it is called only while the lock
	 * on cache is held.
	 */
	private String removeOrder(String imageUrl) {
		String key;
		int c = 0;
		while (c < accessOrder.size()) {
			key = accessOrder.get(c);
			if (key.equals(imageUrl)) {
				accessOrder.remove(c);
				return key;
			}
			c++;
		}
		return null;
	}

	public void put(String imageUrl, Bitmap bitmap) {
		synchronized (cache) {
			// if element exist then subtract this size from cache size
			if (cache.containsKey(imageUrl)) {
				size -= getSizeInBytes(cache.get(imageUrl));
				removeOrder(imageUrl);
			}
			accessOrder.add(imageUrl);
			cache.put(imageUrl, bitmap);
			size += getSizeInBytes(bitmap);
			checkSize();
		}
	}

	/**
	 * Once size passes limit, evicts from the oldest end down to 75% of limit, e.g. limit 1000
	 * trims until size is at most 750.
	 */
	private void checkSize() {
		if (size > limit) {
			// delete 25%
			long newSize = (long) (limit * 0.75f);
			// remove eldest elements until cache size is lower then newSize
			Bitmap img;
			String key;
			while (size > newSize) {
				key = accessOrder.getFirst();
				img = cache.get(key);
				size -= getSizeInBytes(img);
				cache.remove(key);
				accessOrder.removeFirst();
			}
			// Logs the remaining entry count, not the byte size.
			android.util.Log.i(TAG, "Clean cache. New size " + cache.size());
		}
	}

	public void clear() {
		synchronized (cache) {
			cache.clear();
			accessOrder.clear();
			size = 0;
		}
	}

	private long getSizeInBytes(Bitmap bitmap) {
		// Row bytes times height, e.g. a 100x100 ARGB_8888 bitmap is 400 x 100 = 40000 bytes; null
		// counts as zero.
		return bitmap == null ? 0 : bitmap.getRowBytes() * bitmap.getHeight();
	}
}
