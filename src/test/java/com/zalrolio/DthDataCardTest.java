package com.zalrolio;

import static com.zalrolio.AppDriver.*;
import static com.zalrolio.PrepaidTest.currentList;
import static com.zalrolio.PrepaidTest.text;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5, 6 and 8: DTH and data-card recharge in the home screen's tabs 2 and 3. */
@RunWith(RobolectricTestRunner.class)
public class DthDataCardTest {

  @Before
  public void setUp() throws Exception {
    backend();
  }

  @Test
  public void dthPlanPickFillsTheAmount() {
    DTH dth = service(1, DTH.class, R.id.spinner2);
    View browse = dth.findViewById(R.id.browse_dth);
    select(dth, R.id.spinner2, "Tata Sky");
    assertEquals(View.VISIBLE, browse.getVisibility());
    select(dth, R.id.spinner1, "Delhi");
    browse.performClick();
    DTHPlanTabActivity browser = follow(dth, DTHPlanTabActivity.class);
    assertEquals(4, browser.getActionBar().getTabCount());
    browser.getActionBar().setSelectedNavigationItem(3);
    ListView annual = PrepaidTest.currentListAt(browser, 3);
    waitFor("annual packs", () -> annual.getAdapter() != null);
    assertEquals(1, annual.getAdapter().getCount());
    annual.getAdapter().getView(0, null, annual).findViewById(R.id.price).performClick();
    assertEquals("2600", text(dth, R.id.edit_message1));
    assertTrue(browser.isFinishing());
  }

  @Test
  public void dthChecksNumberThenPaysFromTheWallet() throws Exception {
    DTH dth = service(1, DTH.class, R.id.spinner2);
    type(dth, R.id.edit_message, "123");
    dth.findViewById(R.id.dthrecharge).performClick();
    assertEquals("Enter DTH number", ShadowToast.getTextOfLatestToast());
    type(dth, R.id.edit_message, "1234567890");
    type(dth, R.id.edit_message1, "250");
    select(dth, R.id.spinner2, "Tata Sky");
    select(dth, R.id.spinner1, "Delhi");
    dth.findViewById(R.id.dthrecharge).performClick();
    confirm("500.0", true);
    waitForDialog("Recharge Success");
    assertEquals("1,250.00", backendSays("BAL " + USER));
  }

  @Test
  public void dataCardPlanPickFillsTheAmountNotTheNumber() {
    DataCard card = service(2, DataCard.class, R.id.spinner2);
    type(card, R.id.datacard_number, "12345678");
    select(card, R.id.spinner2, "Airtel Data Card");
    select(card, R.id.spinner1, "Delhi");
    card.findViewById(R.id.browse_datacard).performClick();
    DatacardPlanTabActivity browser = follow(card, DatacardPlanTabActivity.class);
    assertEquals(2, browser.getActionBar().getTabCount());
    browser.getActionBar().setSelectedNavigationItem(1);
    ListView threeG = PrepaidTest.currentListAt(browser, 1);
    waitFor("3G plans", () -> threeG.getAdapter() != null);
    threeG.getAdapter().getView(0, null, threeG).findViewById(R.id.price).performClick();
    assertEquals("255", text(card, R.id.amount));
    assertEquals("12345678", text(card, R.id.datacard_number));
  }

  @Test
  public void dataCardChecksNumberThenPaysFromTheWallet() throws Exception {
    DataCard card = service(2, DataCard.class, R.id.spinner2);
    card.findViewById(R.id.datarecharge).performClick();
    assertEquals("Data Card Number must be 7 to 12", ShadowToast.getTextOfLatestToast());
    type(card, R.id.datacard_number, "12345678");
    type(card, R.id.amount, "600");
    select(card, R.id.spinner2, "Reliance Netconnect");
    select(card, R.id.spinner1, "Karnataka");
    card.findViewById(R.id.datarecharge).performClick();
    confirm("500.0", true);
    assertEquals("600.0 is greater than account balance 500.0", ShadowToast.getTextOfLatestToast());
    type(card, R.id.amount, "125");
    card.findViewById(R.id.datarecharge).performClick();
    confirm("500.0", true);
    waitForDialog("Recharge Success");
    assertEquals("1,375.00", backendSays("BAL " + USER));
  }
}
