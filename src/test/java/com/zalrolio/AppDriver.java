/*
 * Drives the app under Robolectric for the tests in this package: it starts StubServer, logs in
 * through LoginActivity, switches the home screen's TabHost to a service activity, fills in fields
 * and spinners, and answers the payment dialog. Almost every step goes through waitFor, which runs
 * the main looper in short slices and polls a condition so that replies from the server reach the
 * UI before a test reads it. The helpers build on one another: service calls login and then tab,
 * and select and confirm wait for spinner entries or a dialog before they act. backendSays asks
 * the server over HTTP directly, so tests can check what the app sent without relying on its
 * screens.
 */
package com.zalrolio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stubs.StubServer;

/** Test-side driver: starts the backend stand-in and waits on the app as a user would. */
final class AppDriver {
  /**
   * login uses these through service, and the tests put USER into backendSays queries, so the
   * server's seed data must know this account.
   */
  static final String USER = "9876543210", PASSWORD = "pass123";

  /**
   * Only static helpers, so there are no instances.
   */
  private AppDriver() {}

  /** Starts the stand-in (once per JVM) with its seed data loaded afresh. */
  static void backend() throws Exception {
    StubServer.start();
  }

  /** Runs the main looper, letting background tasks finish, until the condition holds. */
  static void waitFor(String what, BooleanSupplier condition) {
    // The 20-second limit is wall-clock time for the whole wait. Each pass idles the looper for 10
    // ms of its own clock and then sleeps 10 ms of real time.
    long deadline = System.currentTimeMillis() + 20000;
    while (true) {
      // Idling comes before the check so that work already posted to the main thread, such as
      // delivered results or toasts, has run when the condition is read.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      if (condition.getAsBoolean()) return;
      // fail throws an AssertionError, so the loop ends here once the deadline has passed.
      if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
      try {
        // The real sleep gives threads off the main looper, such as HTTP calls, time to finish.
        // idleFor only moves the main looper's clock.
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  static void waitForToast(String text) {
    // Only the most recent toast counts, and it must match exactly, so a later toast with other
    // text hides an earlier match.
    waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
  }

  /** Waits for the latest dialog whose view tree shows the text. */
  static Dialog waitForDialog(String text) {
    // The latest dialog is read again on each poll, so a newer dialog replaces an older one. It
    // must be showing and hold the text somewhere in its decor view.
    waitFor("dialog " + text, () -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().isShowing()
        && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    return ShadowDialog.getLatestDialog();
  }

  /**
   * Depth-first search of the view tree that matches on substring containment in any TextView,
   * which includes buttons and edit fields. Visibility is not checked, so hidden views also match.
   */
  static boolean shows(View v, String text) {
    if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
    if (v instanceof android.view.ViewGroup) {
      android.view.ViewGroup g = (android.view.ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) if (shows(g.getChildAt(i), text)) return true;
    }
    return false;
  }

  /** The activity that the given one started last, created and shown as Android would. */
  static <T extends Activity> T follow(Activity from, Class<T> cls) {
    // getNextStartedActivity takes the intent off the shadow's queue, so a second call sees the
    // next started activity, not this one.
    Intent next = shadowOf(from).getNextStartedActivity();
    if (next == null || !next.getComponent().getClassName().equals(cls.getName())) {
      fail("expected " + cls.getSimpleName() + " to be started, got " + next);
    }
    // The activity is built from the very intent that was started, so its extras reach it. setup
    // then takes it through create, start and resume and makes it visible.
    return Robolectric.buildActivity(cls, next).setup().get();
  }

  /**
   * tab looks up each tab's activity by the label at the same index, so order and spelling must
   * match the ids the home screen uses. A mismatch yields a null activity.
   */
  static final String[] TABS = {"Mobile", "DTH", "Data Card", "Landline", "Electricity", "Gas",
      "Insurance"};

  static TabHost tabHost(MainActivity main) {
    // Throws ClassCastException if frame_container holds any fragment other than TabActivtyLayout.
    Fragment f = main.getFragmentManager().findFragmentById(R.id.frame_container);
    return ((TabActivtyLayout) f).tabHost;
  }

  static LocalActivityManager manager(TabHost tabHost) {
    // Read by reflection because TabHost keeps its LocalActivityManager in a private field.
    return ReflectionHelpers.getField(tabHost, "mLocalActivityManager");
  }

  /** Switches the home screen to the service tab and returns the activity created inside it. */
  static <T extends Activity> T tab(MainActivity main, int index, Class<T> cls) {
    TabHost tabHost = tabHost(main);
    // The tab has to be switched first so that its content activity exists before the manager is
    // asked for it.
    tabHost.setCurrentTab(index);
    T activity = cls.cast(manager(tabHost).getActivity(TABS[index]));
    // The condition is always true, so this only runs one looper slice to let the new tab's posted
    // work run.
    waitFor("tab " + TABS[index], () -> true);
    return activity;
  }

  /** Logs in and opens the service tab, its providers loaded. */
  static <T extends Activity> T service(int index, Class<T> cls, int operatorSpinner) {
    T activity = tab(login(USER, PASSWORD), index, cls);
    Spinner operators = (Spinner) activity.findViewById(operatorSpinner);
    // Waits for more than one entry, so the operator list counts as loaded only once the request
    // has added entries.
    waitFor("operators", () -> operators.getAdapter() != null && operators.getCount() > 1);
    return activity;
  }

  /** Selects the spinner entry with that label, as a user's tap does. */
  static void select(Activity a, int spinnerId, String label) {
    Spinner spinner = (Spinner) a.findViewById(spinnerId);
    waitFor("spinner entries", () -> spinner.getAdapter() != null && spinner.getCount() > 1);
    for (int i = 0; i < spinner.getCount(); i++) {
      // Compares the adapter item's toString exactly, and the first matching position wins.
      if (spinner.getItemAtPosition(i).toString().equals(label)) {
        spinner.setSelection(i);
        // Runs one looper slice so the spinner's selection listener fires before the test goes on.
        waitFor("layout", () -> true);
        return;
      }
    }
    // Reached only when no entry's label matches.
    fail("no " + label + " in the spinner");
  }

  static void type(Activity a, int editTextId, String text) {
    ((TextView) a.findViewById(editTextId)).setText(text);
  }

  /** Answers the confirm dialog: wallet or gateway, then its button. */
  static void confirm(String balance, boolean wallet) {
    // The dialog text embeds the balance as the app formats it, so callers pass it in that form,
    // for example "500.0", which matches "(Your balance ₹500.0 )".
    Dialog dialog = waitForDialog("(Your balance ₹" + balance + " )");
    ((RadioButton) dialog.findViewById(wallet ? R.id.evoilat : R.id.gateway)).setChecked(true);
    dialog.findViewById(R.id.recharge).performClick();
  }

  /** What the stand-in answers to a message, as the app would send it. */
  static String backendSays(String message) throws Exception {
    // Only spaces are encoded, so a message must otherwise be URL-safe. For example "BAL
    // 9876543210" is sent as "...message=6%20BAL%209876543210".
    URL url = new URL("http://127.0.0.1:8089/api/android.aspx?from=123&message=6%20"
        + message.replace(" ", "%20"));
    try (InputStream in = url.openStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /** Logs in through LoginActivity and returns the MainActivity it opens, its balance shown. */
  static MainActivity login(String user, String password) {
    // setup creates and resumes the login screen so its views and click listener are ready.
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    ((TextView) login.findViewById(R.id.user_id)).setText(user);
    ((TextView) login.findViewById(R.id.password)).setText(password);
    login.findViewById(R.id.login).performClick();
    // The login screen finishes itself after a successful login, and only then has it started
    // MainActivity for follow to find.
    waitFor("login", login::isFinishing);
    MainActivity main = follow(login, MainActivity.class);
    // MainActivity.bal is static. More than one character means the balance has been filled in
    // from the server.
    waitFor("balance", () -> MainActivity.bal.getText().length() > 1);
    return main;
  }
}
