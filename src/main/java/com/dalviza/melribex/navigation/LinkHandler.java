/*
 * Contract for route targets: matches tests a URI, while handleLink and handleWithPath act on it
 * and report a LinkHandleResult.
 */
package com.dalviza.melribex.navigation;

import android.content.Context;
import android.net.Uri;

public interface LinkHandler {
    LinkHandleResult handleWithPath(Context c, Uri uri, String path);
    boolean matches(Context c, Uri uri);
	LinkHandleResult handleLink(Context context, Uri uri);

}
