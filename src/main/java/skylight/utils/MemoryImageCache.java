/*
 * Holds bitmaps in memory by URL and evicts the least recently used entries once an estimated byte
 * total passes a limit. A map stores the bitmaps, and a list keeps keys from oldest to newest use.
 * get and put move a key to the end, and checkSize removes keys from the front. Every public
 * mutation and read synchronizes on the map, so the map, the list and size change together.
 */
package skylight.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MemoryImageCache
{
    private static final String TAG = "ImageMemoryCache";

    private Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
    private LinkedList<String> accessOrder = new LinkedList<String>();

    /**
     * Running sum of rowBytes*height for all cached bitmaps, kept equal to the sum over the map.
     */
    private long size = 0;
    /**
     * Overwritten by the constructor with half of the maximum heap.
     */
    private long limit = 1000000L;

    public MemoryImageCache()
    {
        setLimit( Runtime.getRuntime().maxMemory() / 2 );
    }

    /**
     * Not synchronized, and it does not trim the cache. A lower limit only takes effect at the
     * next put.
     */
    public void setLimit(long new_limit)
    {
        limit = new_limit;
    }

    public Bitmap get(String imageUrl)
    {
        synchronized ( cache ) {
            if ( !cache.containsKey( imageUrl ) )
                return null;

            // Moves the key to the most recently used end. A stored null bitmap is also returned
            // as null.
            String temp = removeOrder( imageUrl );
            if ( temp != null )
                accessOrder.add( temp );

            return cache.get( imageUrl );
        }
    }

    /**
     * Linear scan, so each get or put costs time proportional to the number of entries.
     */
    private String removeOrder( String imageUrl )
    {
        for ( int i = 0; i < accessOrder.size(); i ++ ) {
            final String item = accessOrder.get( i );
            if ( item.equals( imageUrl ) ) {
                accessOrder.remove( i );
                return item;
            }
        }

        return null;
    }

    public void put( String imageUrl, Bitmap bitmap )
    {
        synchronized ( cache ) {
            // Subtracts the old bitmap's bytes before replacing it, so re-putting the same URL
            // does not count it twice.
            if ( cache.containsKey( imageUrl ) )
                size -= getSizeInBytes( cache.get( imageUrl ) );

            removeOrder( imageUrl );
            accessOrder.add( imageUrl );
            cache.put( imageUrl, bitmap );
            size += getSizeInBytes( bitmap );
            checkSize();
        }
    }

    private void checkSize()
    {
        // Trims below the limit to leave headroom. With a limit of 1,000,000, a total of 1,200,000
        // is cut to at most 750,000, oldest entries first, and the bitmap just added can be
        // evicted too.
        if ( size > limit ) {
            long newSize = (long) (limit * 0.75f);

            while( size > newSize ) {
                String str = accessOrder.getFirst();
                Bitmap img = cache.get( str );
                size -= getSizeInBytes( img );
                cache.remove( str );
                accessOrder.removeFirst();
            }

            android.util.Log.i( TAG, "Clean cache. New size "+cache.size() );
        }
    }

    public void clear()
    {
        synchronized ( cache ) {
            cache.clear();
            accessOrder.clear();
            size = 0;
        }
    }

    private long getSizeInBytes( Bitmap bitmap )
    {
        // A null bitmap counts as zero bytes, which keeps size consistent when null values are
        // stored.
        return bitmap == null ? 0L : bitmap.getRowBytes() * bitmap.getHeight();
    }
}
