/*
 * Declares a Capacitor plugin registered under the name EvromexDevice, adding no methods of its
 * own.
 */
package net.evromex.app;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "EvromexDevice")
public class EvromexDevicePlugin extends Plugin {
}
