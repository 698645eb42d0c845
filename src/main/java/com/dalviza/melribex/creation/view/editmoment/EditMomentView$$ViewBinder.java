package com.dalviza.melribex.creation.view.editmoment;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

/**
 * A view binder.
 * 
 * @param <T>
 *            A view class.
 */
public class EditMomentView$$ViewBinder<T extends EditMomentView> implements ButterKnife.ViewBinder<T>
{
    /**
     * Binds field views.
     * 
     * @param finder
     *            the utility which helps to find views and resources
     * @param target
     *            a target object to bind views on
     * @param source
     *            a source where from views and resources are found
     */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source)
    {
        // All three views are required; ButterKnife throws if an id is absent from the inflated
        // layout, and castView checks the type.
        target.contentView = finder.findRequiredView(source, R.id.content, "field 'content'");
        target.stillImage = finder.castView(finder.findRequiredView(source, R.id.still, "field 'still'"), R.id.still, "field 'still'");
        target.textHolder = finder.castView(finder.findRequiredView(source, R.id.textRoot, "field 'textRoot'"), R.id.textRoot, "field 'textRoot'");
    }

    /**
     * Unbinds field views
     * 
     * @param target
     *            a target object
     */
    @Override
    public void unbind(T target)
    {
        // Unbinding clears the fields, so the target stops holding the views.
        target.contentView = null;
        target.stillImage = null;
        target.textHolder = null;
    }
}
