/*
 * Sends fire-and-forget GET requests to tracking URLs and logs only their outcome. ping puts the
 * error code into the URL's [ERRORCODE] placeholder, picks a plain or TLS connection from the URL
 * prefix, allows 3 seconds each to connect and to read, and logs the status code or the exception
 * text without reading any response body. pingAll starts one new thread per list entry, each
 * calling ping with code 0, so it returns at once and the requests run concurrently in no set
 * order.
 */
package com.tnkfactory.ad.pub.net;


import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.pub.ssl.TlsSocketFactory;

import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

public final class UrlPinger {

    public static UrlPinger instance;

    public static UrlPinger getInstance() {
        if (instance == null)
            instance = new UrlPinger();

        return instance;
    }

    // desc : url의 항목에 실패에러 코드를 넣어서 ping
    public static void ping(String url, int errCode) {
        Object obj = null;
        String nRet = null;
        if (url != null) {
            // String.replace swaps every occurrence, so with errCode 404 the URL
            // "...?e=[ERRORCODE]" becomes "...?e=404".
            url = url.replace("[ERRORCODE]", errCode + "");
        }
        if (!url.startsWith("https")) {
            try {
                HttpURLConnection conn =  (HttpURLConnection) new URL(url).openConnection();       
                // obj keeps the connection so the finally block can disconnect it even when
                // getResponseCode throws.
                obj = conn;
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                conn.setDoOutput(false);
                conn.setUseCaches(false);
                conn.setRequestMethod("GET");

                int nResponseCode = conn.getResponseCode();
                nRet = "HTTP ResponseCode : " + nResponseCode;
                conn.disconnect();
            } catch (Exception e) {
                nRet = e.toString();
            } finally {
                if (obj != null) {
                    try {
                        ((HttpURLConnection) obj).disconnect();
                    } catch (Exception ex) {

                    }
                }
            }
        } else {
            try {
                HttpsURLConnection conn =  (HttpsURLConnection) new URL(url).openConnection();
                conn.setReadTimeout(3000);
                conn.setConnectTimeout(3000);
                conn.setDoOutput(false);
                conn.setUseCaches(false);
                conn.setRequestMethod("GET");               
                // The socket factory is set before getResponseCode, the call that actually opens
                // the connection.
                conn.setSSLSocketFactory(new TlsSocketFactory());
                int nResponseCode = conn.getResponseCode();
                nRet = "Https ResponseCode : " + nResponseCode;
                conn.disconnect();
            } catch (SocketException e) {

            } catch (Exception e) {

            }
        }

        Logger.d("https invoke " + url + " : return code = " + nRet);          
    }

    // desc : 성공에러 url들이 들어간 urlList를 ping
    public static void pingAll(ArrayList urlList) {
        if (urlList == null || urlList.isEmpty()) {
            return;
        } else {
            Iterator iter = urlList.iterator();
            while(iter.hasNext()) {
                // Elements are cast to String in the caller's thread, so a non-String element
                // throws there and ends the loop.
                final String eachUrl = (String) iter.next();
                // eachUrl is a fresh final per iteration, so each thread captures its own URL.
                Thread pingThread = new Thread(() -> {
                    try {
                        ping(eachUrl, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                
                pingThread.start();
            }
        }
    }    
}
