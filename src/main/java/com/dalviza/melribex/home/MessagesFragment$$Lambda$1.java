/*
 * Click listener that ignores the clicked View and calls MessagesFragment.access$6100 on the
 * fragment captured at creation. Each lambdaFactory$ call builds a new instance for the given
 * fragment.
 */
package com.dalviza.melribex.home;

import android.view.View;


final class MessagesFragment$$Lambda$1 implements View.OnClickListener {
    private final MessagesFragment arg$1;

    private MessagesFragment$$Lambda$1(MessagesFragment messagesFragment) {
        this.arg$1 = messagesFragment;
    }

    public static View.OnClickListener lambdaFactory$(MessagesFragment messagesFragment) {
        return new MessagesFragment$$Lambda$1(messagesFragment);
    }

    @Override
    public void onClick(View view) {
        MessagesFragment.access$6100(this.arg$1);
    }
}
