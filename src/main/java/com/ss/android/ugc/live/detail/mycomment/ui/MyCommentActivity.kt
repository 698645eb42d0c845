/*
 * Activity whose only override returns a new MyCommentFragment from createFragmentInstance on
 * every call.
 */
package com.ss.android.ugc.live.detail.mycomment.ui

import android.support.v4.app.Fragment

import com.ss.android.ugc.core.ui.SingleFragmentActivity

public class MyCommentActivity : SingleFragmentActivity() {

    override fun createFragmentInstance(): Fragment {
        return MyCommentFragment()
    }

}
