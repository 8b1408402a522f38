/*
 * Renders the launched activity's window and both widgets to PNG files and prints their visible
 * texts, for looking at output rather than asserting on it. The activity comes from the package's
 * launch intent, so the same start path as a launcher tap runs. Each widget is placed through the
 * shadow widget manager and its inflated view taken. Native graphics mode makes drawing produce
 * real pixels.
 */
package net.evromex.app;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Starts the app on Robolectric as a device would: MainActivity from the launcher, and both widgets placed as a
 * launcher places them. Prints what shows and saves PNGs under target/. Not a test: README.md gives its command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
  @Test
  public void start() throws IOException {
    Context context = RuntimeEnvironment.getApplication();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class,
        context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
    System.out.println("WebView: " + shadowOf(activity.getBridge().getWebView()).getLastLoadedUrl());
    View window = activity.getWindow().getDecorView();
    // The decor view already has its size from setup, so that size is reused.
    show("Startup screen", window, window.getWidth(), window.getHeight(), "target/start-window.png");

    ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(context));
    show("Business widget", launcher.getViewFor(launcher.createWidget(BusinessWidgetProvider.class,
        R.layout.widget_business_overview)), 360, 220, "target/widget-business.png");
    show("Stats widget", launcher.getViewFor(launcher.createWidget(EvromexStatsWidget.class,
        R.layout.widget_evromex_stats)), 360, 220, "target/widget-stats.png");
  }

  private static void show(String name, View view, int width, int height, String file) throws IOException {
    System.out.println(name + ": " + texts(view));
    // Exact specs force the view to the given size; a widget view is detached, so measure and
    // layout must run before draw or it has no size. Widgets are drawn at 360 by 220 pixels.
    view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    view.layout(0, 0, width, height);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    // FileOutputStream needs target/ to exist under the working directory; the quality value 100
    // is ignored for PNG, which is lossless.
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  private static String texts(View view) {
    // An invisible view hides its whole subtree, so nothing below it is read.
    if (view.getVisibility() != View.VISIBLE) return "";
    if (view instanceof TextView) return "[" + ((TextView) view).getText() + "] ";
    StringBuilder texts = new StringBuilder();
    // Walks depth-first in child order; the instanceof check in the loop condition makes a plain
    // leaf give an empty string, and each TextView prints as its text in brackets followed by a
    // space.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      texts.append(texts(((ViewGroup) view).getChildAt(i)));
    }
    return texts.toString();
  }
}
