package com.alsavik.mm.sng.tuna.stickercamera.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class ImagePool {
    private HashMap<String, Bitmap> mMap;
    private LinkedBlockingQueue<String> mKeyQueue;
    private int mCapacity;
    private int mCurrentCapacity;
    
    /**
     * Creates a new ImagePool structure with specified size
     * 
     * @param size Total size of the image pool
     */
    @SuppressLint("UseSparseArrays")
	public ImagePool(int size) {
        mCapacity = size;
        mCurrentCapacity = 0;
        mKeyQueue = new LinkedBlockingQueue<String>(size); 
        mMap = new HashMap<String, Bitmap>();
    }

    /**
     * The read is not synchronized with putImage. Both a missing key and a key stored with a null
     * bitmap give null.
     */
    public Bitmap getImage(String key) {

        if(mMap.containsKey(key)) {
        	return mMap.get(key);
        }else {
        	return null;
        }
        
    }

    public void putImage(String key, Bitmap value) {
        synchronized (this) {
        	// a key put again replaces its image and counts as the newest
        	if(mKeyQueue.remove(key)) {
        		mCurrentCapacity--;
        	}
            // pool is full: evict the oldest inserted image
            if(mCurrentCapacity >= mCapacity) {
                String oldKey = mKeyQueue.poll(); 
                mMap.remove(oldKey); 
                mCurrentCapacity--;
            }

            // insert
            if(mCurrentCapacity < mCapacity) {
                mKeyQueue.add(key); 
                mMap.put(key, value); 
                mCurrentCapacity++;
            }
        }
    }    
}
