/*
 * Maps a server error code to a string resource id, and falls back to the generic app error string
 * for any code not in the table.
 */
package com.miterex.androvpn.activity;

import com.miterex.androvpn.R;

import java.util.HashMap;

public class ErrorCodeMapper {
  /**
   * The singular and plural spelling of each code map to the same message. Keys are matched
   * exactly, so a code in different letter case falls through to the fallback.
   */
  private static final HashMap<String,Integer> errorCodes = new HashMap<String, Integer>() {{
    put("DEVICE_EXCEED", R.string.devices_exceed);
    put("DEVICES_EXCEED", R.string.devices_exceed);
    put("SESSIONS_EXCEED", R.string.sessions_exceed);
    put("SESSION_EXCEED", R.string.sessions_exceed);
  }};

  public static int getErrorResId(String errorCode) {
    Integer res = errorCodes.get(errorCode);
    // A null or unknown code gives null here. Callers compare the result against app_error to
    // detect that case.
    if (res == null) {
      return R.string.app_error;
    }
    return res;
  }
}
