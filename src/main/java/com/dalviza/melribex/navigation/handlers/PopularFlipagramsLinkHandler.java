/*
 * Reports every matched link as handled while doing nothing with the context or uri, so this
 * handler opens no screen itself.
 */
package com.dalviza.melribex.navigation.handlers;

import android.content.Context;
import android.net.Uri;

import com.dalviza.melribex.navigation.AbstractLinkHandler;
import com.dalviza.melribex.navigation.LinkHandleResult;
import com.dalviza.melribex.navigation.PreviewLoginLinkHandler;

public class PopularFlipagramsLinkHandler extends AbstractLinkHandler implements PreviewLoginLinkHandler {
    @Override
    public final LinkHandleResult handleLink(Context context, Uri uri) {
        return LinkHandleResult.HANDLED;
    }
}
