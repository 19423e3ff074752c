/*
 * Tests the DTH and data-card screens through AppDriver. Each test logs in and opens its tab, then
 * either browses plans in the plan activity that the screen starts and checks that picking one
 * fills only the amount, or walks through validation toasts to a wallet payment checked against
 * StubServer's balance. The last test clears the server's circle data to see which spinners still
 * fill when that request fails.
 */
package com.zalrolio;

import static com.zalrolio.AppDriver.*;
import static com.zalrolio.PrepaidTest.currentList;
import static com.zalrolio.PrepaidTest.text;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stubs.StubServer;

/** DTH and data-card recharge in the home screen's tabs 2 and 3. */
@RunWith(RobolectricTestRunner.class)
public class DthDataCardTest {

  @Before
  public void setUp() throws Exception {
    backend();
  }

  @Test
  public void dthPlanPickFillsTheAmount() {
    // Index 1 is "DTH" in TABS, and spinner2 holds its operators.
    DTH dth = service(1, DTH.class, R.id.spinner2);
    View browse = dth.findViewById(R.id.browse_dth);
    select(dth, R.id.spinner2, "Tata Sky");
    // The browse button is shown once an operator is selected.
    assertEquals(View.VISIBLE, browse.getVisibility());
    select(dth, R.id.spinner1, "Delhi");
    browse.performClick();
    DTHPlanTabActivity browser = follow(dth, DTHPlanTabActivity.class);
    assertEquals(4, browser.getActionBar().getTabCount());
    for (int i = 1; i < 4; i++) {
      browser.getActionBar().setSelectedNavigationItem(i);
      // Each tab's list is looked up again after switching, because the browser swaps its content
      // per tab.
      ListView list = PrepaidTest.currentListAt(browser, i);
      waitFor("packs of tab " + i, () -> list.getAdapter() != null);
      assertEquals(1, list.getAdapter().getCount());
    }
    browser.getActionBar().setSelectedNavigationItem(0);
    ListView monthly = PrepaidTest.currentListAt(browser, 0);
    waitFor("monthly packs", () -> monthly.getAdapter() != null);
    assertEquals(1, monthly.getAdapter().getCount()); // fetched again, not added twice
    // Tapping the price in the first row must write the plan amount into the DTH screen and close
    // the browser.
    monthly.getAdapter().getView(0, null, monthly).findViewById(R.id.price).performClick();
    assertEquals("250", text(dth, R.id.edit_message1));
    assertTrue(browser.isFinishing());
  }

  @Test
  public void dthChecksNumberThenPaysFromTheWallet() throws Exception {
    DTH dth = service(1, DTH.class, R.id.spinner2);
    type(dth, R.id.edit_message, "123");
    // A three-digit number fails the check before any other field is validated.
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
    // Picking a 3G plan must fill the amount field and leave the card number as typed.
    threeG.getAdapter().getView(0, null, threeG).findViewById(R.id.price).performClick();
    assertEquals("255", text(card, R.id.amount));
    assertEquals("12345678", text(card, R.id.datacard_number));
  }

  @Test
  public void dataCardChecksNumberThenPaysFromTheWallet() throws Exception {
    DataCard card = service(2, DataCard.class, R.id.spinner2);
    card.findViewById(R.id.datarecharge).performClick();
    // The number is validated first, while every field is still empty.
    assertEquals("Data Card Number must be 7 to 12", ShadowToast.getTextOfLatestToast());
    type(card, R.id.datacard_number, "12345678");
    type(card, R.id.amount, "600");
    select(card, R.id.spinner2, "Reliance Netconnect");
    select(card, R.id.spinner1, "Karnataka");
    card.findViewById(R.id.datarecharge).performClick();
    confirm("500.0", true);
    // 600 is above the shown balance of 500.0, so the app answers with a toast instead of a
    // success dialog. The retry with 125 then goes through.
    assertEquals("600.0 is greater than account balance 500.0", ShadowToast.getTextOfLatestToast());
    type(card, R.id.amount, "125");
    card.findViewById(R.id.datarecharge).performClick();
    confirm("500.0", true);
    waitForDialog("Recharge Success");
    assertEquals("1,375.00", backendSays("BAL " + USER));
  }

  @Test
  public void dataCardListsItsOperatorsWhenTheCircleRequestFails() {
    ReflectionHelpers.setStaticField(StubServer.class, "circles", null); // the backend errs on CIRCLE
    DataCard card = service(2, DataCard.class, R.id.spinner2);
    // The operator spinner still fills with three entries while the circle spinner keeps a single
    // entry.
    assertEquals(3, ((Spinner) card.findViewById(R.id.spinner2)).getCount());
    assertEquals(1, ((Spinner) card.findViewById(R.id.spinner1)).getCount());
  }
}
