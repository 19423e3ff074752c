package com.zalrolio;

import static com.zalrolio.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.StubServer;

/** The plan browsers, fed by the plan look-up over HTTPS. */
@RunWith(RobolectricTestRunner.class)
public class PlanBrowserTest {

  @Before
  public void setUp() throws Exception {
    backend();
  }

  static <T extends FragmentActivity> T browser(Class<T> cls) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls)
        .putExtra("operator", "AT").putExtra("circle", "DL");
    return Robolectric.buildActivity(cls, intent).setup().get();
  }

  @Test
  public void topupListsThePlansOfTheChosenOperatorAndCircle() {
    PrepaidPlanTabActivity browser = browser(PrepaidPlanTabActivity.class);
    ListView list = (ListView) browser.findViewById(R.id.browse_list);
    waitFor("plans", () -> list.getAdapter() != null);
    assertEquals(2, list.getAdapter().getCount());
    assertEquals("100", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("recharge_amount"));
    assertEquals("50", ((java.util.Map<?, ?>) list.getAdapter().getItem(1)).get("recharge_amount"));
  }

  @Test
  public void everyPageSaysNoDataWhenThePlanServerCantBeReached() {
    StubServer.stop();
    Class<?>[] browsers = {PrepaidPlanTabActivity.class, DTHPlanTabActivity.class,
        DatacardPlanTabActivity.class};
    int pages = 0;
    for (Class<?> cls : browsers) {
      FragmentActivity browser = browser(cls.asSubclass(FragmentActivity.class));
      for (int i = 0; i < browser.getActionBar().getTabCount(); i++, pages++) {
        browser.getActionBar().setSelectedNavigationItem(i);
        int shown = pages + 1;
        waitFor("page " + i + " of " + cls.getSimpleName(), () -> ShadowToast.shownToastCount() >= shown);
      }
    }
    waitFor("the last pages", () -> true);
    assertEquals("No data Found!", ShadowToast.getTextOfLatestToast());
    for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
  }

  @Test
  public void closedBrowserDropsItsPendingLookUps() throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrepaidPlanTabActivity.class)
        .putExtra("operator", "AT").putExtra("circle", "DL");
    ActivityController<PrepaidPlanTabActivity> c =
        Robolectric.buildActivity(PrepaidPlanTabActivity.class, intent).setup();
    ListView list = (ListView) c.get().findViewById(R.id.browse_list);
    c.pause().stop().destroy();
    Thread.sleep(500);
    waitFor("the look-ups' answers", () -> true);
    assertNull(list.getAdapter());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void fullTalktimeListsTheDataPlansOfItsEscapedType() {
    String result = "{\"status\":[1],\"am\":[\"98\",\"10\"],\"val\":[\"28 days\",\"7 days\"],"
        + "\"des\":[\"1 GB\",\"Top-up\"],\"tp\":[\"3g/4g data recharge\",\"topup\"]}";
    FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    FullTalktime page = FullTalktime.newInstance(result, "3g\\/4g data recharge");
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
    waitFor("page", () -> page.getView() != null);
    ListView list = (ListView) page.getView().findViewById(R.id.browse_list);
    assertEquals(1, list.getAdapter().getCount());
  }
}
