/*
 * Default LinkHandler behaviour: the remaining path is ignored, no link matches, and a helper
 * builds a back stack rooted at MainActivity.
 */
package com.dalviza.melribex.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.TaskStackBuilder;

import com.dalviza.melribex.MainActivity;

abstract public class AbstractLinkHandler implements LinkHandler {

  @Override
  public LinkHandleResult handleWithPath(Context context, Uri link, String pathAfterMatchingHandler) {
    // The path after the matching handler is dropped, and the full link goes to handleLink.
    return handleLink(context, link);
  }

  public static TaskStackBuilder createMainTaskStack(Context context) {
    // The root intent uses CLEAR_TOP with SINGLE_TOP, so an existing MainActivity is reused and
    // the activities above it are cleared.
    return TaskStackBuilder.create(context).addNextIntent(new Intent(context, MainActivity.class)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
  }

  @Override
  public boolean matches(Context context, Uri link) {
    // Handlers that rely on this default never match any link.
    return false;
  }
}
