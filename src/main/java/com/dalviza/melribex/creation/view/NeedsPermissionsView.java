/*
 * A permission prompt that inflates its own layout into itself, binds the child views and
 * republishes taps on the request button through a public relay that callers subscribe to. The
 * title and body text come from styled XML attributes, and an empty title is hidden. Callers can
 * hide the divider or restyle the title afterwards.
 */
package com.dalviza.melribex.creation.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.widget.ViewUtil;
import com.jakewharton.rxrelay.PublishRelay;

public class NeedsPermissionsView extends LinearLayout {

    @Bind(R.id.needs_permissions_divider)
    View reasonDivider;
    @Bind(R.id.needs_permission_title)
    TextView reasonTitle;
    @Bind(R.id.needs_permissions_text)
    TextView reasonText;
    @Bind(R.id.needs_permissions_button)
    TextView requestPermission;
    /**
     * Emits null on each tap of the request button, so subscribers react to the event itself and
     * receive no value.
     */
    public PublishRelay<Void> requestPermissionRelay = PublishRelay.create();

    public NeedsPermissionsView(Context context) {
        super(context, null);
        initView(null);
    }

    public NeedsPermissionsView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(attrs);
    }

    public NeedsPermissionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        inflate(getContext(), R.layout.view_needs_permissions, this);
        // Must follow inflate, because the bound ids only exist once the layout has been added,
        // and must precede the listener below, which needs requestPermission to be non-null.
        ButterKnife.bind(this);
        requestPermission.setOnClickListener(v -> requestPermissionRelay.call(null));
        setUIItems(attrs);
    }

    protected void setUIItems( AttributeSet attrs ) {
        // The single-argument constructor passes null attrs, so no title text is supplied and the
        // title ends up hidden. Indices 1 and 0 are positions within the NeedsPermissionsView
        // styleable array.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.NeedsPermissionsView, 0, 0);

        try {
            reasonTitle.setText(a.getString(1));

            if (reasonTitle.getText().length() == 0) {
                ViewUtil.setVisible(reasonTitle, false);
            }

            reasonText.setText(a.getString(0));

        } finally {
            // Recycling in finally returns the TypedArray even if setting the text throws.
            a.recycle();
        }
    }

    public final void  hideDivider() {
        ViewUtil.setVisible(reasonDivider, false);
    }

    /**
     * Here the divider becomes INVISIBLE and keeps its layout space, whereas hideDivider goes
     * through ViewUtil.setVisible.
     */
    public final void resetTitleStyle() {
        reasonTitle.setTextColor(Color.WHITE);
        reasonDivider.setVisibility(View.INVISIBLE);
    }


}
