/*
 * Renders a second widget layout from the same preferences file, showing a name, bookings,
 * revenue, page views and a relative sync time. Each metric is shown only when a matching flag,
 * the key followed by "Available", is true; otherwise the widget shows a dash. updateAll redraws
 * every placed instance and onUpdate serves the host's requests, and both go through update.
 * Tapping anywhere on the widget opens the main activity at the dashboard.
 */
package net.evromex.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import java.util.Locale;

public class EvromexStatsWidget extends AppWidgetProvider {
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    for (int widgetId : appWidgetIds) update(context, appWidgetManager, widgetId);
  }

  static void updateAll(Context context) {
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    ComponentName component = new ComponentName(context, EvromexStatsWidget.class);
    for (int widgetId : manager.getAppWidgetIds(component)) update(context, manager, widgetId);
  }

  private static void update(Context context, AppWidgetManager manager, int widgetId) {
    SharedPreferences values = context.getSharedPreferences(BusinessWidgetProvider.PREFERENCES, Context.MODE_PRIVATE);
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_evromex_stats);
    // A stored name replaces this default text.
    views.setTextViewText(R.id.widget_business_name, values.getString("businessName", "Evromex overview"));
    views.setTextViewText(R.id.widget_bookings_value, metric(values, "bookings"));
    views.setTextViewText(R.id.widget_revenue_value, money(values));
    views.setTextViewText(R.id.widget_views_value, metric(values, "pageViews"));

    // 0 means no sync time is stored; otherwise the epoch-millisecond value is shown relative to
    // now at minute resolution, so a value five minutes old reads roughly as "Updated 5 minutes
    // ago".
    long updatedAt = values.getLong("updatedAt", 0);
    CharSequence updatedText = updatedAt == 0
        ? "Open Evromex to sync"
        : "Updated " + DateUtils.getRelativeTimeSpanString(updatedAt, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    views.setTextViewText(R.id.widget_updated, updatedText);

    // The explicit class sends this ACTION_VIEW intent to MainActivity, whatever other apps handle
    // the URI.
    Intent launchApp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.business-app.example/dashboard"), context, MainActivity.class);
    launchApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    PendingIntent pending = PendingIntent.getActivity(context, 0, launchApp, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    views.setOnClickPendingIntent(R.id.widget_root, pending);

    manager.updateAppWidget(widgetId, views);
  }

  /**
   * The flag is checked first so an absent metric shows a dash rather than 0; present values use
   * US grouping, so 12345 becomes "12,345".
   */
  private static String metric(SharedPreferences values, String key) {
    boolean available = values.getBoolean(key + "Available", false);
    if (!available) return "—";
    return String.format(Locale.US, "%,d", values.getLong(key, 0L));
  }

  private static String money(SharedPreferences values) {
    if (!values.getBoolean("revenueCentsAvailable", false)) return "—";
    // Cents become units: 250000000 cents is 2500000.0, shown as E2.5M, and 123456 cents is
    // 1234.56, shown as E1.2K.
    double amount = values.getLong("revenueCents", 0L) / 100.0;
    // The thresholds compare the magnitude, so negative amounts are abbreviated the same way and
    // keep their sign.
    double magnitude = Math.abs(amount);
    if (magnitude >= 1_000_000) return String.format(Locale.US, "E%.1fM", amount / 1_000_000);
    if (magnitude >= 1_000) return String.format(Locale.US, "E%.1fK", amount / 1_000);
    // Below 1000, whole amounts drop their decimals: 5000 cents shows as E50, and 5050 cents shows
    // as E50.50.
    return amount == Math.rint(amount) ? String.format(Locale.US, "E%,.0f", amount) : String.format(Locale.US, "E%,.2f", amount);
  }
}
