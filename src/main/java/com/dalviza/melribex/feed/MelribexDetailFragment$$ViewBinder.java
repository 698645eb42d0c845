/*
 * Wires views from a source into nine fields of a MelribexDetailFragment and clears them again.
 * bind looks up each view by resource id as required, so a missing view makes it fail, and casts
 * it to the field's type. unbind sets the same nine fields back to null. bind must run before the
 * fields are used, and after unbind they stay null until bind runs again.
 */
package com.dalviza.melribex.feed;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.util.fps.FpsRecyclerView;
import com.dalviza.melribex.view.InterceptBackEventEditText;
import com.dalviza.melribex.view.PosterAssetView;

public class MelribexDetailFragment$$ViewBinder<T extends MelribexDetailFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // The trailing string names the field in the error raised when the id is missing or the
        // view has the wrong type.
        target.recyclerView = (FpsRecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.list, "field 'list'"), R.id.list, "field 'list'");
        // Fields typed as View need no castView step, since any view found fits them.
        target.commentContainer = (View) finder.findRequiredView(source, R.id.comment_container, "field 'commentContainer'");
        target.commentText = (InterceptBackEventEditText) finder.castView((View) finder.findRequiredView(source, R.id.comment_text, "field 'commentText'"), R.id.comment_text, "field 'commentText'");
        target.commentSubmit = (Button) finder.castView((View) finder.findRequiredView(source, R.id.comment_submit, "field 'commentSubmit'"), R.id.comment_submit, "field 'commentSubmit'");
        target.coverImage = (PosterAssetView) finder.castView((View) finder.findRequiredView(source, R.id.cover_image, "field 'coverImage'"), R.id.cover_image, "field 'coverImage'");
        target.toolbarContainer = (View) finder.findRequiredView(source, R.id.toolbar_container, "field 'toolbarContainer'");
        target.homeButton = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.homeButton, "field 'homeButton'"), R.id.homeButton, "field 'homeButton'");
        target.title = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'");
        target.commentListContainer = (View) finder.findRequiredView(source, R.id.comment_list_container, "field 'commentListContainer'");
    }

    @Override
    public void unbind(T target) {
        // Nulling every bound field drops the references to the old view tree; this list must
        // match bind's nine fields or a stale view stays reachable.
        target.recyclerView = null;
        target.commentContainer = null;
        target.commentText = null;
        target.commentSubmit = null;
        target.coverImage = null;
        target.toolbarContainer = null;
        target.homeButton = null;
        target.title = null;
        target.commentListContainer = null;
    }
}
