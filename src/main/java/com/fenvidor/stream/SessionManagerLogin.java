package com.fenvidor.stream;

import android.content.Context;
import android.content.SharedPreferences;

/** The login session: the logged-in user's uid, kept in the app's SharedPreferences. */
public class SessionManagerLogin {
  /**
   * RunApp.open writes the uid under these two names directly, so renaming either one means
   * changing it there too.
   */
  public static final String PREF_NAME = "LoginSession";
  public static final String KEY_UID = "uid";

  private final SharedPreferences pref;

  public SessionManagerLogin(Context context) {
    pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
  }

  /** Returns the logged-in user's uid, or null when nobody is logged in. */
  public String getKEY_UId() {
    // The null default tells "nobody logged in" apart from a stored uid.
    return pref.getString(KEY_UID, null);
  }
}
