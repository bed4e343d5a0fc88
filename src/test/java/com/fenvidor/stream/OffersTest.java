package com.fenvidor.stream;

import static com.fenvidor.stream.RunApp.counters;
import static com.fenvidor.stream.RunApp.open;
import static com.fenvidor.stream.RunApp.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import com.sun.net.httpserver.HttpServer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubs.ClickResultServer;

/** Each job of the offer screens, through MainActivity as the app opens it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {
  /** A uid that only comes through whole when the form body is encoded. */
  private static final String USER = "a b&c";
  /** USER's counters in RunApp.COUNTERS order; txtmatch is ViewSuccess + ViewReject. */
  private static final List<String> USER_COUNTERS =
      List.of("6", "1", "2", "3", "11", "0", "4", "7", "29", "8", "9", "12", "5");
  /**
   * One "0" per entry of RunApp.COUNTERS: the text the counters are expected to keep when no reply
   * fills them.
   */
  private static final List<String> LAYOUT_TEXT = Collections.nCopies(13, "0");

  private HttpServer server;

  @Before
  public void startServer() throws Exception {
    List<String> rows = new ArrayList<>();
    // Each call adds remain + reject + success rows, so USER's View total is 1 + 2 + 3 = 6.
    addRows(rows, USER, "View", 1, 2, 3);
    addRows(rows, USER, "Click", 0, 4, 7);
    addRows(rows, USER, "Install", 8, 9, 12);
    // One remaining Click gives "clicker" a visible click row and a started EarnActivity; "nobody"
    // has no rows, so every count is 0.
    addRows(rows, "clicker", "Click", 1, 0, 0);
    Path data = Files.createTempFile("offers", ".csv");
    Files.write(data, rows);
    // Port 0 asks for any free port, and getAddress reads back the one chosen.
    server = ClickResultServer.start(0, data);
    // The offer screens read Common.api each time their view is created, so it must be set before
    // open.
    Common.api = "http://localhost:" + server.getAddress().getPort();
    // sumationview is static and would keep an earlier test's value;
    // aServerErrorLeavesTheLayoutText asserts it is still null.
    Common.sumationview = null;
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private static void addRows(List<String> rows, String uid, String kind, int remain, int reject, int success) {
    // Rows go Remain, then Reject, then Success; remain 1, reject 2, success 3 gives i=0 Remain,
    // i=1..2 Reject, i=3..5 Success.
    for (int i = 0; i < remain + reject + success; i++) {
      rows.add(uid + "," + kind + "," + (i < remain ? "Remain" : i < remain + reject ? "Reject" : "Success"));
    }
  }

  @Test
  public void pendingOfferShowsTheUsersCountsAndHidesTheClickRowWhenNoClickRemains() throws Exception {
    View pending = screen(open(USER), R.id.pendingoffer);
    assertEquals(USER_COUNTERS, counters(pending));
    // USER's ViewSuccess 3 plus ViewReject 2.
    assertEquals("5", Common.sumationview);
    assertEquals(View.GONE, pending.findViewById(R.id.clickremain).getVisibility());

    pending = screen(open("clicker"), R.id.pendingoffer);
    assertEquals(View.VISIBLE, pending.findViewById(R.id.clickremain).getVisibility());
  }

  @Test
  public void totalOfferShowsTheUsersCountsAndHidesTheClickSectionWhenThereAreNoClicks() throws Exception {
    View total = screen(open(USER), R.id.totaloffer);
    assertEquals(USER_COUNTERS, counters(total));
    assertEquals(View.VISIBLE, total.findViewById(R.id.totalclick).getVisibility());

    total = screen(open("nobody"), R.id.totaloffer);
    assertEquals(View.GONE, total.findViewById(R.id.totalclick).getVisibility());
  }

  @Test
  public void earnOpensEarnActivityOnlyWhileSomethingRemains() throws Exception {
    MainActivity done = open("nobody");
    for (int fragment : new int[] {R.id.pendingoffer, R.id.totaloffer}) {
      // Clears the previous screen's toast so each screen must raise its own.
      ShadowToast.reset();
      screen(done, fragment).findViewById(R.id.txtearn).performClick();
      assertEquals("Complete all task", ShadowToast.getTextOfLatestToast());
      assertNull(shadowOf(done).getNextStartedActivity());
    }

    MainActivity busy = open("clicker");
    for (int fragment : new int[] {R.id.pendingoffer, R.id.totaloffer}) {
      screen(busy, fragment).findViewById(R.id.txtearn).performClick();
      assertEquals(EarnActivity.class.getName(),
          shadowOf(busy).getNextStartedActivity().getComponent().getClassName());
    }
  }

  @Test
  public void withoutANetworkTheScreensToastAndKeepTheirLayoutText() throws Exception {
    // With no active network, the screens should toast instead of sending their request.
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
        .setActiveNetworkInfo(null);
    MainActivity activity = open(USER);
    assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    assertEquals(LAYOUT_TEXT, counters(screen(activity, R.id.pendingoffer)));
    assertEquals(LAYOUT_TEXT, counters(screen(activity, R.id.totaloffer)));
  }

  @Test
  public void aServerErrorLeavesTheLayoutText() throws Exception {
    MainActivity activity = open(null);
    assertEquals(LAYOUT_TEXT, counters(screen(activity, R.id.pendingoffer)));
    assertEquals(LAYOUT_TEXT, counters(screen(activity, R.id.totaloffer)));
    assertNull(Common.sumationview);
  }
}
