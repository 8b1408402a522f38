/*
 * Renders a home-screen widget of three totals kept in a shared preferences file, and links its
 * tappable areas to routes in the main activity. The widget host calls onUpdate with its own ids,
 * while refresh lets other app code redraw every placed instance. Both paths end in updateWidget,
 * which reads the file again each time, so new values must be written before refresh is called.
 */
package net.evromex.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Home-screen widget showing booking, order and sales totals read from PREFERENCES.
 * EvromexWidgetPlugin.update writes those values.
 */
public class BusinessWidgetProvider extends AppWidgetProvider {
  /**
   * Package-private so the stats widget and the plugin open the same file; the three keys below
   * must match the keys the plugin writes.
   */
  static final String PREFERENCES = "evromex_business_widget";
  private static final String KEY_BOOKINGS = "bookings";
  private static final String KEY_ORDERS = "orders";
  private static final String KEY_SALES_CENTS = "sales_cents";

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    for (int appWidgetId : appWidgetIds) updateWidget(context, appWidgetManager, appWidgetId);
  }

  static void refresh(Context context) {
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    ComponentName component = new ComponentName(context, BusinessWidgetProvider.class);
    // If no instance of this provider is placed, the array is empty and nothing is redrawn.
    int[] ids = manager.getAppWidgetIds(component);
    for (int id : ids) updateWidget(context, manager, id);
  }

  private static void updateWidget(Context context, AppWidgetManager manager, int widgetId) {
    SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_business_overview);
    // Missing keys fall back to 0, so a widget placed before the first sync shows zeros.
    views.setTextViewText(R.id.widget_bookings_value, String.valueOf(preferences.getInt(KEY_BOOKINGS, 0)));
    views.setTextViewText(R.id.widget_orders_value, String.valueOf(preferences.getInt(KEY_ORDERS, 0)));
    views.setTextViewText(R.id.widget_sales_value, formatEmalangeni(preferences.getLong(KEY_SALES_CENTS, 0)));
    // Each route gets its own request code because PendingIntents that differ only in extras count
    // as the same one, and FLAG_UPDATE_CURRENT would then give all three areas the last route.
    views.setOnClickPendingIntent(R.id.widget_root, routeIntent(context, "/dashboard", 100));
    views.setOnClickPendingIntent(R.id.widget_booking_link, routeIntent(context, "/dashboard/booking-links", 101));
    views.setOnClickPendingIntent(R.id.widget_invoices, routeIntent(context, "/dashboard/invoices", 102));
    manager.updateAppWidget(widgetId, views);
  }

  private static PendingIntent routeIntent(Context context, String route, int requestCode) {
    // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on top, which then gets the route
    // through onNewIntent rather than onCreate.
    Intent intent = new Intent(context, MainActivity.class)
      .putExtra(MainActivity.EXTRA_ROUTE, route)
      .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  /**
   * Negative input clamps to 0 and integer division drops the cents; 123456 cents gives 1234,
   * which UK grouping shows as E1,234.
   */
  private static String formatEmalangeni(long cents) {
    long whole = Math.max(0, cents) / 100L;
    return "E" + NumberFormat.getNumberInstance(Locale.UK).format(whole);
  }
}
