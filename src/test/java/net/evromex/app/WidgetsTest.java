/*
 * Places both home-screen widgets through the shadow widget manager after seeding the shared
 * preferences file they read, then checks the texts they draw and the activity intents their taps
 * start. The business widget shows whole-unit totals and gives each tappable area its own route
 * extra. The stats widget shows a dash for any metric not marked available, a sync line built from
 * the stored time, and a compact revenue figure.
 */
package net.evromex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
  /**
   * JUnit builds a new instance per test and Robolectric resets app state, so each test starts
   * with empty preferences.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  private final SharedPreferences values = app.getSharedPreferences(BusinessWidgetProvider.PREFERENCES, Context.MODE_PRIVATE);
  private final ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));

  private View place(Class<? extends AppWidgetProvider> provider, int layout) {
    // createWidget runs the provider's update and returns the new id, whose inflated view is then
    // looked up.
    return launcher.getViewFor(launcher.createWidget(provider, layout));
  }

  static String text(View widget, int id) {
    return ((TextView) widget.findViewById(id)).getText().toString();
  }

  private Intent tap(View widget, int id) {
    widget.findViewById(id).performClick();
    // The click fires the widget's pending intent; the next started activity is taken off the
    // shadow's queue, so each tap is checked alone.
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    return started;
  }

  @Test
  public void businessWidgetShowsTheTotalsAndEachTapOpensItsOwnRoute() {
    values.edit().putInt("bookings", 1234).putInt("orders", 56).putLong("sales_cents", 123456789L).commit();
    View widget = place(BusinessWidgetProvider.class, R.layout.widget_business_overview);
    assertEquals("1234", text(widget, R.id.widget_bookings_value));
    assertEquals("56", text(widget, R.id.widget_orders_value));
    // 123456789 cents is 1,234,567.89; the figure drops the cents and groups thousands.
    assertEquals("E1,234,567", text(widget, R.id.widget_sales_value));

    Map<Integer, String> routes = Map.of(
        R.id.widget_root, "/dashboard",
        R.id.widget_booking_link, "/dashboard/booking-links",
        R.id.widget_invoices, "/dashboard/invoices");
    // Each area gets its own tap, and each must carry only its own route.
    routes.forEach((id, route) -> assertEquals(route, tap(widget, id).getStringExtra(MainActivity.EXTRA_ROUTE)));
  }

  @Test
  public void businessWidgetShowsANegativeTotalAsZero() {
    values.edit().putLong("sales_cents", -500L).commit();
    // -500 cents is clamped to 0 rather than shown negative.
    assertEquals("E0", text(place(BusinessWidgetProvider.class, R.layout.widget_business_overview), R.id.widget_sales_value));
  }

  @Test
  public void statsWidgetShowsDashesAndTheSyncPromptUntilSyncedAndOpensTheApp() {
    View widget = place(EvromexStatsWidget.class, R.layout.widget_evromex_stats);
    assertEquals("Evromex overview", text(widget, R.id.widget_business_name));
    assertEquals("—", text(widget, R.id.widget_bookings_value));
    assertEquals("—", text(widget, R.id.widget_views_value));
    assertEquals("—", text(widget, R.id.widget_revenue_value));
    assertEquals("Open Evromex to sync", text(widget, R.id.widget_updated));
    // With no stored data, each metric shows a dash and the tap carries the dashboard URL as data,
    // not as a route extra.
    assertEquals("https://www.business-app.example/dashboard", tap(widget, R.id.widget_root).getDataString());
  }

  @Test
  public void statsWidgetShowsAvailableMetricsGroupedAndTheLastSync() {
    // pageViews has a stored 99 but is flagged unavailable, so its dash wins; bookings at 12345 is
    // available and shows grouped.
    values.edit()
        .putString("businessName", "Lwazi Salon")
        .putBoolean("bookingsAvailable", true).putLong("bookings", 12345L)
        .putBoolean("pageViewsAvailable", false).putLong("pageViews", 99L)
        .putLong("updatedAt", System.currentTimeMillis() - 5 * 60_000L)
        .commit();
    View widget = place(EvromexStatsWidget.class, R.layout.widget_evromex_stats);
    assertEquals("Lwazi Salon", text(widget, R.id.widget_business_name));
    assertEquals("12,345", text(widget, R.id.widget_bookings_value));
    assertEquals("—", text(widget, R.id.widget_views_value));
    // The pattern allows any number of minutes, since the stored time is five minutes before now
    // and the widget reads the clock later.
    assertTrue(text(widget, R.id.widget_updated), text(widget, R.id.widget_updated).matches("Updated \\d+ minutes ago"));
  }

  @Test
  public void statsWidgetShowsRevenueCompactly() {
    // Cents are divided by 100 first: 1,234,567.89 becomes 1.2M, 2,500 becomes 2.5K and keeps its
    // sign when negative, 500 shows bare, and 123.45 keeps its cents below a thousand.
    Map<Long, String> shown = Map.of(
        123456789L, "E1.2M",
        250000L, "E2.5K",
        -250000L, "E-2.5K",
        50000L, "E500",
        12345L, "E123.45");
    shown.forEach((cents, expected) -> {
      // The flag and amount are overwritten and a fresh widget placed for each pair; Map.of
      // iteration order is unspecified, so no pair may depend on another.
      values.edit().putBoolean("revenueCentsAvailable", true).putLong("revenueCents", cents).commit();
      assertEquals(expected, text(place(EvromexStatsWidget.class, R.layout.widget_evromex_stats), R.id.widget_revenue_value));
    });
  }
}
