/*
 * Sends calls into the running app the way the page's JavaScript does, through the bridge's
 * androidBridge interface, and reads back the JavaScript the bridge evaluates as its reply. It
 * checks the widget plugin's update against stored values and drawn widgets, that push calls
 * without Firebase set up answer with an error instead of stopping the activity, and that the
 * device plugin is registered under its name.
 */
package net.evromex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
  /**
   * A fragment of the bridge's reply JSON, matched with contains so the callback wrapper around it
   * does not matter.
   */
  private static final String NOT_CONFIGURED =
      "\"success\":false,\"error\":{\"message\":\"Push notifications are not configured for this app build.\"}";

  private MainActivity activity;

  @Before
  public void start() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /** Calls as the web page does, through the bridge's JavaScript interface, and returns the bridge's answer. */
  private String call(String plugin, String method, String options) throws InterruptedException {
    WebView webView = activity.getBridge().getWebView();
    MessageHandler page = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
    // The message is the bridge's call envelope; callbackId can stay fixed because each call is
    // awaited before the next is sent.
    page.postMessage("{\"callbackId\":\"1\",\"pluginId\":\"" + plugin + "\",\"methodName\":\"" + method + "\",\"options\":" + options + "}");
    CountDownLatch handled = new CountDownLatch(1);
    // Queued on the bridge's executor after the plugin call, so its countdown shows the call has
    // run; the main looper is then idled so the posted reply is evaluated.
    activity.getBridge().execute(handled::countDown);
    assertTrue(handled.await(10, TimeUnit.SECONDS));
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(webView).getLastEvaluatedJavascript();
  }

  @Test
  public void widgetUpdateStoresTheFiguresAndRedrawsPlacedBusinessWidgets() throws InterruptedException {
    AppWidgetManager launcher = AppWidgetManager.getInstance(activity);
    // A widget is placed first so the update has something to redraw.
    int widgetId = shadowOf(launcher).createWidget(BusinessWidgetProvider.class, R.layout.widget_business_overview);

    String answer = call("EvromexWidget", "update", "{\"bookings\":12,\"orders\":7,\"salesCents\":\"250000\"}");
    assertTrue(answer, answer.contains("\"success\":true,\"data\":{\"updated\":true}"));
    View widget = shadowOf(launcher).getViewFor(widgetId);
    assertEquals("12", WidgetsTest.text(widget, R.id.widget_bookings_value));
    assertEquals("7", WidgetsTest.text(widget, R.id.widget_orders_value));
    // salesCents arrives as a string; 250000 cents is 2,500 whole units, shown with a grouping
    // comma.
    assertEquals("E2,500", WidgetsTest.text(widget, R.id.widget_sales_value));
  }

  @Test
  public void widgetUpdateStoresZeroForMistakes() throws InterruptedException {
    call("EvromexWidget", "update", "{\"bookings\":12,\"orders\":7,\"salesCents\":\"250000\"}");
    // A negative count, a missing orders field and a non-numeric amount each store 0, overwriting
    // the earlier 12, 7 and 250000; the -1 defaults prove each key was written.
    String answer = call("EvromexWidget", "update", "{\"bookings\":-3,\"salesCents\":\"abc\"}");
    assertTrue(answer, answer.contains("\"updated\":true"));
    SharedPreferences values = activity.getSharedPreferences(BusinessWidgetProvider.PREFERENCES, Context.MODE_PRIVATE);
    assertEquals(0, values.getInt("bookings", -1));
    assertEquals(0, values.getInt("orders", -1));
    assertEquals(0, values.getLong("sales_cents", -1));
  }

  @Test
  public void pushCallsAreRejectedWithoutFirebaseAndTheAppKeepsRunning() throws InterruptedException {
    String answer = call("PushNotifications", "register", "{}");
    assertTrue(answer, answer.contains(NOT_CONFIGURED));
    answer = call("PushNotifications", "unregister", "{}");
    assertTrue(answer, answer.contains(NOT_CONFIGURED));
    // The rejection comes back as a failed call, not as an exception that closes the activity.
    assertFalse(activity.isFinishing());
  }

  @Test
  public void deviceIsRegisteredUnderItsName() {
    assertTrue(activity.getBridge().getPlugin("EvromexDevice").getInstance() instanceof EvromexDevicePlugin);
  }
}
