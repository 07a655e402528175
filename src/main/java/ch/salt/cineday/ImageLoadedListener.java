/*
 * Callback that receives the Bitmap once an image has been loaded.
 */
package ch.salt.cineday;

import android.graphics.Bitmap;

public interface ImageLoadedListener {

    public void imageLoaded(Bitmap image);


}
