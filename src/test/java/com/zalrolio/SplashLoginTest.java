package com.zalrolio;

import static com.zalrolio.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stubs.StubServer;

/** The start's version check and the log-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashLoginTest {
  Context app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    backend();
  }

  @Test
  public void noNetworkShowsNoNetworkScreenAndToast() {
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(null);
    SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
    assertNull(splash.findViewById(R.id.progress));
    assertTrue(shows(splash.getWindow().getDecorView(), "No network connection"));
    assertEquals("No Network Connected", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void sameVersionOpensLogin() {
    SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
    waitFor("splash to finish", splash::isFinishing);
    follow(splash, LoginActivity.class);
  }

  @Test
  public void otherVersionAsksForDownload() throws Exception {
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
        .versionName = "0.9";
    SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
    waitForDialog("New Version Available ! Please Download");
    assertFalse(splash.isFinishing());
  }

  @Test
  public void otherVersionWithoutAStoreLinkStillAsks() {
    ReflectionHelpers.setStaticField(StubServer.class, "version", "1.1");
    ReflectionHelpers.setStaticField(StubServer.class, "storeLink", ""); // the reply is "1.1,"
    Robolectric.buildActivity(SplashScreen.class).setup();
    waitForDialog("New Version Available ! Please Download");
  }

  @Test
  public void goodPasswordStoresLoginAndOpensHome() {
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    login(USER, PASSWORD);
    SharedPreferences prefs = app.getSharedPreferences("LoginPrefs", 0);
    assertEquals(USER, prefs.getString("userid", null));
    assertEquals(PASSWORD, prefs.getString("password", null));
    assertEquals("ravi@example.com", prefs.getString("emailid", null));
    assertEquals(WalletToWallet.getMobileIP(), prefs.getString("IPaddress", null));
    assertEquals("a1b2c3d4", prefs.getString("imei_number", null));
  }

  @Test
  public void emptyFieldOrWrongPasswordStaysOnLogin() {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    ((TextView) login.findViewById(R.id.user_id)).setText(USER);
    login.findViewById(R.id.login).performClick();
    assertEquals("Please enter User ID and Password", ShadowToast.getTextOfLatestToast());
    ((TextView) login.findViewById(R.id.password)).setText("wrong");
    login.findViewById(R.id.login).performClick();
    waitForToast("Invalid User ID or Password");
    assertFalse(login.isFinishing());
    assertNull(shadowOf(login).getNextStartedActivity());
  }
}
