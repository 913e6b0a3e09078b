/*
 * Downloads a remote text file on a background thread and hands its content to a callback.
 * httpTxtContent sends an HTTP GET with 8-second connect and read timeouts and decodes a 200
 * response body as GB2312. It then passes the reader to parseSrt, which joins the lines into one
 * string. The callback runs on the worker thread, and it is not called for non-HTTP paths, non-200
 * responses or I/O errors.
 */
package com.app.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TxtUtils
{

    public interface OnFileStr
    {
        /**
         * Called on the background thread with the whole text, so any UI work must be posted to
         * the main thread.
         */
        void onFileStr(String str);
    }

    public static void httpTxtContent(final String path, final OnFileStr onFileStr)
    {

        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                // The check matches the scheme anywhere in the string, not only as a prefix; other
                // paths end the thread without calling back.
                if (path.contains("http://") || path.contains("https://"))
                {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(path);
                    HttpParams httpParams = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, 8000);
                    HttpConnectionParams.setSoTimeout(httpParams, 8000);
                    httpGet.setParams(httpParams);
                    HttpResponse httpResponse;
                    try
                    {
                        httpResponse = httpClient.execute(httpGet);
                        // Responses other than 200 fall through silently, with no callback.
                        if (httpResponse.getStatusLine().getStatusCode() == 200)
                        {
                            InputStream inputStream = httpResponse.getEntity().getContent();
                            if (inputStream != null)
                            {
                                // Body bytes are decoded as GB2312 whatever charset the response
                                // declares.
                                InputStreamReader isr = new InputStreamReader(inputStream, "GB2312");
                                if (isr != null)
                                {
                                    String text = parseSrt(isr);
                                    if (onFileStr != null)
                                    {
                                        onFileStr.onFileStr(text);
                                    }
                                }
                            }
                        }
                    } catch (ClientProtocolException e)
                    {
                        e.printStackTrace();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * 读取srt文件内容
     */
    public static String parseSrt(InputStreamReader isr)
    {
        StringBuffer sb = new StringBuffer();
        if (null == isr)
        {
            return sb.toString();
        }
        String line = null;
        BufferedReader br = new BufferedReader(isr);
        try
        {
            // readLine strips line terminators and they are not re-added, so "a\nb" yields "ab".
            while ((line = br.readLine()) != null)
            {
                sb.append(line);
            }
        } catch (Exception e)
        {
            // On a read error the text gathered so far is still returned.
            e.printStackTrace();
        } finally
        {
            try
            {
                // Closing the reader also closes the wrapped stream, so the caller must not reuse
                // it.
                isr.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }


}
