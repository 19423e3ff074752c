package com.zalrolio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubs.StubServer;

/**
 * The start command (README): runs the launcher, SplashScreen, under Robolectric against the
 * backend stand-in, starts each activity that the app starts as Android would, then prints the
 * screen it ends on and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

  @Test
  public void start() throws Exception {
    StubServer.start();
    Activity current = Robolectric.buildActivity(SplashScreen.class).setup().get();
    Intent next;
    while ((next = nextStarted(current)) != null) {
      Class<? extends Activity> cls =
          Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
      current = Robolectric.buildActivity(cls, next).setup().get();
    }
    System.out.println("Screen: " + current.getClass().getSimpleName() + " - " + current.getTitle());
    print(current.getWindow().getDecorView(), "  ");
    System.out.println("Saved " + save(current, "start.png"));
  }

  /** Lets the activity work until it starts another one, or until it has waited 5 s for the user. */
  static Intent nextStarted(Activity a) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      Intent next = shadowOf(a).getNextStartedActivity();
      if (next != null) return next;
      Thread.sleep(10);
    }
    return null;
  }

  static void print(View v, String indent) {
    if (v.getVisibility() != View.VISIBLE) return;
    if (v instanceof EditText) {
      EditText e = (EditText) v;
      System.out.println(indent + "field [" + e.getHint() + "]: " + e.getText());
    } else if (v instanceof Button) {
      System.out.println(indent + "button (" + ((Button) v).getText() + ")");
    } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      System.out.println(indent + ((TextView) v).getText());
    } else if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        print(((ViewGroup) v).getChildAt(i), indent);
      }
    }
  }

  /** Draws the activity's window into target/<name> as a PNG. */
  static File save(Activity a, String name) throws Exception {
    shadowOf(Looper.getMainLooper()).idle();
    View root = a.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new android.graphics.Canvas(bitmap));
    File file = new File(System.getProperty("stub.out", "target"), name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }
}
