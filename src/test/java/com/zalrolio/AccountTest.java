/*
 * Drives the home screen's menu screens under Robolectric against the backend that
 * AppDriver.backend starts before each test. It covers recharge history, the wallet report, both
 * transfer screens, Add Money, change password, settings and the two static pages. Each test logs
 * in, opens a menu item, fills fields and clicks. Because every screen fetches in background
 * tasks, each result is awaited with waitFor, waitForDialog or waitForToast. Balances are then
 * asked of the backend directly with backendSays, so a test checks what the screen showed against
 * what the backend recorded.
 */
package com.zalrolio;

import static com.zalrolio.AppDriver.*;
import static com.zalrolio.PrepaidTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.InputStream;
import java.net.URL;
import android.app.Instrumentation;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The wallet and account screens of the home screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
  /**
   * A second account, with password pass456. It receives the transfers and sends money back in the
   * report test.
   */
  static final String OTHER = "9123456780";

  @Before
  public void setUp() throws Exception {
    backend();
  }

  /** Opens the menu item's fragment in the home screen's frame. */
  static <T extends Fragment> T open(MainActivity main, int item, Class<T> cls) {
    shadowOf(main).clickMenuItem(item);
    // The menu click commits a fragment transaction, which runs later. The frame is therefore
    // polled until it holds the wanted class, not just any fragment, since the home fragment is
    // there from the start.
    waitFor("fragment", () -> cls.isInstance(main.getFragmentManager().findFragmentById(R.id.frame_container)));
    return cls.cast(main.getFragmentManager().findFragmentById(R.id.frame_container));
  }

  static void click(Fragment f, int id) {
    // performClick runs the listener at once, but any request that the listener starts finishes
    // later, so callers still wait for its effect.
    f.getView().findViewById(id).performClick();
  }

  static void type(Fragment f, int id, String text) {
    ((TextView) f.getView().findViewById(id)).setText(text);
  }

  @Test
  public void historyListsAsManyRechargesAsTheCountSays() throws Exception {
    // Makes twelve recharges, to numbers ending 10 through 21, directly on the backend. The first
    // view lists 10 of them with the newest first, which is why row 0 shows the number ending 21.
    for (int i = 10; i < 22; i++) backendSays(USER + " AT 98765000" + i + " 10 DL");
    RechargeHistory history = open(login(USER, PASSWORD), 1, RechargeHistory.class);
    ListView list = (ListView) history.getView().findViewById(R.id.recharge_listview);
    waitFor("history", () -> list.getAdapter() != null);
    assertEquals(10, list.getAdapter().getCount());
    View row = list.getAdapter().getView(0, null, list);
    assertEquals("Mobile Number: 9876500021", ((TextView) row.findViewById(R.id.mobileno)).getText());
    assertEquals("Operator: Airtel", ((TextView) row.findViewById(R.id.operator)).getText());
    assertEquals("Status: Success", ((TextView) row.findViewById(R.id.status)).getText());
    ((Spinner) history.getView().findViewById(R.id.count_spin)).setSelection(1);
    // After the spinner's second count is picked, all twelve recharges fit on one list.
    waitFor("25 rows", () -> list.getAdapter().getCount() == 12);
  }

  @Test
  public void historyWithoutRechargesSaysSo() {
    // OTHER has no recharges, so the screen shows its empty message instead of rows.
    RechargeHistory history = open(login(OTHER, "pass456"), 1, RechargeHistory.class);
    TextView none = (TextView) history.getView().findViewById(R.id.transaction_view0);
    waitFor("no transactions", () -> none.getText().toString().equals("No Any Transactions."));
  }

  @Test
  public void reportListsTheLedgerLinesOfThePickedRange() throws Exception {
    backendSays(USER + " AT 9876543210 100 DL");
    backendSays("SENDMONEY " + OTHER + " pass456 " + USER + " 40");
    WalletTranactionReaport report = open(login(USER, PASSWORD), 2, WalletTranactionReaport.class);
    ListView list = (ListView) report.getView().findViewById(R.id.trans_list);
    // Months are zero-based as in DatePickerDialog: 0 is January and 11 is December, as the field
    // checks below show.
    pickDate(report, R.id.from_date, 2020, 0, 1);
    pickDate(report, R.id.to_date, 2020, 11, 31);
    assertEquals("01-Jan-2020", fieldText(report, R.id.from_date));
    assertEquals("31-Dec-2020", fieldText(report, R.id.to_date));
    click(report, R.id.go);
    waitFor("empty report", () -> list.getAdapter() != null);
    // Neither of the two new ledger lines falls in the first range, so the report comes back empty
    // but still sets an adapter.
    assertEquals(0, list.getAdapter().getCount());

    pickDate(report, R.id.to_date, 2099, 11, 31);
    click(report, R.id.go);
    // Moving the end of the range far ahead takes in both lines: the recharge and the money OTHER
    // sent.
    waitFor("report", () -> list.getAdapter().getCount() == 2);
    View debit = list.getAdapter().getView(0, null, list);
    assertEquals("100.00", ((TextView) debit.findViewById(R.id.dr_amount)).getText());
    assertEquals("", ((TextView) debit.findViewById(R.id.cr_amount)).getText());
    // The recharge row shows 100.00 as a debit with an empty credit and a balance of 400.00. The
    // 40.00 credit on the next row then gives 400.00 plus 40.00, which is 440.00.
    assertEquals("400.00", ((TextView) debit.findViewById(R.id.balance)).getText());
    assertTrue(((TextView) debit.findViewById(R.id.date)).getText().toString()
        .matches("\\d\\d/[A-Z][a-z][a-z]/20\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    View credit = list.getAdapter().getView(1, null, list);
    assertEquals("40.00", ((TextView) credit.findViewById(R.id.cr_amount)).getText());
    assertEquals("440.00", ((TextView) credit.findViewById(R.id.balance)).getText());

    // The shown adapter is kept before Go is clicked again. It must still report 2 while the new
    // request runs, and the wait then needs a different adapter object with 2 rows. This proves
    // the screen builds a new adapter instead of emptying the old one under the list.
    android.widget.ListAdapter shown = list.getAdapter();
    click(report, R.id.go); // again, while the list shows the last answer
    assertEquals(2, shown.getCount()); // what the list was told it holds
    waitFor("report again", () -> list.getAdapter() != shown && list.getAdapter().getCount() == 2);
  }

  @Test
  public void reportDatePickerOutlivesTheScreensRecreation() {
    MainActivity main = login(USER, PASSWORD);
    WalletTranactionReaport report = open(main, 2, WalletTranactionReaport.class);
    click(report, R.id.from_date);
    waitFor("date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    Bundle state = new Bundle();
    // The state is saved while the picker is still open, and a new MainActivity is built from it.
    // Confirming the picker afterwards must write into the restored screen's from_date field, not
    // the old one's.
    new Instrumentation().callActivityOnSaveInstanceState(main, state);
    MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    picker.updateDate(2020, 0, 1);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    TextView from = (TextView) restored.findViewById(R.id.from_date);
    waitFor("the picked date", () -> from.getText().toString().equals("01-Jan-2020"));
  }

  static String fieldText(Fragment f, int id) {
    return ((TextView) f.getView().findViewById(id)).getText().toString();
  }

  static void pickDate(Fragment f, int field, int year, int month, int day) {
    click(f, field);
    // isShowing is checked because the latest dialog can still be a closed picker from an earlier
    // pick.
    waitFor("date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
        && ShadowDialog.getLatestDialog().isShowing());
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    picker.updateDate(year, month, day);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Waiting for the dialog to close keeps a following pickDate from finding this same picker.
    waitFor("picker to close", () -> !picker.isShowing());
  }

  @Test
  public void transferMoneyChecksFieldsAndMovesTheMoney() throws Exception {
    TransferMoney transfer = open(login(USER, PASSWORD), 3, TransferMoney.class);
    // Fields are checked in order: an empty number is reported before the amount is looked at.
    click(transfer, R.id.send);
    assertEquals("Please enter Mobile number", ShadowToast.getTextOfLatestToast());
    type(transfer, R.id.mobo, OTHER);
    click(transfer, R.id.send);
    assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());
    type(transfer, R.id.mobo1, "50");
    click(transfer, R.id.send);
    waitForDialog("Fund Transfered :  Success");
    // 50 moves from USER's 1,500.00 to OTHER, giving 1,450.00 and 1,150.00. The backend formats
    // balances with a thousands separator.
    assertEquals("1,450.00", backendSays("BAL " + USER));
    assertEquals("1,150.00", backendSays("BAL " + OTHER));
  }

  @Test
  public void transferShowsTheBackendsReasonForEachRefusal() throws Exception {
    MainActivity main = login(USER, PASSWORD);
    TransferMoney transfer = open(main, 3, TransferMoney.class);
    // Each row is a receiver, an amount and the refusal text the backend returns, which the screen
    // shows unchanged in a dialog.
    String[][] cases = {{"9000000000", "50", "No such receiver 9000000000"},
        {OTHER, "1000", "Insufficient balance"}};
    for (String[] c : cases) {
      type(transfer, R.id.mobo, c[0]);
      type(transfer, R.id.mobo1, c[1]);
      click(transfer, R.id.send);
      waitForDialog(c[2]).dismiss();
    }
    // Making the stored password stale gets WalletToWallet refused with the backend's login error.
    // The unchanged 1,500.00 afterwards shows that none of the three attempts moved any money.
    main.getSharedPreferences("LoginPrefs", 0).edit().putString("password", "stale").commit();
    WalletToWallet wallet = open(main, 4, WalletToWallet.class);
    type(wallet, R.id.mobile_number, OTHER);
    type(wallet, R.id.amount, "10");
    click(wallet, R.id.fund_transfer_btn);
    waitForDialog("Invalid User ID or Password");
    assertEquals("1,500.00", backendSays("BAL " + USER));
  }

  @Test
  public void transfersSendAStoredPasswordThatHoldsAPlus() throws Exception {
    MainActivity main = login(USER, PASSWORD);
    // CPASS takes the new password encoded, %2B being +. Both transfer screens must then send the
    // stored + in a form the backend does not read as a space.
    backendSays("CPASS " + USER + " my%2Bpass " + PASSWORD); // now my+pass
    main.getSharedPreferences("LoginPrefs", 0).edit().putString("password", "my+pass").commit();
    TransferMoney transfer = open(main, 3, TransferMoney.class);
    type(transfer, R.id.mobo, OTHER);
    type(transfer, R.id.mobo1, "50");
    click(transfer, R.id.send);
    waitForDialog("Fund Transfered :  Success").dismiss();
    WalletToWallet wallet = open(main, 4, WalletToWallet.class);
    type(wallet, R.id.mobile_number, OTHER);
    type(wallet, R.id.amount, "25");
    click(wallet, R.id.fund_transfer_btn);
    waitForDialog("Fund Transfered :  Success");
    // Both transfers went through with the + password: 1,500.00 less 50 and 25 is 1,425.00.
    assertEquals("1,425.00", backendSays("BAL " + USER));
  }

  @Test
  public void transferContactButtonFillsThePickedNumber() {
    // Registers PrepaidTest's fake contacts provider under the contacts authority, so picking
    // contact 7 yields its phone row.
    Robolectric.setupContentProvider(PrepaidTest.FakeContacts.class, ContactsContract.AUTHORITY);
    MainActivity main = login(USER, PASSWORD);
    TransferMoney transfer = open(main, 3, TransferMoney.class);
    click(transfer, R.id.contact);
    Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_PICK, pick.getAction());
    // The result is delivered to main, where the pick was started. The check is that the number,
    // cut to ten digits, reaches the transfer screen's own field.
    shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
        new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
    assertEquals("9876512345", fieldText(transfer, R.id.mobo));
  }

  @Test
  public void walletToWalletMovesTheMoney() throws Exception {
    WalletToWallet wallet = open(login(USER, PASSWORD), 4, WalletToWallet.class);
    click(wallet, R.id.fund_transfer_btn);
    // This screen checks the amount first: with both fields empty it asks for the amount, not the
    // number.
    assertEquals("Enter Amount", ShadowToast.getTextOfLatestToast());
    type(wallet, R.id.mobile_number, OTHER);
    type(wallet, R.id.amount, "25");
    click(wallet, R.id.fund_transfer_btn);
    waitForDialog("Fund Transfered :  Success");
    assertEquals("1,475.00", backendSays("BAL " + USER));
    // 25 moves from 1,500.00 to 1,475.00 for USER and from 1,100.00 to 1,125.00 for OTHER.
    assertEquals("1,125.00", backendSays("BAL " + OTHER));
  }

  @Test
  public void addMoneyCreditsTheWalletOnceAfterPayment() throws Exception {
    MainActivity main = login(USER, PASSWORD);
    // Item 5 opens the amount dialog rather than a fragment.
    shadowOf(main).clickMenuItem(5);
    AlertDialog ask = (AlertDialog) waitForDialog("Enter Amount");
    // The dialog's EditText has no id, so it is read by reflection as the view given to setView
    // inside the AlertDialog.
    EditText amount = (EditText) ReflectionHelpers.getField(
        ReflectionHelpers.getField(ask, "mAlert"), "mView");
    amount.setText("200");
    ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor("payment page", () -> shadowOf(main).peekNextStartedActivity() != null);
    WalletWebview page = follow(main, WalletWebview.class);
    // The page carries the backend's transaction id as history_id, which the payment return below
    // refers to.
    String txid = page.getIntent().getStringExtra("history_id");
    waitFor("status page", () -> shadowOf(page).peekNextStartedActivity() != null);
    Intent status = shadowOf(page).getNextStartedActivity();
    FinalWalletUpdate unpaid = show(status);
    // Before any payment returns, the status screen reports that no payment was received. Its
    // action bar colour is read by reflection from the bar container's background.
    assertEquals("Payment not received", text(unpaid, R.id.final_status));
    ColorDrawable bar = ReflectionHelpers.getField(unpaid.getWindow().getDecorView().findViewById(
        android.content.res.Resources.getSystem().getIdentifier("action_bar_container", "id", "android")),
        "mBackground");
    assertEquals(unpaid.getResources().getColor(R.color.action_bar_color), bar.getColor());

    // The test plays the gateway's return itself by calling the local backend's pg_return with
    // this transaction id and a success status.
    try (InputStream in = new URL("http://127.0.0.1:8089/api/pg_return.aspx?txnid=" + txid
        + "&status=success").openStream()) {
      in.readAllBytes();
    }
    assertEquals("Wallet credited with 200.00", text(show(status), R.id.final_status));
    // The status screen is opened twice after payment, and both times it shows the credit. The
    // balance still rises by 200 exactly, from 1,500.00 to 1,700.00, so showing the status does
    // not credit the wallet a second time.
    assertEquals("Wallet credited with 200.00", text(show(status), R.id.final_status));
    assertEquals("1,700.00", backendSays("BAL " + USER));
  }

  static FinalWalletUpdate show(Intent status) {
    FinalWalletUpdate f = Robolectric.buildActivity(FinalWalletUpdate.class, status).setup().get();
    waitFor("wallet status", () -> text(f, R.id.final_status).length() > 0);
    return f;
  }

  @Test
  public void changePasswordChecksFieldsAndTheNewOneLogsIn() {
    MainActivity main = login(USER, PASSWORD);
    ChangePassword change = open(main, 6, ChangePassword.class);
    // The number field starts filled with the logged-in user id.
    assertEquals(USER, fieldText(change, R.id.number));
    // Each row is the old password, the new one, the re-typed one and the expected toast. Each row
    // fills one more field, following the order in which the screen checks them. The new password
    // holds a space and an &, which have to survive being sent.
    String[][] checks = {{"", "", "", "Enter Old Password"}, {PASSWORD, "", "", "Enter New Password"},
        {PASSWORD, "new 1&2", "", "Enter Re-Type Password"},
        {PASSWORD, "new 1&2", "new124", "Password Not Match"}};
    for (String[] c : checks) {
      type(change, R.id.old_pass, c[0]);
      type(change, R.id.new_pass, c[1]);
      type(change, R.id.re_pass, c[2]);
      click(change, R.id.change);
      assertEquals(c[3], ShadowToast.getTextOfLatestToast());
    }
    type(change, R.id.re_pass, "new 1&2");
    click(change, R.id.change);
    waitForToast("Password changed");
    WalletToWallet wallet = open(main, 4, WalletToWallet.class); // sends the new password
    type(wallet, R.id.mobile_number, OTHER);
    type(wallet, R.id.amount, "25");
    click(wallet, R.id.fund_transfer_btn);
    waitForDialog("Fund Transfered :  Success");
    // Logging in with the new password, space and & included, shows that the backend stored it as
    // typed.
    login(USER, "new 1&2");
  }

  @Test
  public void changePasswordWithWrongOldOneFails() {
    ChangePassword change = open(login(USER, PASSWORD), 6, ChangePassword.class);
    type(change, R.id.old_pass, "wrong");
    type(change, R.id.new_pass, "new123");
    type(change, R.id.re_pass, "new123");
    click(change, R.id.change);
    waitForToast("Failed ! try again");
  }

  @Test
  public void settingTurnsOperatorFetchOffForPrepaid() throws Exception {
    MainActivity main = login(USER, PASSWORD);
    Setting setting = open(main, 7, Setting.class);
    CheckBox fetch = (CheckBox) setting.getView().findViewById(R.id.operator_fetch);
    // Operator fetch starts enabled.
    assertTrue(fetch.isChecked());
    fetch.performClick();
    assertEquals("Operator Fetch Disabled", ShadowToast.getTextOfLatestToast());
    // The setting is kept in LoginPrefs under operatorFetch, which reads as true while it is
    // absent.
    assertFalse(main.getSharedPreferences("LoginPrefs", 0).getBoolean("operatorFetch", true));

    open(main, 0, TabActivtyLayout.class);
    Prepaid p = tab(main, 0, Prepaid.class);
    Spinner operators = (Spinner) p.findViewById(R.id.spinner2);
    // The operator list must be loaded first, so the key press below is the only thing that could
    // pick an operator.
    waitFor("operators", () -> operators.getCount() > 1);
    Prepaid.numberField.setText("9999912345");
    // A key release on the number field is what would start the operator look-up. The sleep and
    // the empty wait give such a look-up time to finish before operatorcode is checked.
    Prepaid.numberField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5));
    Thread.sleep(500);
    waitFor("settle", () -> true);
    assertEquals("", p.operatorcode);
  }

  @Test
  public void offersShowTheBackendsTextAndTermsTheirs() {
    MainActivity main = login(USER, PASSWORD);
    StaticPage offers = open(main, 8, StaticPage.class);
    android.webkit.WebView web = (android.webkit.WebView) offers.getView().findViewById(R.id.webView1);
    waitFor("offers", () -> shadowOf(web).getLastLoadData() != null);
    // The offers text arrives from the backend and is loaded into the WebView as data, not from a
    // URL.
    assertTrue(shadowOf(web).getLastLoadData().data
        .contains("Get 10 % cashback on your DTH recharge with code DTH10."));
    TermsConditions terms = open(main, 9, TermsConditions.class);
    // The terms screen is checked only for a phrase of its own text.
    assertTrue(shows(terms.getView(), "All recharges and bill payments are final"));
  }
}
