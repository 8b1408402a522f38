/*
 * Registered under the default push plugin's name and permission alias, this class passes register
 * and unregister on to the parent plugin. When the parent throws an IllegalStateException, the
 * call is rejected with a readable message and the error, so the exception does not leave the
 * plugin method.
 */
package net.evromex.app;

import android.Manifest;

import com.capacitorjs.plugins.pushnotifications.PushNotificationsPlugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;

@CapacitorPlugin(
  name = "PushNotifications",
  permissions = {
    @Permission(alias = "receive", strings = { Manifest.permission.POST_NOTIFICATIONS })
  }
)
public class SafePushNotificationsPlugin extends PushNotificationsPlugin {
  @Override
  @PluginMethod
  public void register(final PluginCall call) {
    try {
      super.register(call);
    } catch (IllegalStateException error) {
      call.reject("Push notifications are not configured for this app build.", error);
    }
  }

  @Override
  @PluginMethod
  public void unregister(final PluginCall call) {
    try {
      super.unregister(call);
    } catch (IllegalStateException error) {
      call.reject("Push notifications are not configured for this app build.", error);
    }
  }
}
