/*
 * Keeps process-wide state behind one eagerly created instance: a session map, device data,
 * thumbnail size limits and an insertion-ordered cache of OblavexData keyed by id. The cache is
 * static, so there is only one for the whole process. The thumbnail size fields start at 0 until
 * resetThumbnailInfo fills them.
 */
package com.oblavex.app.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.oblavex.app.R;
import com.oblavex.app.domain.bean.DeviceData;
import com.oblavex.app.domain.bean.feed.OblavexData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class KlSingleton {

  private static final HashMap<String, Object> sessionObj = new HashMap<> ();
  private static final LinkedHashMap<String, OblavexData> oblavexCache = new LinkedHashMap<> ();
  private static final KlSingleton ourInstance = new KlSingleton ();
  public DeviceData objDeviceData = new DeviceData ();
  HashMap objSession;
  public int mThumbMaxWidth;
  public int mThumbMaxHeight;
  public int mThumbHeightDefault;
  public int mThumbWidthDefault;

  private KlSingleton () {
  }

  public static KlSingleton getInstance () {
    return ourInstance;
  }

  public void clearOblavexInfoCache () {
    oblavexCache.clear ();
  }

  /**
   * Returns null, not an empty list, when nothing is cached. Otherwise the list is newest first,
   * because each entry is inserted at index 0: storing A, B, C yields [C, B, A].
   */
  public ArrayList<OblavexData> getOblavexFromCache () {
    ArrayList<OblavexData> oblavexList = null;
    if (!oblavexCache.isEmpty ()) {
      oblavexList = new ArrayList<OblavexData> (oblavexCache.size ());
      for (Map.Entry<String, OblavexData> entry : oblavexCache.entrySet ()) {
        oblavexList.add (0, entry.getValue ());
      }
    }

    return oblavexList;
  }

  public DeviceData getObjDeviceData () {
    return objDeviceData;
  }

  public HashMap getObjSession () {
    return objSession;
  }

  /**
   * The maximum height is the screen height minus the top bar plus either the bottom bar (logged
   * in) or the signup bar (not logged in). For example, 1920 pixels with bars of 150 and 200 gives
   * 1570.
   */
  public void resetThumbnailInfo (Context context) {
    boolean isLoggedIn = KlUtils.isUserLoggedIn (context.getApplicationContext ());

    DisplayMetrics metrics = context.getResources ().getDisplayMetrics ();
    int heightTopBar = (int) (context.getResources ().getDimension (R.dimen.max_height_of_topbar));
    int theight = 0;
    if (isLoggedIn) {
      theight = (int) context.getResources ().getDimension (R.dimen.max_height_of_bottombar);
      theight += heightTopBar;
    } else {
      theight = (int) context.getResources ().getDimension (R.dimen.signup_bar_height);
      theight += heightTopBar;
    }
    mThumbMaxHeight = metrics.heightPixels - theight;
    mThumbMaxWidth = metrics.widthPixels;
    mThumbHeightDefault = (int) context.getResources ().getDimension (R.dimen.thumbnails_height_default);
    mThumbWidthDefault = mThumbMaxWidth;

  }

  public void setObjDeviceData (DeviceData objDeviceData) {
    this.objDeviceData = objDeviceData;
  }

  public void setObjSession (HashMap objSession) {
    this.objSession = objSession;
  }

  /**
   * An empty id is first filled from _id, which writes back into the passed object. A later entry
   * with the same id replaces the value but keeps the original position.
   */
  public void storeInCache (final OblavexData mOblavexData) {
    if (KlUtils.isEmpty (mOblavexData.id)) {
      mOblavexData.id = mOblavexData._id;
    }
    oblavexCache.put (mOblavexData.id, mOblavexData);
  }
}
