package com.zalrolio;

import static com.zalrolio.AppDriver.*;
import static com.zalrolio.PrepaidTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Payment through the gateway, and its receipt. The test plays the gateway's part. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {
  static final String RETURN = "http://127.0.0.1:8089/api/pg_return.aspx?";

  @Before
  public void setUp() throws Exception {
    backend();
  }

  /** Pays a landline bill by gateway up to the gateway's page, and returns that activity. */
  PayMentGateWay landlineToGateway() {
    LandLine land = service(3, LandLine.class, R.id.land_operator);
    type(land, R.id.code, "011");
    type(land, R.id.edit_message, "23456789");
    type(land, R.id.CANumber, "1234567");
    type(land, R.id.edit_message1, "100");
    select(land, R.id.land_operator, "Airtel Landline");
    select(land, R.id.circle_list, "Delhi");
    land.findViewById(R.id.recharge).performClick();
    confirm("500.0", false);
    waitFor("gateway", () -> shadowOf(land).peekNextStartedActivity() != null);
    return follow(land, PayMentGateWay.class);
  }

  /** The gateway sends the browser back to the app's return address. */
  static FinalRecharge returnFromGateway(PayMentGateWay gateway) {
    WebView web = gateway.webView;
    web.loadUrl(RETURN);
    shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
    FinalRecharge receipt = follow(gateway, FinalRecharge.class);
    waitFor("status", () -> text(receipt, R.id.final_status).length() > 0);
    return receipt;
  }

  @Test
  public void paidGatewayPaymentGivesADoneRechargeAndNoDebit() throws Exception {
    PayMentGateWay gateway = landlineToGateway();
    Intent extras = gateway.getIntent();
    String txid = extras.getStringExtra("history_id");
    assertEquals("Landline", extras.getStringExtra("type"));
    String form = shadowOf(gateway.webView).getLastLoadData().data;
    assertTrue(form.contains("action='https://secure.payu.in/_payment'"));
    assertTrue(form.contains("name='txnid' type='hidden' value='" + txid + "'"));
    assertTrue(form.contains("name='amount' type='hidden' value='100.0'"));
    assertTrue(form.contains("name='surl' type='hidden' value='" + RETURN + "'"));
    String sequence = "YOUR_MERCHANT_KEY|" + txid + "|100.0|recharge|abc|ravi@example.com|||||||||||"
        + "YOUR_MERCHANT_SALT";
    String hash = String.format("%0128x",
        new BigInteger(1, MessageDigest.getInstance("SHA-512").digest(sequence.getBytes())));
    assertTrue(form.contains("name='hash' type='hidden' value='" + hash + "'"));

    try (InputStream in = new URL(RETURN + "txnid=" + txid + "&status=success").openStream()) {
      in.readAllBytes();
    }
    FinalRecharge receipt = returnFromGateway(gateway);
    assertEquals("Recharge Success", text(receipt, R.id.final_status));
    assertEquals("23456789", text(receipt, R.id.final_mobile));
    assertEquals("Landline", text(receipt, R.id.final_type));
    assertTrue(backendSays("LAST " + USER).startsWith("1.011-23456789- Airtel Landline- Landline- " + txid));
    assertEquals("1,500.00", backendSays("BAL " + USER));
  }

  @Test
  public void unpaidGatewayPaymentIsNotReceived() throws Exception {
    FinalRecharge receipt = returnFromGateway(landlineToGateway());
    assertEquals("Payment not received", text(receipt, R.id.final_status));
    assertTrue(backendSays("LAST " + USER).startsWith("Total 0,"));
  }

  @Test
  public void gatewayPageWaitsForItsPageAndWontPostWithoutAnEmail() {
    login(USER, PASSWORD);
    Intent pay = new Intent(RuntimeEnvironment.getApplication(), PayMentGateWay.class)
        .putExtra("userid", USER).putExtra("mobileno", "9876543210").putExtra("type", "Mobile")
        .putExtra("amount", "100.0").putExtra("history_id", "TX1");
    PayMentGateWay gateway = Robolectric.buildActivity(PayMentGateWay.class, pay).setup().get();
    shadowOf(gateway.webView).getWebChromeClient().onProgressChanged(gateway.webView, 10);
    assertFalse(gateway.isFinishing());

    RuntimeEnvironment.getApplication().getSharedPreferences("LoginPrefs", 0).edit()
        .putString("emailid", "").commit();
    PayMentGateWay noEmail = Robolectric.buildActivity(PayMentGateWay.class, pay).setup().get();
    assertEquals("Payment details are incomplete", ShadowToast.getTextOfLatestToast());
    assertTrue(noEmail.isFinishing());
    assertNull(shadowOf(noEmail.webView).getLastLoadData());
  }

  @Test
  public void walletPageStopsWatchingWhenItIsDestroyed() throws Exception {
    HashMap<String, String> map = new HashMap<>();
    map.put("url", "https://www.pay2all.in/pay");
    Intent page = new Intent(RuntimeEnvironment.getApplication(), WalletWebview.class)
        .putExtra("Amount", "200").putExtra("history_id", "TX1").putExtra("userid", USER)
        .putExtra("map", map);
    ActivityController<WalletWebview> controller =
        Robolectric.buildActivity(WalletWebview.class, page).setup();
    WalletWebview wallet = controller.get();
    controller.pause().stop().destroy();
    wallet.webView.loadUrl(RETURN);
    Thread.sleep(600);
    waitFor("the timer's turn", () -> true);
    assertNull(shadowOf(wallet).getNextStartedActivity());
  }
}
