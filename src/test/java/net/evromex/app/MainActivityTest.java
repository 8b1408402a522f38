/*
 * Drives MainActivity on Robolectric and checks what a user sees while the web app opens: the URL
 * the bridge's WebView gets, the startup screen laid over it, and how that screen reacts to page
 * events and time. Each test first calls launch, which fills the three fields. Page events are
 * then fed straight into the bridge's WebViewClient, and wait moves the paused main looper's clock
 * so delayed work runs on demand. Timings are pinned by bracketing them, such as a step still
 * pending at 250 ms and done by 300 ms.
 */
package net.evromex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private static final String APP_ORIGIN = "https://www.business-app.example";
  private static final List<String> OPENING = List.of("Evromex Business", "Opening your business workspace…");
  /**
   * Expected visible texts once the slow-connection timer fires, ending with the retry control's
   * label.
   */
  private static final List<String> SLOW = List.of(
      "Evromex Business", "This is taking longer than usual. Check your connection, or try again.", "Try again");

  private ActivityController<MainActivity> controller;
  private WebView webView;
  private WebViewClient engine;

  /** Starts MainActivity as the launcher does, with a widget's route when one is given. */
  private void launch(String route) {
    Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("net.evromex.app");
    // setup() runs create, start and resume, so the bridge and startup screen exist on return; a
    // null route is still put as an extra.
    controller = Robolectric.buildActivity(MainActivity.class, intent.putExtra(MainActivity.EXTRA_ROUTE, route)).setup();
    webView = controller.get().getBridge().getWebView();
    engine = shadowOf(webView).getWebViewClient();
  }

  /** The view over the bridge's layout, or null once it is gone. */
  private ViewGroup startupScreen() {
    // The content frame holds the bridge's layout at index 0 and, while it lasts, the startup
    // screen at index 1; any count other than two is read as the screen being gone.
    ViewGroup content = controller.get().findViewById(android.R.id.content);
    return content.getChildCount() == 2 ? (ViewGroup) content.getChildAt(1) : null;
  }

  /**
   * Reads only direct children and only visible ones, so hidden texts drop out; TextView
   * subclasses such as Button count too.
   */
  private static List<String> shownTexts(ViewGroup screen) {
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < screen.getChildCount(); i++) {
      View child = screen.getChildAt(i);
      if (child instanceof TextView && child.getVisibility() == View.VISIBLE) texts.add(((TextView) child).getText().toString());
    }
    return texts;
  }

  private static void wait(int millis) {
    // Advances the looper's fake clock by millis and runs each task that falls due, which is how
    // the fade and timer delays are crossed.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** Starts loading a page, calling the bridge's WebViewClient as a WebView engine does. */
  private void startLoading(String url) {
    webView.loadUrl(url);
    // The shadow WebView only records loadUrl, so onPageStarted is called by hand for the client's
    // redirect check to run.
    engine.onPageStarted(webView, url, null);
  }

  private void assertLoaded(String url) {
    assertEquals(url, shadowOf(webView).getLastLoadedUrl());
  }

  @Test
  public void startOpensTheWebAppUnderTheStartupScreen() {
    launch(null);
    assertTrue(controller.get().getBridge().getPlugin("EvromexWidget").getInstance() instanceof EvromexWidgetPlugin);
    assertTrue(controller.get().getBridge().getPlugin("PushNotifications").getInstance() instanceof SafePushNotificationsPlugin);
    assertLoaded(APP_ORIGIN);
    assertNotNull(((ImageView) startupScreen().getChildAt(0)).getDrawable());
    assertTrue(startupScreen().getChildAt(2) instanceof ProgressBar);
    assertEquals(OPENING, shownTexts(startupScreen()));
  }

  @Test
  public void publicRootIsRedirectedToTheAppWelcomeAndOtherPagesAreLeftAlone() {
    launch(null);
    // The host match ignores a missing www and letter case, and a trailing slash or a query string
    // still counts as the root.
    for (String root : List.of("https://business-app.example", "https://WWW.Business-App.example/", APP_ORIGIN + "/?ref=ad")) {
      startLoading(root);
      assertLoaded(APP_ORIGIN + "/mobile");
    }
    // A deeper path, and a host that only begins with the app's domain, stay as loaded.
    for (String page : List.of(APP_ORIGIN + "/dashboard", "https://business-app.example.org/")) {
      startLoading(page);
      assertLoaded(page);
    }
  }

  @Test
  public void nonRootCommitFadesTheStartupScreenOutAndTheRootCommitKeepsIt() {
    launch(null);
    engine.onPageCommitVisible(webView, APP_ORIGIN + "/");
    // A commit of the bare root leaves the screen up even a second later; only the /mobile commit
    // starts the fade, which is still running at once and finished within 180 ms.
    wait(1000);
    assertNotNull(startupScreen());
    engine.onPageCommitVisible(webView, APP_ORIGIN + "/mobile");
    assertNotNull(startupScreen());
    wait(180);
    assertNull(startupScreen());
  }

  @Test
  public void slowConnectionOffersARetryThatReloadsAndWaitsAgain() {
    launch(null);
    ViewGroup screen = startupScreen();
    // The slow message falls due between 7000 and 8000 ms after launch.
    wait(7000);
    assertEquals(OPENING, shownTexts(screen));
    wait(1000);
    assertEquals(SLOW, shownTexts(screen));

    // Child 4 is the retry control: a click swaps in the retrying text, reloads once and restarts
    // the same 8000 ms wait.
    screen.getChildAt(4).performClick();
    assertEquals(List.of("Evromex Business", "Trying again…"), shownTexts(screen));
    assertEquals(1, shadowOf(webView).getReloadInvocations());
    wait(8000);
    assertEquals(SLOW, shownTexts(screen));
  }

  @Test
  public void slowConnectionTimerDoesNothingOnceTheScreenIsGone() {
    launch(null);
    ViewGroup screen = startupScreen();
    // Once the screen is removed, its later timer must leave the detached view's texts alone.
    engine.onPageCommitVisible(webView, APP_ORIGIN + "/mobile");
    wait(8000);
    assertEquals(OPENING, shownTexts(screen));
  }

  @Test
  public void widgetRouteAtColdStartLoadsOnce() {
    launch("/dashboard/invoices");
    // The route waits between 250 and 300 ms after launch before it loads over the origin.
    wait(250);
    assertLoaded(APP_ORIGIN);
    wait(50);
    assertLoaded(APP_ORIGIN + "/dashboard/invoices");

    // A repeat pass over the same intent does not reopen the route.
    webView.loadUrl(APP_ORIGIN + "/mobile");
    // Redelivering the launch intent after its route ran must not load that route a second time.
    controller.newIntent(controller.get().getIntent());
    wait(1000);
    assertLoaded(APP_ORIGIN + "/mobile");
  }

  @Test
  public void widgetRouteThroughNewIntentLoadsAndARouteWithoutSlashIsIgnored() {
    launch(null);
    // A route without a leading slash is dropped; one with it loads within 300 ms.
    controller.newIntent(new Intent().putExtra(MainActivity.EXTRA_ROUTE, "dashboard"));
    wait(1000);
    assertLoaded(APP_ORIGIN);
    controller.newIntent(new Intent().putExtra(MainActivity.EXTRA_ROUTE, "/dashboard"));
    wait(300);
    assertLoaded(APP_ORIGIN + "/dashboard");
  }
}
