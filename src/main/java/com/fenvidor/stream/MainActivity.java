package com.fenvidor.stream;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** The launcher: shows the pending and total offer screens side by side. */
public class MainActivity extends FragmentActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // super.onCreate comes first: FragmentActivity restores any saved fragments there before this
    // layout is inflated.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
  }
}
