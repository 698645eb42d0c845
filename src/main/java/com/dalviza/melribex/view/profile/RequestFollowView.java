/*
 * A RelativeLayout row with agree and deny image buttons. Each constructor inflates the
 * requested-item layout into itself and then binds the two button fields. setListener then
 * attaches one click listener to each button.
 */
package com.dalviza.melribex.view.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class RequestFollowView extends RelativeLayout {

    @Bind(R.id.agree_btn) ImageButton agreeButton;
    @Bind(R.id.deny_btn) ImageButton denyButton;

    public RequestFollowView(Context context) {
        super(context);
        initView(context);
    }

    public RequestFollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RequestFollowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_requested_item, this);
        // Binding must follow inflation, because the button ids are looked up among the children
        // just added.
        ButterKnife.bind(this);
    }

    public void setListener(OnClickListener listener, OnClickListener denyListener){
        agreeButton.setOnClickListener(listener);
        denyButton.setOnClickListener(denyListener);
    }

}
