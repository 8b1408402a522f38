/*
 * Hosts the Capacitor web view, registers the app's plugins, and lays a native startup screen over
 * the web view until a page other than the site root commits. A route passed by a widget in an
 * intent extra is loaded at launch and on later intents. A web-view listener sends the root page
 * to the mobile welcome path and removes the overlay once another page shows. If that takes more
 * than 8 seconds, the overlay offers a retry that reloads the page and starts the timer again.
 */
package net.evromex.app;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.WebViewListener;

public class MainActivity extends BridgeActivity {
  /**
   * Extra key the business widget uses to pass a path such as /dashboard/invoices.
   */
  public static final String EXTRA_ROUTE = "net.evromex.app.WIDGET_ROUTE";
  private static final String APP_ORIGIN = "https://www.business-app.example";

  private View startupView;
  private TextView startupMessage;
  private Button retryButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // These plugins are registered before super.onCreate, which builds the bridge from the
    // registered list.
    registerPlugin(EvromexWidgetPlugin.class);
    registerPlugin(EvromexDevicePlugin.class);
    super.onCreate(savedInstanceState);
    // Registered under the same name, this takes the place of the default PushNotifications plugin.
    getBridge().registerPlugin(SafePushNotificationsPlugin.class);
    // The bridge and its web view exist only after super.onCreate, so route handling has to follow
    // it.
    openWidgetRoute(getIntent());
    showStartupView();

    // Keep the startup view until a page other than the public root is visible.
    getBridge().addWebViewListener(new WebViewListener() {
      @Override
      public void onPageStarted(WebView webView) {
        // Runs on every page start and sends a root-page load on to the welcome path.
        redirectPublicRootToAppWelcome(webView);
      }

      @Override
      public void onPageCommitVisible(WebView webView, String url) {
        // The root page never hides the overlay, because the listener is already replacing it.
        if (isPublicRoot(url)) return;
        hideStartupView();
      }
    });
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent makes later getIntent calls return the new intent.
    setIntent(intent);
    openWidgetRoute(intent);
  }

  private void openWidgetRoute(Intent intent) {
    String route = intent.getStringExtra(EXTRA_ROUTE);
    // Only values starting with "/" are used, and they are appended to the fixed origin.
    if (route == null || !route.startsWith("/")) return;
    // Removing the extra keeps the same route from loading again if this intent is handled a
    // second time.
    intent.removeExtra(EXTRA_ROUTE);
    // The load is posted to the web view's queue with a 300 ms delay, so it runs after the current
    // call and after work already queued there.
    getBridge().getWebView().postDelayed(() -> getBridge().getWebView().loadUrl(APP_ORIGIN + route), 300);
  }

  private void redirectPublicRootToAppWelcome(WebView view) {
    String url = view.getUrl();
    if (!isPublicRoot(url)) return;
    view.stopLoading();
    // The public root page is replaced by the app's welcome screen.
    view.loadUrl(APP_ORIGIN + "/mobile");
  }

  private boolean isPublicRoot(String url) {
    if (url == null) return false;
    Uri uri = Uri.parse(url);
    String host = uri.getHost();
    String path = uri.getPath();
    boolean evromexHost = "business-app.example".equalsIgnoreCase(host) || "www.business-app.example".equalsIgnoreCase(host);
    // True for either host spelling, compared case-insensitively, when the path is missing, empty
    // or "/". A query does not matter, so "/?x=1" counts as root while "/mobile" does not.
    return evromexHost && (path == null || path.isEmpty() || "/".equals(path));
  }

  /**
   * The overlay is built in code and added over the bridge's content with addContentView, so it
   * covers the web view without replacing it; a non-null startupView means the overlay is still
   * up.
   */
  private void showStartupView() {
    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setGravity(Gravity.CENTER);
    root.setPadding(dp(24), dp(24), dp(24), dp(24));
    root.setBackgroundColor(Color.rgb(250, 250, 249));
    getWindow().setStatusBarColor(Color.rgb(250, 250, 249));
    getWindow().setNavigationBarColor(Color.rgb(250, 250, 249));
    // Light-bar flags give dark icons against the near-white bars set above.
    getWindow().getDecorView().setSystemUiVisibility(
      View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
    );

    ImageView logo = new ImageView(this);
    logo.setImageResource(R.mipmap.ic_launcher_foreground);
    logo.setContentDescription(null);
    LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(dp(88), dp(88));
    logoParams.setMargins(0, 0, 0, dp(16));
    root.addView(logo, logoParams);

    TextView title = new TextView(this);
    title.setText("Evromex Business");
    title.setTextColor(Color.rgb(28, 25, 23));
    title.setTextSize(26);
    title.setGravity(Gravity.CENTER);
    title.setTypeface(title.getTypeface(), Typeface.BOLD);
    root.addView(title);

    ProgressBar progress = new ProgressBar(this);
    progress.setIndeterminateTintList(ColorStateList.valueOf(Color.rgb(255, 90, 0)));
    LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(dp(28), dp(28));
    progressParams.setMargins(0, dp(20), 0, dp(14));
    root.addView(progress, progressParams);

    startupMessage = new TextView(this);
    startupMessage.setText("Opening your business workspace…");
    startupMessage.setTextColor(Color.rgb(87, 83, 78));
    startupMessage.setTextSize(15);
    startupMessage.setGravity(Gravity.CENTER);
    root.addView(startupMessage);

    retryButton = new Button(this);
    retryButton.setText("Try again");
    retryButton.setTextColor(Color.WHITE);
    retryButton.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(255, 90, 0)));
    retryButton.setVisibility(View.GONE);
    // Retry hides itself, reloads the page and starts the 8-second check again, so the help text
    // comes back if loading stalls again.
    retryButton.setOnClickListener(button -> {
      retryButton.setVisibility(View.GONE);
      startupMessage.setText("Trying again…");
      getBridge().getWebView().reload();
      showSlowConnectionHelpLater();
    });
    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    );
    buttonParams.setMargins(0, dp(18), 0, 0);
    root.addView(retryButton, buttonParams);

    startupView = root;
    addContentView(root, new ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    ));
    showSlowConnectionHelpLater();
  }

  private void showSlowConnectionHelpLater() {
    new Handler(Looper.getMainLooper()).postDelayed(() -> {
      // Checked when the timer fires: once hideStartupView has cleared startupView, pending timers
      // do nothing.
      if (startupView == null || startupView.getVisibility() != View.VISIBLE) return;
      startupMessage.setText("This is taking longer than usual. Check your connection, or try again.");
      retryButton.setVisibility(View.VISIBLE);
    }, 8000);
  }

  private void hideStartupView() {
    if (startupView == null) return;
    View view = startupView;
    // Clearing the field before the fade means a second committed page during the 180 ms animation
    // does not start another fade; the view leaves its parent only when the fade ends.
    startupView = null;
    view.animate()
      .alpha(0)
      .setDuration(180)
      .withEndAction(() -> {
        if (view.getParent() instanceof ViewGroup) {
          ((ViewGroup) view.getParent()).removeView(view);
        }
      })
      .start();
  }

  private int dp(int value) {
    // Converts dp to pixels: at density 2.5, 24 dp becomes 60 px and 88 dp becomes 220 px.
    return Math.round(value * getResources().getDisplayMetrics().density);
  }
}
