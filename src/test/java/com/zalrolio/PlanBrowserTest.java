package com.zalrolio;

import static com.zalrolio.AppDriver.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 8: the plan browsers, fed by the plan look-up over HTTPS. */
@RunWith(RobolectricTestRunner.class)
public class PlanBrowserTest {

  @Before
  public void setUp() throws Exception {
    backend();
  }

  @Test
  public void topupListsThePlansOfTheChosenOperatorAndCircle() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrepaidPlanTabActivity.class)
        .putExtra("operator", "AT").putExtra("circle", "DL");
    PrepaidPlanTabActivity browser =
        Robolectric.buildActivity(PrepaidPlanTabActivity.class, intent).setup().get();
    ListView list = (ListView) browser.findViewById(R.id.browse_list);
    waitFor("plans", () -> list.getAdapter() != null);
    assertEquals(2, list.getAdapter().getCount());
    assertEquals("100", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("recharge_amount"));
    assertEquals("50", ((java.util.Map<?, ?>) list.getAdapter().getItem(1)).get("recharge_amount"));
  }
}
