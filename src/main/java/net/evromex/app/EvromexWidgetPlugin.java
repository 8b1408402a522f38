/*
 * A Capacitor method called from the web layer with new totals. It stores them in the business
 * widget's preferences file, redraws that widget, and resolves with updated set to true.
 */
package net.evromex.app;

import android.content.Context;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "EvromexWidget")
public class EvromexWidgetPlugin extends Plugin {
  @PluginMethod
  public void update(PluginCall call) {
    Integer bookings = call.getInt("bookings");
    Integer orders = call.getInt("orders");
    // Sales arrive as a string and are parsed to a long; a missing value is "0", and text that is
    // not a number becomes 0.
    String salesCentsValue = call.getString("salesCents", "0");
    long salesCents;
    try {
      salesCents = Long.parseLong(salesCentsValue);
    } catch (NumberFormatException error) {
      salesCents = 0;
    }

    // Null counts become 0 and negatives clamp to 0; apply updates the in-memory preferences at
    // once, so refresh sees the new values.
    getContext()
      .getSharedPreferences(BusinessWidgetProvider.PREFERENCES, Context.MODE_PRIVATE)
      .edit()
      .putInt("bookings", bookings == null ? 0 : Math.max(0, bookings))
      .putInt("orders", orders == null ? 0 : Math.max(0, orders))
      .putLong("sales_cents", Math.max(0, salesCents))
      .apply();
    BusinessWidgetProvider.refresh(getContext());

    JSObject result = new JSObject();
    result.put("updated", true);
    call.resolve(result);
  }
}
