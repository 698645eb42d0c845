/*
 * A consumer that expects an Action1 listener and calls it with the localized unexpected-error
 * string, read through the helper's activity; passing anything other than an Action1 makes the
 * cast throw.
 */
package com.dalviza.melribex.gp;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.R;

import rx.functions.Action1;

public final class ErrorMessageConsumer implements Consumer {
    private final GooglePlusHelper helper;

    private ErrorMessageConsumer(GooglePlusHelper helper) {
        this.helper = helper;
    }

    public static Consumer create(GooglePlusHelper helper) {
        return new ErrorMessageConsumer(helper);
    }

    @Override
    public final void accept(Object action) {
        ((Action1)action).call(this.helper.activity.getResources().getString(R.string.fg_string_error_unexpected));
    }
}
