/*
 * A base for handlers of links that lead to a melribex detail screen. Subclasses take the id out
 * of the link, and openDetail launches the detail activity and reports the link as handled.
 */
package com.dalviza.melribex.navigation;

import android.content.Context;
import android.net.Uri;

import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.feed.MelribexDetailActivity;

public abstract class AbstractDetailLinkHandler extends AbstractLinkHandler {

  /**
   * Subclasses define which part of the link holds the melribex id.
   */
  public abstract String extractMelribexId(Uri uri);

  public static LinkHandleResult openDetail(Context context, Melribex melribex) {

    MelribexDetailActivity.launchMelribex(context, melribex);

    return LinkHandleResult.HANDLED;

  }

}
