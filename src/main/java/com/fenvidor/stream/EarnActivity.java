package com.fenvidor.stream;

import android.app.Activity;

/** The screen that the offer screens' Earn button opens. */
public class EarnActivity extends Activity {}
