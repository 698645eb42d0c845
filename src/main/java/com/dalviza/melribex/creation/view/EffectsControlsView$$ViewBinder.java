/*
 * Connects EffectsControlsView's view fields to the children of a source by layout id, and clears
 * them again. bind looks up each id through the ButterKnife Finder and casts the result to the
 * field's type. Eleven fields use findRequiredView, so only speedTitle and speedControls, which
 * use findOptionalView, can be left null when the layout lacks their ids. unbind nulls the same
 * thirteen fields, so the target stops holding its views after unbinding.
 */
package com.dalviza.melribex.creation.view;

import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.view.UsefulHorizontalScrollView;

public class EffectsControlsView$$ViewBinder<T extends com.dalviza.melribex.creation.view.EffectsControlsView>
    implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, final Object source)
    {
        // Each quoted field name goes to both the lookup and the cast, so a missing id or a wrong
        // view type names the field it was meant for.
        target.vibesTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.effects_vibes_title, "field 'vibesTitle'"), R.id.effects_vibes_title, "field 'vibesTitle'");
        target.filtersTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.effects_filters_title, "field 'filtersTitle'"), R.id.effects_filters_title, "field 'filtersTitle'");
        target.strengthTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.effects_strength_title, "field 'strengthTitle'"), R.id.effects_strength_title, "field 'strengthTitle'");
        // Here the lookup gets a null description, unlike the required fields above, so an absent
        // id is allowed and the field is left null; the cast still gets the field name.
        target.speedTitle = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.effects_filters_speed, null), R.id.effects_filters_speed, "field 'speedTitle'");
        target.filterName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.effects_filters_filter_name, "field 'filterName'"), R.id.effects_filters_filter_name, "field 'filterName'");
        // Fields declared as plain View skip castView, because findRequiredView's result is
        // already a View.
        target.filtersContainer = (View) finder.findRequiredView(source, R.id.effects_filters_container, "field 'filtersContainer'");
        target.selection = (View) finder.findRequiredView(source, R.id.effects_filters_selection, "field 'selection'");
        target.emptyView = (View) finder.findRequiredView(source, R.id.effects_filters_empty_view, "field 'emptyView'");
        target.filtersSurfaceView = (SurfaceView) finder.castView((View) finder.findRequiredView(source, R.id.effects_filters_surface_view, "field 'filtersSurfaceView'"), R.id.effects_filters_surface_view, "field 'filtersSurfaceView'");
        target.filterStrengthSlider = (SeekBar) finder.castView((View) finder.findRequiredView(source, R.id.effects_filters_slider, "field 'filterStrengthSlider'"), R.id.effects_filters_slider, "field 'filterStrengthSlider'");
        target.scrollMonitor = (UsefulHorizontalScrollView) finder.castView((View) finder.findRequiredView(source, R.id.effects_scroll_monitor, "field 'scrollMonitor'"), R.id.effects_scroll_monitor, "field 'scrollMonitor'");
        target.speedControls = (SpeedControlsViewV2) finder.castView((View) finder.findOptionalView(source, R.id.effects_speed, null), R.id.effects_speed, "field 'speedControls'");
        target.slidingUnderline = (View) finder.findRequiredView(source, R.id.effects_sliding_underline, "field 'slidingUnderline'");
    }

    /**
     * Every field set in bind is cleared here, including the optional ones, so none keeps its view
     * after unbinding.
     */
    @Override
    public void unbind(final T target)
    {
        target.vibesTitle = null;
        target.filtersTitle = null;
        target.strengthTitle = null;
        target.speedTitle = null;
        target.filterName = null;
        target.filtersContainer = null;
        target.selection = null;
        target.emptyView = null;
        target.filtersSurfaceView = null;
        target.filterStrengthSlider = null;
        target.scrollMonitor = null;
        target.speedControls = null;
        target.slidingUnderline = null;
    }
}
