package com.zalrolio;

import static com.zalrolio.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

/** Mobile recharge in the home screen's first tab, and its plan browser. */
@RunWith(RobolectricTestRunner.class)
public class PrepaidTest {

  @Before
  public void setUp() throws Exception {
    backend();
  }

  Prepaid prepaid() {
    Prepaid p = service(0, Prepaid.class, R.id.spinner2);
    Spinner circles = (Spinner) p.findViewById(R.id.spinner1);
    waitFor("circles", () -> circles.getAdapter() != null && circles.getCount() > 1);
    return p;
  }

  @Test
  public void circlesAndOperatorsLoadAndPostpaidReloadsOperators() {
    Prepaid p = prepaid();
    Spinner operators = (Spinner) p.findViewById(R.id.spinner2);
    assertEquals(4, ((Spinner) p.findViewById(R.id.spinner1)).getCount());
    assertEquals(4, operators.getCount()); // Select Operator + 3 up, BSNL is down
    select(p, R.id.spinner2, "Vodafone");
    assertEquals("Surcharge of 2 %", text(p, R.id.surcharge_commision));

    p.findViewById(R.id.post).performClick();
    waitFor("postpaid operators", () -> operators.getItemAtPosition(1).equals("Airtel Postpaid"));
    assertEquals(3, operators.getCount());
    p.findViewById(R.id.pre).performClick();
    waitFor("prepaid operators", () -> operators.getItemAtPosition(1).equals("Airtel"));
  }

  @Test
  public void tenthDigitFetchesOperatorAndCircle() {
    Prepaid p = prepaid();
    Prepaid.numberField.setText("9999912345");
    Prepaid.numberField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5));
    waitFor("operator fetch", () -> "VF".equals(p.operatorcode) && "MB".equals(p.circlecode));
  }

  @Test
  public void pickedContactFillsNumberAndSelectsItsOperator() {
    Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
    Prepaid p = prepaid();
    p.findViewById(R.id.contact).performClick();
    Activity main = p.getParent();
    Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_PICK, pick.getAction());
    shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
        new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
    assertEquals("9876512345", Prepaid.numberField.getText().toString());
    waitFor("operator fetch", () -> "AT".equals(p.operatorcode) && "DL".equals(p.circlecode));
  }

  @Test
  public void promoCodeCheckShowsItsDescriptionOrError() {
    Prepaid p = prepaid();
    TextView promo = (TextView) p.findViewById(R.id.promo_description_prepaid);
    type(p, R.id.promo_code, "SAVE10");
    p.findViewById(R.id.promo_check).performClick();
    waitFor("promo", () -> promo.getText().toString().equals("* 10 % cashback on this recharge"));
    assertEquals(Color.parseColor("#6b8d06"), promo.getCurrentTextColor());
    type(p, R.id.promo_code, "SAVE 10");
    p.findViewById(R.id.promo_check).performClick();
    waitFor("promo error", () -> promo.getText().toString().equals("* Invalid Promo Code"));
    assertEquals(Color.RED, promo.getCurrentTextColor());
  }

  @Test
  public void browsePlansListsEachTypeAndPickedPriceFillsAmount() {
    Prepaid p = prepaid();
    View browse = p.findViewById(R.id.browse);
    assertEquals(View.INVISIBLE, browse.getVisibility());
    select(p, R.id.spinner2, "Airtel");
    select(p, R.id.spinner1, "Delhi");
    assertEquals(View.VISIBLE, browse.getVisibility());
    browse.performClick();
    PrepaidPlanTabActivity browser = follow(p, PrepaidPlanTabActivity.class);
    assertEquals(6, browser.getActionBar().getTabCount());
    assertEquals("Validity", browser.getActionBar().getTabAt(3).getText());
    String[][] firstPlans = {{"100", "50"}, {"155", "98", "249"}, {"51"}, {"35"}, {"22"}, {"10"}};
    for (int i = 0; i < firstPlans.length; i++) {
      browser.getActionBar().setSelectedNavigationItem(i);
      ListView list = currentList(browser);
      waitFor("plans of tab " + i, () -> list.getAdapter() != null);
      assertEquals(firstPlans[i].length, list.getAdapter().getCount());
      for (int j = 0; j < firstPlans[i].length; j++) {
        assertEquals(firstPlans[i][j], ((Map<?, ?>) list.getAdapter().getItem(j)).get("recharge_amount"));
      }
    }
    browser.getActionBar().setSelectedNavigationItem(1);
    ListView internet = currentList(browser);
    waitFor("internet plans", () -> internet.getAdapter() != null);
    assertEquals(3, internet.getAdapter().getCount()); // fetched again, not added twice
    internet.getAdapter().getView(2, null, internet).findViewById(R.id.price).performClick();
    assertEquals("249", text(p, R.id.edit_message1));
    assertTrue(browser.isFinishing());
  }

  @Test
  public void rechargeChecksEachFieldThenPaysFromTheWalletAndHomeShowsNewBalance()
      throws Exception {
    Prepaid p = prepaid();
    p.findViewById(R.id.recharge).performClick();
    assertEquals("Enter valid Mobile number", ShadowToast.getTextOfLatestToast());
    type(p, R.id.edit_messagenumber, "9876543210");
    p.findViewById(R.id.recharge).performClick();
    assertEquals("Please Enter Amount", ShadowToast.getTextOfLatestToast());
    type(p, R.id.edit_message1, "100");
    p.findViewById(R.id.recharge).performClick();
    assertEquals("Please Select Operator", ShadowToast.getTextOfLatestToast());
    select(p, R.id.spinner2, "Airtel");
    p.findViewById(R.id.recharge).performClick();
    assertEquals("Please Select Circle", ShadowToast.getTextOfLatestToast());
    select(p, R.id.spinner1, "Delhi");
    type(p, R.id.cust_name, "Ravi Kumar");
    p.findViewById(R.id.recharge).performClick();
    confirm("500.0", true);
    waitForDialog("Recharge Success").findViewById(R.id.ok).performClick();
    assertEquals("1,400.00", backendSays("BAL " + USER));
    ShadowViewRootImpl root =
        Shadow.extract(p.getParent().getWindow().getDecorView().getViewRootImpl());
    root.callWindowFocusChanged(true); // the dialogs are gone: Android gives the home screen the focus
    waitFor("balance", () -> MainActivity.bal.getText().toString().equals("₹400.00"));
  }

  @Test
  public void amountWithSurchargeAboveBalanceSendsNothing() throws Exception {
    Prepaid p = prepaid();
    type(p, R.id.edit_messagenumber, "9999912345");
    type(p, R.id.edit_message1, "495");
    select(p, R.id.spinner2, "Vodafone");
    select(p, R.id.spinner1, "Mumbai");
    p.findViewById(R.id.recharge).performClick();
    confirm("500.0", true);
    assertEquals("504.9 is greater than account balance 500.0", ShadowToast.getTextOfLatestToast());
    waitFor("requests to settle", () -> true);
    assertEquals("1,500.00", backendSays("BAL " + USER));
  }

  static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  static ListView currentList(PrepaidPlanTabActivity browser) {
    return currentListAt(browser, browser.getActionBar().getSelectedNavigationIndex());
  }

  /** The plan list of the pager's page at that position. */
  static ListView currentListAt(android.support.v4.app.FragmentActivity browser, int position) {
    waitFor("page " + position, () -> page(browser, position) != null);
    return (ListView) page(browser, position).findViewById(R.id.browse_list);
  }

  static View page(android.support.v4.app.FragmentActivity browser, int position) {
    android.support.v4.app.Fragment f = browser.getSupportFragmentManager()
        .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    return f == null ? null : f.getView();
  }

  /** The phone's contacts: one contact, id 7, with one number. */
  public static class FakeContacts extends ContentProvider {
    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
      if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
        MatrixCursor c = new MatrixCursor(new String[] {
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.NUMBER});
        if (args != null && "7".equals(args[0])) c.addRow(new Object[] {"7", "+91 98765 12345"});
        return c;
      }
      MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
          ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
      c.addRow(new Object[] {"7", "Ravi", "1"});
      return c;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }
}
