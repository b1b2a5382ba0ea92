/*
 * Loads image files from disk, shrinks them to fit within a target width and height, and writes
 * the result back over the same path as PNG. Loading goes through loadLocalImage and resizing
 * through resizeImageIfNecessary, which returns null when no resize is needed.
 * resizeAndSaveImageIfNecessary writes only a non-null result, so images already within bounds are
 * left untouched on disk.
 */
package com.veltevia.ads.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class MSImageHelpers
{
    public static final Bitmap.CompressFormat COMPRESSION_FORMAT = Bitmap.CompressFormat.PNG;
    public static final int COMPRESSION_QUALITY = 100;

    /**
     * Returns null for a null or empty path, or when decoding fails; when decoding fails the file
     * is also deleted, so a later load of the same path finds nothing.
     */
    public static Bitmap loadLocalImage(String imageFilepath)
    {
        Bitmap img = null;

        if(imageFilepath != null && !imageFilepath.equals(""))
        {
            img = BitmapFactory.decodeFile(imageFilepath);

            if(img == null)
            {
                // Undecodable files are removed from the cache
                File file = new File(imageFilepath);
                if(file.exists())
                    file.delete();

                Log.e("VelteVia", "Unable to decode bitmap file: " + imageFilepath);
            }
        }

        return img;
    }

    public static void writeToCacheFile(Bitmap image, String imageFilepath)
    {
        if(image != null)
        {
            try
            {
                // The false flag truncates any existing file rather than appending to it.
                OutputStream output = new FileOutputStream(new File(imageFilepath), false);
                image.compress(COMPRESSION_FORMAT, COMPRESSION_QUALITY, output);
                output.close();

            }
            catch (Exception e)
            {
                Log.e("VelteVia", "Couldn't write asset to file", e);
            }
        }
    }

    public static void resizeAndSaveImageIfNecessary(String imageFilepath, int targetWidth, int targetHeight)
    {
        Bitmap image = loadLocalImage(imageFilepath);
        resizeAndSaveImageIfNecessary(image, imageFilepath, targetWidth, targetHeight);
    }

    public static void resizeAndSaveImageIfNecessary(Bitmap image, String imageFilepath, int targetWidth, int targetHeight)
    {
        Bitmap newImage = resizeImageIfNecessary(image, targetWidth, targetHeight);

        if(newImage != null)
            writeToCacheFile(newImage, imageFilepath);
    }

    /**
     * Only ever shrinks, and keeps the aspect ratio by using the smaller of the two ratios.
     * Example: a 600x400 image with target 300x300 gives ratios 0.5 and 0.75, so 0.5 is used and
     * the result is 300x200. Returns null when the image is null or already fits.
     */
    private static Bitmap resizeImageIfNecessary(Bitmap image, int targetWidth, int targetHeight)
    {
        Bitmap bitmap = null;

        if(image == null)
            return null;

        boolean scaleDown = false;

        if(image.getWidth() > targetWidth ||
           image.getHeight() > targetHeight)
        {
            scaleDown = true;
        }

        int newWidth = 0;
        int newHeight = 0;

        if(scaleDown)
        {
            double wRatio = (double)targetWidth / image.getWidth();
            double hRatio = (double)targetHeight / image.getHeight();

            double resizeRatio = Math.min(wRatio, hRatio);

            newWidth = (int)Math.floor(image.getWidth() * resizeRatio);
            newHeight = (int)Math.floor(image.getHeight() * resizeRatio);

            if(newWidth != image.getWidth() ||
               newHeight != image.getHeight())
            {
                bitmap = Bitmap.createScaledBitmap(image, newWidth, newHeight, true);
            }
        }


        return bitmap;
    }
}
