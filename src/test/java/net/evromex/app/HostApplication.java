package net.evromex.app;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part, not the app's: the WebView package that a device has installed and Robolectric lacks,
 * which Capacitor's bridge checks before it loads the web app.
 */
public class HostApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    PackageInfo webView = new PackageInfo();
    webView.packageName = "com.google.android.webview";
    webView.versionName = "140.0.7339.0";
    ShadowWebView.setCurrentWebViewPackage(webView);
  }
}
