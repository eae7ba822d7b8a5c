/*
 * Static helpers around a native security library: a static block loads the library behind four
 * native methods, and reflection reaches two optional guard client classes to read their versions
 * and pass a user id. Guard events arrive through setAppGuardData, which turns each one into a
 * JSON record in the shared mAppGuardData map and stamps mLastUpdated; getAppGuardData serializes
 * that map. The class also makes a persistent 12-digit instance id in the HerculesPreferences
 * store and sends plain HTTP GET or POST requests. Its proxy and VPN checks read mContext, so it
 * must be set before they are called.
 */
package com.daldavel.security;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.ProxyInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Hercules {
  public static final int mVersion = 20241120;
  /**
   * Keyed by the positive event id as a string; a later event with the same id replaces the
   * earlier record.
   */
  public static final JSONObject mAppGuardData = new JSONObject();
  /**
   * Seconds since the epoch when setAppGuardData last stored a record; stays 0 until one is
   * stored.
   */
  public static long mLastUpdated;
  /**
   * Must be assigned before the proxy and VPN checks, which reach the connectivity service through
   * it.
   */
  public static Context mContext;
  /**
   * Cached by getUniqueInstanceId, so the preferences are read only while this is null or empty.
   */
  public static String mUniqueUserId = "";

  /**
   * Implemented by the library loaded below; if loading failed, calls to these throw
   * UnsatisfiedLinkError.
   */
  public static native int initialize( Activity activity, String appKey );
  public static native void setDeviceId( String deviceID );
  public static native void setPlayerId( String userId );
  public static native void setDevBuild( String defReportUrl );

  static {
    try {
      // A load failure is swallowed so the class still initializes; only the native methods become
      // unusable.
      System.loadLibrary( "Hercules" );
    } catch (UnsatisfiedLinkError e) {
    }
  }

  /*---------------------------
  | APPGUARD FUNCTIONS BEGIN
  ---------------------------*/
  public static void setAppguardUserId( String uid ) {
    try {
      // Sdk.Version is present: no user id is set
      Class.forName( "com.inca.security.AppGuard.Sdk.Version" );
    } catch (Exception e) {
      // otherwise hand the user id to AppGuardClient.setUserId()
      try {
        // Any failure here, including an absent class, is ignored, so the caller never sees an
        // error.
        Class app = Class.forName( "com.inca.security.AppGuard.AppGuardClient" );
        Method setUserId = app.getDeclaredMethod( "setUserId", String.class );
        Object guard = app.newInstance();
        setUserId.invoke( guard, uid );
      } catch (Exception ex) {
      }
    }
  }

  /**
   * Example: eventId -7 stores {"time":t} under "7", while eventId 7 stores {"time":t,"kill":1}
   * under the same key and replaces it; an eventId of 0 stores nothing.
   */
  public static void setAppGuardData( int eventId, byte[] data, EventParser userFunc ) {
    if (eventId == 0) {
      return;
    }

    try {
      // a positive event id marks a kill event; a negative one is stored by its absolute value
      // event data is collected into a json container keyed by event id
      int blockEvent = 0;
      if (eventId > 0) {
        blockEvent = 1;
      } else {
        eventId = -eventId;
      }
      JSONObject event = new JSONObject();
      event.put( "time", System.currentTimeMillis() / 1000 );
      if (blockEvent != 0) {
        event.put( "kill", 1 );
      }
      // A null or empty payload, or one made of a single zero byte, leaves the record without a
      // data field.
      if (data != null && data.length > 0 && !(data.length == 1 && data[0] == 0)) {
        Object[] res = null;
        try {
          // One string result is stored as is and several as a JSON array; a non-string element
          // throws ClassCastException, which is caught below.
          res = userFunc.parse( eventId, data );
          if (res != null && res.length > 0) {
            if (res.length == 1) {
              event.put( "data", (String)res[0] );
            } else {
              JSONArray records = new JSONArray();
              for (int i=0;i<res.length;++i) {
                records.put( (String)res[i] );
              }
              event.put( "data", records );
            }
          }
        } catch (Exception e) {
          res = null;
        }
        // Fallback when the parser returned nothing, threw, or gave a non-string: the raw bytes
        // are decoded with the platform default charset.
        if (res == null || res.length == 0) {
          try {
            event.put( "data", new String( data, 0, data.length ) );
          } catch (Exception e) {
          }
        }
      }
      mAppGuardData.put( String.valueOf( Math.abs( eventId ) ), event );
      // Set only after the record has been put, so an exception earlier leaves the timestamp
      // unchanged.
      mLastUpdated = System.currentTimeMillis() / 1000;
    } catch (Exception e) {
    }
  }

  public static String getAppGuardData() {
    return mAppGuardData.toString();
  }

  /**
   * Returns "" when the client class or its getVersion call is unavailable; otherwise the version
   * text is followed by two constants in hex, so for example 255 is appended as " Sdk:ff".
   */
  public static String getAppguardVersion() {
    String version;
    try {
      Class app = Class.forName( "com.inca.security.AppGuard.AppGuardClient" );
      Method getVersion = app.getDeclaredMethod( "getVersion" );
      Object guard = app.newInstance();
      version = (String)getVersion.invoke( guard );
    } catch (Exception e) {
      return "";
    }
    if (version == null) {
      version = "";
    } else {
      try {
        // Both lines share one try, so if the Sdk constant cannot be read, the Extra part is
        // skipped too.
        version += " Sdk:" + String.format( "%x", Class.forName( "com.inca.security.AppGuard.Sdk.Version" ).getField( "SDK_VERSION" ).getInt( null ) );
        version += " Extra:" + String.format( "%x", Class.forName( "com.inca.security.AppGuard.Extra.Version" ).getField( "EXTRA_VERSION" ).getInt( null ) );
      } catch (Exception e) {
      }
    }
    return version;
  }

  /**
   * Reads a private field of the client singleton and calls a private revision method on it; the
   * result has the form "Rev:<rev> Sdk:<ver>", or "" when something is missing or the revision is
   * not positive.
   */
  public static String getXigncodeVersion() {
    String version = "";
    try {
      Class xigncodeClient = Class.forName( "com.wellbia.xigncode.XigncodeClient" );
      Object xigncodeClientObj = xigncodeClient.getMethod( "getInstance" ).invoke( null );

      Field f = xigncodeClient.getDeclaredField( "mXigncodeClient" );
      f.setAccessible( true );

      Object wellbia = f.get( xigncodeClientObj );
      if (wellbia == null) return "";

      Class xigncodeZcWaveClient = wellbia.getClass();

      Method getRevision = xigncodeZcWaveClient.getDeclaredMethod( "ZCWAVE_GetRevision" );
      getRevision.setAccessible( true );
      int rev = (int)getRevision.invoke( wellbia );
      if (rev <= 0) return version;

      version = "Rev:" + rev;
      // A failure from here on still returns the "Rev:" part already built.
      Field myJAR_VERSION = xigncodeZcWaveClient.getDeclaredField( "JAR_VERSION" );
      myJAR_VERSION.setAccessible( true );
      int ver = myJAR_VERSION.getInt( wellbia );
      version += " Sdk:" + ver;
    } catch (Exception e) {
    }
    return version;
  }

  /*------------------------
  APPGUARD FUNCTIONS END
  ------------------------*/

  public static String getUniqueInstanceId( Activity activity ) {
    /*--------------------
    UNIQUE INSTANCE ID
    --------------------*/
    if (mUniqueUserId == null || mUniqueUserId.equals( "" )) {
      // The HerculesPreferences file is shared with HerculesDialog, which keeps its own keys in
      // it.
      SharedPreferences settings = activity.getSharedPreferences( "HerculesPreferences", Context.MODE_PRIVATE );
      mUniqueUserId = settings.getString( "unique-instance-id", "" );
      if (mUniqueUserId == null || mUniqueUserId.equals( "" )) {
        String uuid = UUID.randomUUID().toString();
        // Takes the first 12 hex digits of the UUID and skips the dash at index 8; the largest
        // value is 0xffffffffffff, so parsing into a long cannot overflow.
        String num = uuid.substring( 0, 8 ) + uuid.substring( 9, 13 );
        // Example: hex "0000000003e8" is 1000, which is padded to "000000001000" and then grouped
        // as "0000-0000-1000".
        uuid = String.format( Locale.US, "%012d", Math.abs( Long.parseLong( num, 16 ) % 1000000000000L ) );
        mUniqueUserId = uuid.substring( 0, 4 ) + "-" + uuid.substring( 4, 8 ) + "-" + uuid.substring( 8, 12 );
        settings.edit().putString( "unique-instance-id", mUniqueUserId ).apply();
      }
    }
    return mUniqueUserId;
  }
  
  /**
   * Sends GET when postData is null and otherwise POST with a raw octet-stream body. Returns the
   * whole response body, an empty array for an empty body, or null on any failure, including an
   * error status, because getInputStream throws then.
   */
  public static byte[] HttpRequest( String url, byte[] postData ) {
    byte[] result = null;
    try {
      URL url_addr = new URL(url);
      HttpURLConnection urlc = (HttpURLConnection)url_addr.openConnection();
      try {
        // Output must be enabled before getOutputStream can be used for the POST body.
        urlc.setDoOutput( postData != null );
        urlc.setUseCaches( false );
        urlc.setDefaultUseCaches( false );
        /* Method, Content-Type */
        if (postData == null) {
          urlc.setRequestMethod( "GET" );
        } else {
          urlc.setRequestMethod( "POST" );
          urlc.setRequestProperty( "Content-Type", "application/octet-stream" );
          OutputStream out = urlc.getOutputStream();
          out.write( postData );
          out.close();
        }
        /* Send the request data to the server and read the return content */
        InputStream in = urlc.getInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data = new byte[4096];
        while (true) {
          int len = in.read( data );
          if (len < 0) break;
          bos.write( data, 0, len );
        }
        result = bos.toByteArray();
        in.close();
        bos.close();
      } finally {
        /* Connection termination */
        urlc.disconnect();
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Reports a proxy only while Wi-Fi or WiMAX is connected and the http.proxyHost system property
   * is non-empty.
   */
  private static boolean getProxyConnStatus_Lollipop() {
			ConnectivityManager cm = (ConnectivityManager) mContext.
					getSystemService( Context.CONNECTIVITY_SERVICE );

			boolean is_wifi_conn =  false;
			boolean is_wimax_conn = false;
			boolean is_proxy_conn = false;

			NetworkInfo wifi_nif = cm.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
			if( wifi_nif != null ) { is_wifi_conn = wifi_nif.isConnected(); }

			NetworkInfo wimax_nif = cm.getNetworkInfo( ConnectivityManager.TYPE_WIMAX );
			if( wimax_nif != null ) { is_wimax_conn = wimax_nif.isConnected(); }

			if( is_wifi_conn == true || is_wimax_conn == true ) {
				String proxyAddress = System.getProperty("http.proxyHost");
				if( proxyAddress != null && !proxyAddress.equals("") ) {
					is_proxy_conn = true;
				}
				else {
					is_proxy_conn = false;
				}
			}
			else {
				is_proxy_conn = false;
			}

			return is_proxy_conn;
  }

  /**
   * True only when the default proxy has a non-empty host; any exception, such as one from an
   * unset mContext, yields false.
   */
  public static boolean getProxyConnStatus() {
    try {
      ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService( Context.CONNECTIVITY_SERVICE );
      ProxyInfo proxy = cm.getDefaultProxy();
      if( proxy != null ) {
        String host = proxy.getHost();
        return ( host != null && !host.equals("") );
      }
      return false;
    }
    catch( Exception ex ) { }
    return false;
  }

  /**
   * True when the active network's capabilities include VPN transport; no active network or any
   * exception gives false.
   */
  public static boolean getVPNConnStatus() {
    try {
      ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService( Context.CONNECTIVITY_SERVICE );
      NetworkCapabilities cap = cm.getNetworkCapabilities( cm.getActiveNetwork() );
      boolean is_vpn_conn = ( cap != null && cap.hasTransport( NetworkCapabilities.TRANSPORT_VPN ) );
      return is_vpn_conn;
    }
    catch( Exception ex ) { }
    return false;
  }
}
