/*
 * Gender chooser prompt that shows the user's stored gender as a label and sends the enum name
 * back. onCreateView caches the layout's views by id in genderViews and routes clicks on five of
 * them to GenderClickListener. It also hides the selector and tints the image. addParams turns the
 * displayed text back into a Gender through Gender.fromLabel and sends its name.
 */
package com.dalviza.melribex.activity.profile.prompt;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.request.RequestParams;
import com.dalviza.melribex.util.DrawableUtils;
import com.dalviza.melribex.util.Session2;

public class GenderPromptFragment extends PromptFragment {
    /**
     * Views keyed by their resource id. The map is filled in onCreateView and read through
     * findView.
     */
    private SparseArray<View> genderViews = new SparseArray<>();
    private View.OnClickListener genderClickListener = new GenderClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_gender_prompt, container, false);

        // The labels are loaded before gender.label is shown below.
        Gender.loadLabels(this.getResources());
        // Cache the prompt's views by id
        int[] viewIds = new int[]{R.id.layout, R.id.text, R.id.choiceNotSpecified, R.id.choiceMale, R.id.choiceFemale, R.id.selector, R.id.image, R.id.bottomLine};
        int[] ids = viewIds;
        int count = viewIds.length;

        for(int index = 0; index < count; ++index) {
            int id = ids[index];
            this.genderViews.put(id, root.findViewById(id));
        }

        // Only these five views take clicks; selector, image and bottomLine are cached for lookup
        // only.
        viewIds = new int[]{R.id.layout, R.id.text, R.id.choiceNotSpecified, R.id.choiceMale, R.id.choiceFemale};
        ids = viewIds;
        count = viewIds.length;

        for(int index = 0; index < count; ++index) {
            int id = ids[index];
            ((View)this.genderViews.get(id)).setOnClickListener(this.genderClickListener);
        }

        // 8 is View.GONE, so the selector starts hidden and takes no layout space.
        this.findView(R.id.selector).setVisibility(8);
        DrawableUtils.tint((ImageView) ImageView.class.cast(genderViews.get(R.id.image)),
                getResources().getColor(com.dalviza.melribex.R.color.fg_color_light_text));
        Gender gender;
        try {
            // An empty string, used when nobody is signed in, or a stored value that is no Gender
            // name makes valueOf throw, which falls back to UNKNOWN.
            gender = Gender.valueOf(Session2.getInstance().isLoggedIn() ? Session2.getInstance().getUser().getGender() : "");
        } catch (IllegalArgumentException e) {
            gender = Gender.UNKNOWN;
        }

        // For UNKNOWN the text keeps whatever the layout gave it.
        if (gender != Gender.UNKNOWN) {
            TextView textView = this.findTextView(R.id.text);
            textView.setText(gender.label);
        }

        return root;
    }

    @Override
    public final void addParams(RequestParams params) {
        String value = this.findTextView(R.id.text).getText().toString();
        Gender gender = Gender.fromLabel(value);
        params.put("gender", gender.name());
    }

    final TextView findTextView(int id) {
        return asTextView(this.findView(id));
    }

    /**
     * Class.cast throws ClassCastException if the view is not a TextView, and passes null through
     * unchanged.
     */
    private static TextView asTextView(View view) {
        return (TextView) TextView.class.cast(view);
    }

    final View findView(int id) {
        return (View)this.genderViews.get(id);
    }
}
