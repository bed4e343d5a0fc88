package com.fenvidor.stream;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import stubs.ClickResultServer;

/**
 * The app's start, with Robolectric as its host: starts the ClickResult stand-in on Common.api's
 * port, logs in the uid given as -Duid, opens MainActivity as a user would, and prints what both
 * offer screens show once their requests are done; target/offers.png is a picture of the window.
 * Run: mvn -B -q test -Dtest=RunApp -Duid=u1
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
  /** The counters of an offer screen, in the order the screen shows them. */
  static final int[] COUNTERS = {
    R.id.txttotalview, R.id.txtremain, R.id.txtrejectview, R.id.txtsuceview,
    R.id.txtclicktotal, R.id.txtclickremain, R.id.txtrejectclick, R.id.txtsuccesclick,
    R.id.txtinstalltotal, R.id.txtinstallremain, R.id.txtrejectinstall, R.id.txtsuccesinstall,
    R.id.txtmatch
  };

  @Test
  public void run() throws Exception {
    // Port 8080 matches Common.api's default. The data path is relative to the working directory.
    var server = ClickResultServer.start(8080, Path.of("stubs/offers.csv"));
    try {
      // Without -Duid the property is null and nobody is logged in.
      MainActivity activity = open(System.getProperty("uid"));
      show(activity, "PendingOffer", R.id.pendingoffer, R.id.clickremain);
      show(activity, "TotalOffer", R.id.totaloffer, R.id.totalclick);
      System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
      View window = activity.getWindow().getDecorView();
      Bitmap picture =
          Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
      // Drawing gives real pixels only because this class runs in NATIVE graphics mode.
      window.draw(new Canvas(picture));
      try (OutputStream png = new FileOutputStream("target/offers.png")) {
        // PNG is lossless, so the quality argument is ignored.
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
      }
    } finally {
      // Stopped in finally so that port 8080 is freed even when the run fails.
      server.stop(0);
    }
  }

  /** Logs in uid (none when null), as the login screen would, then opens the app. */
  static MainActivity open(String uid) throws InterruptedException {
    if (uid != null) {
      // commit returns once the uid is stored, so the screens find it when setup creates them.
      RuntimeEnvironment.getApplication()
          .getSharedPreferences(SessionManagerLogin.PREF_NAME, Context.MODE_PRIVATE)
          .edit()
          .putString(SessionManagerLogin.KEY_UID, uid)
          .commit();
    }
    // setup takes the activity through create, start and resume, so the fragments' views exist and
    // their requests are queued.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The screens' requests run one after another on AsyncTask's serial executor: a task queued
    // behind them runs once they are done and their replies are posted to the main thread.
    CountDownLatch requestsDone = new CountDownLatch(1);
    AsyncTask.SERIAL_EXECUTOR.execute(requestsDone::countDown);
    // After 60 s await gives up and returns false. The run then goes on with whatever the screens
    // show.
    requestsDone.await(60, TimeUnit.SECONDS);
    // Runs the replies posted to the main thread, so the counters hold the server's values before
    // they are read.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  /** The view of the offer screen that the fragment of that id shows. */
  static View screen(MainActivity activity, int fragmentId) {
    // Throws NullPointerException when the layout has no fragment of that id.
    return activity.getSupportFragmentManager().findFragmentById(fragmentId).getView();
  }

  /** The texts of the screen's COUNTERS. */
  static List<String> counters(View screen) {
    List<String> texts = new ArrayList<>();
    for (int id : COUNTERS) {
      // Every COUNTERS id must name a TextView inside this screen.
      texts.add(((TextView) screen.findViewById(id)).getText().toString());
    }
    return texts;
  }

  private static void show(MainActivity activity, String name, int fragmentId, int clickRowId) {
    View screen = screen(activity, fragmentId);
    System.out.println(name + ":");
    List<String> texts = counters(screen);
    for (int i = 0; i < COUNTERS.length; i++) {
      // Prints the id's entry name, e.g. txtremain, rather than its number.
      System.out.println("  " + activity.getResources().getResourceEntryName(COUNTERS[i]) + " = " + texts.get(i));
    }
    // GONE and INVISIBLE both count as hidden.
    boolean shown = screen.findViewById(clickRowId).getVisibility() == View.VISIBLE;
    System.out.println("  click row " + (shown ? "shown" : "hidden"));
  }
}
