/*
 * Streams the body of a URL into a file at a given path and reports RESULT_OK or RESULT_ERROR. The
 * download runs only when VelteViaImpl.deviceStatus reports a network; otherwise nothing is
 * written and RESULT_OK is returned. Any exception during file creation, connection or copying
 * deletes the file and yields RESULT_ERROR.
 */
package com.veltevia.ads.util;

import android.util.Log;

import com.veltevia.ads.managers.VelteViaImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class MSDownloadHelper
{
    public static final int BUFFER_SIZE = 4096;

    public static final Integer RESULT_OK = 0;
    public static final Integer RESULT_ERROR = 1;

    public static Integer StreamDownloadToFile(String resourceURL, String fileSavePath)
    {
        Integer returnValue = RESULT_OK;

        if(VelteViaImpl.deviceStatus.isNetworkAvaliable())
        {
            InputStream inputStream = null;
            OutputStream outputStream = null;

            File cacheFile = null;

            // Bytes are copied through this one 4096-byte buffer, so memory use does not grow with
            // the download size.
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead = -1;

            try
            {
                cacheFile = new File(fileSavePath);
                if(!cacheFile.exists())
                    cacheFile.createNewFile();

                // Replaces whatever the file already holds at this path.
                outputStream = new FileOutputStream(cacheFile);

                URL url = new URL(resourceURL);
                URLConnection conn = url.openConnection();
                inputStream = conn.getInputStream();

                // read returns -1 only at end of stream, so the loop stops there; a read of 0
                // bytes writes nothing and the loop continues.
                while ((bytesRead = inputStream.read(buffer, 0, BUFFER_SIZE)) >= 0)
                {
                    outputStream.write(buffer, 0, bytesRead);
                }
            }
            catch (Exception e)
            {
                // Drop the partially written file
                if(cacheFile != null && cacheFile.exists())
                    cacheFile.delete();

                Log.e("VelteVia", "Error downloading " + resourceURL + " to " + fileSavePath);

                returnValue = RESULT_ERROR;
            }
            finally
            {
                // Exceptions while closing are swallowed, so they never change the result already
                // chosen.
                try
                {
                    outputStream.close();
                    inputStream.close();
                }
                catch (Exception e) {}
            }
        }

        return returnValue;
    }
}
