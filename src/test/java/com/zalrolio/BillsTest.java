/*
 * Tests the landline, electricity, gas and insurance screens through AppDriver. Each test logs in
 * and opens its tab, then checks either the validation toast for missing input or a full payment.
 * Payment tests answer the confirm dialog and wait for the success dialog, then ask StubServer
 * over HTTP for the balance and the last transaction to see what the app actually sent. setUp
 * calls backend before every test so that each expected balance is computed from the same starting
 * state.
 */
package com.zalrolio;

import static com.zalrolio.AppDriver.*;
import static com.zalrolio.PrepaidTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Landline, electricity, gas and insurance bills in the home screen's tabs 4-7. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {

  @Before
  public void setUp() throws Exception {
    backend();
  }

  @Test
  public void landlineAsksForTheNumberFirst() {
    // Index 3 is "Landline" in TABS.
    LandLine land = service(3, LandLine.class, R.id.land_operator);
    land.findViewById(R.id.recharge).performClick();
    // Clicking with every field empty shows that the number is checked first. The toast is read
    // without waiting because validation runs inside the click.
    assertEquals("Enter Landline number", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void landlineContactFillsItsOwnNumberNotTheMobileTab() {
    // Registers PrepaidTest's contacts provider so that the picked contact URI resolves. Contact
    // id 7 must exist there with the number asserted below.
    Robolectric.setupContentProvider(PrepaidTest.FakeContacts.class, ContactsContract.AUTHORITY);
    LandLine land = service(3, LandLine.class, R.id.land_operator);
    land.findViewById(R.id.contact).performClick();
    // The tab activity starts the contact picker through its parent, so the result is delivered on
    // MainActivity and passed on to the tab.
    Activity main = land.getParent();
    Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
    shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
        new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
    assertEquals("+91 98765 12345", text(land, R.id.edit_message));
    // Prepaid.numberField is static. Leaving it empty proves the contact result did not land in
    // the mobile tab's field.
    assertEquals("", Prepaid.numberField.getText().toString());
  }

  @Test
  public void landlinePaysWithSurchargeFromTheWallet() throws Exception {
    LandLine land = service(3, LandLine.class, R.id.land_operator);
    type(land, R.id.code, "011");
    type(land, R.id.edit_message, "23456789");
    type(land, R.id.CANumber, "1234567");
    type(land, R.id.edit_message1, "100");
    select(land, R.id.land_operator, "BSNL Landline");
    // The surcharge label updates as soon as BSNL is selected, before any payment.
    assertEquals("Surcharge of 1 %", text(land, R.id.surcharge_commision));
    select(land, R.id.circle_list, "Delhi");
    land.findViewById(R.id.recharge).performClick();
    confirm("500.0", true);
    waitForDialog("Recharge Success");
    assertEquals("1,399.00", backendSays("BAL " + USER));
    // The recorded entry joins the STD code and the number with a hyphen, for example
    // "011-23456789", before the operator and service names.
    assertTrue(backendSays("LAST " + USER).startsWith("1.011-23456789- BSNL Landline- Landline- "));
  }

  @Test
  public void landlineWithoutChargeTakesANameWithASpaceAndTheCheckedPromo() throws Exception {
    LandLine land = service(3, LandLine.class, R.id.land_operator);
    // Selecting BSNL first and then MTNL checks that the surcharge label is cleared again for an
    // operator without one.
    select(land, R.id.land_operator, "BSNL Landline");
    select(land, R.id.land_operator, "MTNL Landline");
    assertEquals("", text(land, R.id.surcharge_commision));
    select(land, R.id.circle_list, "Delhi");
    type(land, R.id.code, "022");
    type(land, R.id.edit_message, "24567890");
    type(land, R.id.CANumber, "7654321");
    type(land, R.id.edit_message1, "100");
    type(land, R.id.cust_name, "Ravi Kumar");
    type(land, R.id.promo_code, "SAVE10");
    land.findViewById(R.id.promo_check).performClick();
    // The promo check goes to the server, so the test waits for the description instead of reading
    // it at once.
    waitFor("promo", () -> text(land, R.id.promo_description).equals("* 10 % cashback on this recharge"));
    land.findViewById(R.id.recharge).performClick();
    confirm("500.0", false);
    // Paying through the gateway starts another activity instead of showing a success dialog. peek
    // leaves that intent queued.
    waitFor("gateway", () -> shadowOf(land).peekNextStartedActivity() != null);
    // The first log entry under "landline:" must hold the name with its inner space kept, then
    // "$", then the promo code, all separated by "%20".
    assertTrue(ShadowLog.getLogsForTag("landline:").get(0).msg.contains("%20Ravi Kumar%20$%20SAVE10%20"));
    // After the gateway attempt, the same screen must still accept a second payment from the
    // wallet.
    land.findViewById(R.id.recharge).performClick();
    confirm("500.0", true);
    waitForDialog("Recharge Success");
    assertEquals("1,400.00", backendSays("BAL " + USER));
  }

  @Test
  public void electricityAsksForProviderThenCaNumber() {
    Electricity elec = service(4, Electricity.class, R.id.elec_provider);
    elec.findViewById(R.id.recharge).performClick();
    assertEquals("Please Select Provider", ShadowToast.getTextOfLatestToast());
    select(elec, R.id.elec_provider, "BSES Rajdhani");
    elec.findViewById(R.id.recharge).performClick();
    // With a provider chosen, an empty CA number is rejected by the 7-to-12-digit rule.
    assertEquals("CA No. must be 7 to 12 digits", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void electricityPaysWithSurchargeFromTheWallet() throws Exception {
    Electricity elec = service(4, Electricity.class, R.id.elec_provider);
    select(elec, R.id.elec_provider, "BSES Rajdhani");
    type(elec, R.id.ca_no, "123456789");
    type(elec, R.id.amount_edit, "200");
    type(elec, R.id.cust_name, "Ravi Kumar");
    // A code with a space is reported as invalid, yet the payment below still goes through.
    type(elec, R.id.promo_code, "SAVE 10");
    elec.findViewById(R.id.promo_check).performClick();
    waitFor("promo", () -> text(elec, R.id.promo_description).equals("* Invalid Promo Code"));
    pickDate(elec, R.id.due_date);
    // The due date field shows the picked date month first.
    assertEquals("12-20-2026", text(elec, R.id.due_date));
    elec.findViewById(R.id.recharge).performClick();
    confirm("500.0", true);
    waitForDialog("Recharge Success");
    assertEquals("1,298.00", backendSays("BAL " + USER));
    assertTrue(backendSays("LAST " + USER).contains("123456789- BSES Rajdhani- Electricity- "));
  }

  @Test
  public void gasAsksForProviderFirst() {
    Gas gas = service(5, Gas.class, R.id.gas_provider);
    // This screen's pay button is gas_recharge, not recharge.
    gas.findViewById(R.id.gas_recharge).performClick();
    assertEquals("Please Select Provider", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void gasPaysFromTheWallet() throws Exception {
    Gas gas = service(5, Gas.class, R.id.gas_provider);
    select(gas, R.id.gas_provider, "Mahanagar Gas");
    type(gas, R.id.ca_no, "7654321");
    type(gas, R.id.amount_edit, "300");
    pickDate(gas, R.id.due_date);
    gas.findViewById(R.id.gas_recharge).performClick();
    confirm("500.0", true);
    waitForDialog("Recharge Success");
    assertEquals("1,200.00", backendSays("BAL " + USER));
    assertTrue(backendSays("LAST " + USER).contains("7654321- Mahanagar Gas- Gas- "));
  }

  @Test
  public void insuranceAsksForProviderThenPolicyNumber() {
    Insurance ins = service(6, Insurance.class, R.id.ins_provider);
    ins.findViewById(R.id.recharge).performClick();
    assertEquals("Please Select Provider", ShadowToast.getTextOfLatestToast());
    select(ins, R.id.ins_provider, "LIC of India");
    ins.findViewById(R.id.recharge).performClick();
    // The provider check comes before the policy number check.
    assertEquals("Please Policy No.", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void insurancePaysFromTheWallet() throws Exception {
    Insurance ins = service(6, Insurance.class, R.id.ins_provider);
    select(ins, R.id.ins_provider, "LIC of India");
    type(ins, R.id.policy_no, "55554444");
    type(ins, R.id.ins_amount, "150");
    pickDate(ins, R.id.birth_date);
    assertEquals("12-20-2026", text(ins, R.id.birth_date));
    ins.findViewById(R.id.recharge).performClick();
    confirm("500.0", true);
    waitForDialog("Recharge Success");
    assertEquals("1,350.00", backendSays("BAL " + USER));
    assertTrue(backendSays("LAST " + USER).contains("55554444- LIC of India- Insurance- "));
  }

  /** Touches the date field, picks 20 Dec 2026 in the picker it opens and confirms. */
  static void pickDate(Activity a, int id) {
    // The field opens its picker on a touch, not a click, so a bare ACTION_DOWN at time 0 and
    // position (0, 0) is sent.
    a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    waitFor("date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // DatePicker months are zero-based, so 11 is December, which the fields then show as month 12.
    picker.updateDate(2026, 11, 20);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Waiting for the dialog to close lets the date-set callback write the field before the caller
    // asserts on it.
    waitFor("picker to close", () -> !picker.isShowing());
  }
}
