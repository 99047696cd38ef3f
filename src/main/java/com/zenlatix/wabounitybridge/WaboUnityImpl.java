/*
 * Sends bridge callbacks into Unity as JSON text addressed to one named game object, and holds an
 * Activity set by callers.
 */
package com.zenlatix.wabounitybridge;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.unity3d.player.UnityPlayer;

public class WaboUnityImpl implements BridgeInterface {
  /**
   * Static and mutable, so reassigning it redirects every later callback.
   */
  public static String objectName = "NativeInternalObject";
  private Activity activity;

  @Override
  public void callback(String methodName, JsonElement element) {
    // Gson's toString gives compact JSON text; a null element throws here.
    UnityPlayer.UnitySendMessage(objectName, methodName, element.toString());
  }

  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  public Activity getActivity() {
    return activity;
  }

  /**
   * Returns the given element unchanged.
   */
  public JsonElement change(JsonElement element) {
    return element;
  }
}
