/*
 * Full-screen dialog, which cannot be cancelled, holding a WebView that posts the stored user id
 * and session to a page and exposes the dialog to that page's JavaScript as "AndroidWebKit". start
 * clears stored values according to its level and then shows a new dialog on the UI thread; the
 * page can hand back credentials through setUserInfo. mActivity must be set before start, because
 * the constructor, the preference helpers and the UI-thread posts all use it. Values persist in
 * the HerculesPreferences file that Hercules also uses.
 */
package com.daldavel.security;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class HerculesDialog extends Dialog {
  public static Activity mActivity;
  private static HerculesDialog mDialog;
  private static String mURL;
  private static String mUserID;
  private static String mUserPW;
  private static String mSession;
  /**
   * Appended as decimal digits to mURL to form the address the dialog posts to.
   */
  private final static int mVersion = 20241120;

  /**
   * Reports a click on each up event that follows a down event, so performClick is called as
   * accessibility tools expect.
   */
  private static class MyWebView extends WebView {
    private boolean clicked = false;
    public MyWebView( Context context ) { super( context ); }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent( MotionEvent event ) {
      // The base WebView still handles every event first, and its result is returned unchanged.
      boolean ret = super.onTouchEvent( event );
      switch( event.getAction() ) {
      case MotionEvent.ACTION_DOWN:
        clicked = true;
        break;
      case MotionEvent.ACTION_UP:
        if ( !clicked ) break;
        clicked = false;
        performClick();
        break;
      }
      return ret;
    }

    @Override
    public boolean performClick() {
      super.performClick();
      return true;
    }
  }

  private MyWebView mWebView = null;

  private HerculesDialog() {
    // Reads the static mActivity, so constructing the dialog before it is set fails.
    super( mActivity, android.R.style.Theme_Translucent_NoTitleBar );
    setCancelable( false );
    setCanceledOnTouchOutside( false );
  }

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );

    Window win = getWindow();
    if (win != null) win.setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );

    mWebView = new MyWebView( mActivity );
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT );
    mWebView.setLayoutParams( lp );
    addContentView( mWebView, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );

    WebSettings webSettings = mWebView.getSettings();
    webSettings.setJavaScriptEnabled( true );
    // mDialog is assigned in start before show triggers onCreate, so the page gets the current
    // dialog object under this name.
    mWebView.addJavascriptInterface( mDialog, "AndroidWebKit" );
    mWebView.setVerticalScrollBarEnabled( false );
    mWebView.setHorizontalScrollBarEnabled( false );
    mWebView.setBackgroundColor( 0xFF282823 );
    // The body has two lines: the stored user id, a newline, then the stored session; either one
    // is empty when unset or cleared by start.
    final String postData = loadProp( "user-id" ) + "\n" + loadProp( "session" );

    mWebView.setWebViewClient( new WebViewClient() {
      @Override
      public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {
        message( "The connection to the server failed!\nPlease try again later." );
        mWebView.loadUrl( "about:blank" );
        // Retries the same post 4000 ms later; each further failure shows the toast again and
        // schedules another retry.
        new Handler().postDelayed( new Runnable() { @Override public void run() { mWebView.postUrl( mURL + mVersion, postData.getBytes() ); } }, 4000 );
      }
      @Override
      public void onReceivedError( WebView view, WebResourceRequest request, WebResourceError error ) {
        // The newer callback is forwarded to the older one so both error paths share the toast and
        // retry.
        onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
      }
    } );
    mWebView.postUrl( mURL + mVersion, postData.getBytes() );
  }

  @JavascriptInterface
  public static void setUserInfo( String userId, String userPw, String session ) {
    mUserID = (userId != null)? userId : "";
    mUserPW = (userPw != null)? userPw : "";
    mSession = (session != null)? session : "";
  }

  /**
   * Level 0 clears both the stored user id and the session, level 1 clears only the session, and 2
   * or more keeps both; for example, start(1) makes the dialog post "<user-id>\n".
   */
  public static void start( int level ) {
    if (level < 1) saveProp( "user-id", "" );
    if (level < 2) saveProp( "session", "" );
    mActivity.runOnUiThread( new Runnable() {
      @Override
      public void run() {
        mDialog = new HerculesDialog();
        mDialog.show();
      }
    } );
  }

  private static void message( final String msg ) {
    mActivity.runOnUiThread( new Runnable() {
      @Override
      public void run() {
        Toast.makeText( mActivity, msg, Toast.LENGTH_SHORT ).show();
      }
    } );
  }

  /**
   * Does nothing when no dialog is shown; clearing mDialog lets a later start create a fresh one.
   */
  private static void close() {
    mActivity.runOnUiThread( new Runnable() {
      @Override
      public void run() {
        if( mDialog != null ) {
          mDialog.dismiss();
          mDialog = null;
        }
      }
    } );
  }

  private static void saveProp( String propName, String propVal ) {
    SharedPreferences preferences = mActivity.getSharedPreferences( "HerculesPreferences", Context.MODE_PRIVATE );
    // apply writes to disk asynchronously, but a loadProp right after it already sees the new
    // value from the in-memory copy.
    preferences.edit().putString( propName, propVal ).apply();
  }

  private static String loadProp( String propName ) {
    SharedPreferences preferences = mActivity.getSharedPreferences( "HerculesPreferences", Context.MODE_PRIVATE );
    String val = preferences.getString( propName, "" );
    // A missing key reads as "".
    return (val != null) ? val : "";
  }
}
