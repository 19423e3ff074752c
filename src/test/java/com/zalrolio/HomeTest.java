package com.zalrolio;

import static com.zalrolio.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The home screen after log-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class HomeTest {

  @Before
  public void setUp() throws Exception {
    backend();
  }

  @Test
  public void homeShowsBalanceAndTheSevenServiceTabs() throws Exception {
    MainActivity main = login(USER, PASSWORD);
    assertEquals("₹500.00", MainActivity.bal.getText().toString());
    TabHost tabHost = tabHost(main);
    TabWidget tabs = tabHost.getTabWidget();
    String[] labels = TABS;
    assertEquals(labels.length, tabs.getTabCount());
    for (int i = 0; i < labels.length; i++) {
      assertEquals(labels[i],
          ((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
    }
    assertTrue(manager(tabHost).getActivity("Mobile") instanceof Prepaid);
    StartApp.save(main, "home.png");

    tabHost.setCurrentTab(1);
    DTH dth = (DTH) manager(tabHost).getActivity("DTH");
    assertNotNull(dth);
    assertSame(main, dth.getParent());

    backendSays(USER + " AT 9876543210 100 DL");
    main.onResume();
    waitFor("balance refresh", () -> MainActivity.bal.getText().toString().equals("₹400.00"));
  }

  @Test
  public void menuPutsEachFragmentIntoTheFrame() {
    MainActivity main = login(USER, PASSWORD);
    Class<?>[] fragments = {TabActivtyLayout.class, RechargeHistory.class,
        WalletTranactionReaport.class, TransferMoney.class, WalletToWallet.class, null,
        ChangePassword.class, Setting.class, StaticPage.class, TermsConditions.class};
    for (int i = fragments.length - 1; i >= 0; i--) {
      if (fragments[i] == null) continue;
      shadowOf(main).clickMenuItem(i);
      waitFor("fragment " + i, () -> true);
      Fragment shown = main.getFragmentManager().findFragmentById(R.id.frame_container);
      assertEquals(fragments[i], shown.getClass());
    }
    shadowOf(main).clickMenuItem(5);
    waitForDialog("Enter Amount");
  }
}
