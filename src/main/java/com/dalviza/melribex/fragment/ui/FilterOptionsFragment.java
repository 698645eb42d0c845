/*
 * Shows a horizontal strip with one item per Filters value, each with a preview icon and a
 * localized name, and applies the tapped filter to the shared preview. Each item's tag holds the
 * filter label, which links the views, the saved state and the melribex's filterName. A tap stores
 * the name on the controller, saves, and asks the previewer's renderer to switch filter;
 * highlightFilter then marks the matching item with the accent color. After the first layout, the
 * saved or initial filter is highlighted and scrolled into view, and only then is the strip set
 * visible.
 */
package com.dalviza.melribex.fragment.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.PreviewController;
import com.dalviza.melribex.R;
import com.dalviza.melribex.render.MelribexPreviewer;
import com.dalviza.melribex.render.MelribexPreviewer$4;
import com.dalviza.melribex.tracking.EditAttempted;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Filters;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.view.UsefulHorizontalScrollView;
import com.dalviza.melribex.widget.ViewUtil;

import java.util.concurrent.Callable;

public class FilterOptionsFragment extends ToolbarFragment implements View.OnClickListener
{
  private UsefulHorizontalScrollView scrollView;

  private LinearLayout filtersLayout;

  /**
   * Assigned in onResume; onClick relies on it, while onSaveInstanceState checks for null.
   */
  private PreviewController previewController;

  public static FilterOptionsFragment newInstance(final String filterName)
  {
    final FilterOptionsFragment fragment = new FilterOptionsFragment();
    final Bundle arguments = new Bundle();
    arguments.putString("filterName", filterName);
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
  {
    super.onCreateView(inflater, container, savedInstanceState);

    scrollView = (UsefulHorizontalScrollView) inflater.inflate(R.layout.fragment_filter_options, container, false);
    filtersLayout = (LinearLayout) scrollView.findViewById(R.id.lstFiltersLayout);
    // The enum's declaration order fixes the item order, and with it the child index used for
    // highlighting and tracking.
    for (final Filters filter : Filters.values())
    {
      // Inflated with no parent, so the item's root layout params are not applied until addView
      // gives it its container's defaults.
      View filterView = inflater.inflate(R.layout.layout_filter_item, null);

      ImageView preview = (ImageView) filterView.findViewById(R.id.imgPreview);
      TextView description = (TextView) filterView.findViewById(R.id.txtTitle);

      filtersLayout.addView(filterView);
      // The tag is the filter's label, and highlightFilter and onClick match on this string.
      filterView.setTag(filter.label);

      int previewResource;
      // Each Filters constant needs a case here and in the description switch below, or building
      // the view throws IllegalArgumentException.
      switch (filter) {
        case NONE:previewResource=R.drawable.fg_icon_filter_none;break;
        case CHAPLIN:previewResource=R.drawable.fg_icon_filter_chaplin;break;
        case SOCRATES:previewResource=R.drawable.fg_icon_filter_socrates;break;
        case CUMMINGS:previewResource=R.drawable.fg_icon_filter_cummings;break;
        case HAFEZ:previewResource=R.drawable.fg_icon_filter_hafez;break;
        case BORGES:previewResource=R.drawable.fg_icon_filter_borges;break;
        case RUMI:previewResource=R.drawable.fg_icon_filter_rumi;break;
        case KAFKA:previewResource=R.drawable.fg_icon_filter_kafka;break;
        case DICKENS:previewResource=R.drawable.fg_icon_filter_dickens;break;
        case JUNG:previewResource=R.drawable.fg_icon_filter_jung;break;
        case CAMUS:previewResource=R.drawable.fg_icon_filter_camus;break;
        case JOYCE:previewResource=R.drawable.fg_icon_filter_joyce;break;
        case DALI:previewResource=R.drawable.fg_icon_filter_dali;break;
        case DANESH:previewResource=R.drawable.fg_icon_filter_danesh;break;
        default:throw new IllegalArgumentException("Unknown filter: "+filter);
      }
      preview.setImageResource(previewResource);

      // Item names come from the application context rather than from the fragment.
      Context context = MelribexApplication.getContext();
      String descriptionText;
      switch (filter) {
        case NONE:descriptionText=context.getString(R.string.fg_string_filter_none);break;
        case CHAPLIN:descriptionText=context.getString(R.string.fg_string_filter_chaplin);break;
        case SOCRATES:descriptionText=context.getString(R.string.fg_string_filter_socrates);break;
        case CUMMINGS:descriptionText=context.getString(R.string.fg_string_filter_cummings);break;
        case HAFEZ:descriptionText=context.getString(R.string.fg_string_filter_hafez);break;
        case BORGES:descriptionText=context.getString(R.string.fg_string_filter_borges);break;
        case RUMI:descriptionText=context.getString(R.string.fg_string_filter_rumi);break;
        case KAFKA:descriptionText=context.getString(R.string.fg_string_filter_kafka);break;
        case DICKENS:descriptionText=context.getString(R.string.fg_string_filter_dickens);break;
        case JUNG:descriptionText=context.getString(R.string.fg_string_filter_jung);break;
        case CAMUS:descriptionText=context.getString(R.string.fg_string_filter_camus);break;
        case JOYCE:descriptionText=context.getString(R.string.fg_string_filter_joyce);break;
        case DALI:descriptionText=context.getString(R.string.fg_string_filter_dali);break;
        case DANESH:descriptionText=context.getString(R.string.fg_string_filter_danesh);break;
        default:throw new IllegalArgumentException("Unknown filter: " + filter);
      }
      description.setText(descriptionText);

      filterView.setOnClickListener(this);
    }

    // Falls back to the arguments when there is no saved state, or when it lacks filterName
    // because no melribex existed at save time.
    if (savedInstanceState == null || !savedInstanceState.containsKey("filterName")) savedInstanceState = getArguments();
    final Bundle args = savedInstanceState;
    // Deferred until after layout because the scroll offset needs each child's position and width,
    // which are zero before layout.
    ViewUtil.runAfterLayout(scrollView, new Callable<Boolean>()
    {
      @Override
      public Boolean call() throws Exception
      {
        // Falls back to the NONE label when no filterName is present. onSaveInstanceState saves
        // the controller's current filterName.
        final String filterName =  Bundles.getString(args, "filterName", Filters.NONE.label);
        highlightFilter(filterName, true);
        filtersLayout.setVisibility(View.VISIBLE);
        return true;
      }
    });

    return scrollView;
  }

  @Override
  public void onSaveInstanceState(final Bundle outState)
  {
    // filterName is written only when a controller and melribex exist; otherwise the key is absent
    // and onCreateView falls back to the arguments.
    super.onSaveInstanceState(outState);
    if (previewController != null && previewController.melribex != null) {
      outState.putString("filterName", previewController.melribex.filterName);
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Fetched on every resume; the host activity must implement PreviewControllerProvider.
    previewController =
      PreviewController.PreviewControllerProvider.class.cast(FilterOptionsFragment.this.getActivity())
        .getController();
  }

  /**
   * Set the filter of the Melribex according to the tags in filters layout.
   *
   * @param v The view of the filter being selected.
   */
  @Override
  public void onClick(final View v)
  {
    // The tag is the filter label. The name is saved on the melribex before the previewer is
    // updated, then the item is highlighted without scrolling.
    final String filterName = v.getTag().toString();
    PreviewController controller = previewController;
    Log.debug("Fg/PreviewController", "selectFilter(" + filterName + ")");
    controller.melribex.filterName = filterName;
    controller.save();
    MelribexPreviewer previewer = controller.previewer;
    // fromLabel maps the tag string back to the enum that the renderer mutation needs.
    Filters filter = Filters.fromLabel(filterName);
    previewer.renderer.safeMutateQuietly(new MelribexPreviewer$4(previewer, filter));
    highlightFilter(filterName, false);
  }

  /**
   * Resets every item: the match gets the accent color and is tracked by its index, including the
   * initial highlight on creation, while others turn transparent. When scrolling, a child at
   * x=600, width 200, left padding 10 scrolls to 420, so roughly one item width shows to the left
   * of it.
   */
  public final void highlightFilter(final String filterName, boolean scrollToFilter)
  {
    for (int i = 0; i < filtersLayout.getChildCount(); i++)
    {
      View child = filtersLayout.getChildAt(i);
      if (child.getTag().equals(filterName))
      {
        EditAttempted.Filter_Used.track(i);
        child.findViewById(R.id.frame).setBackgroundColor(Styles.getAccentColor(child.getContext()));
        if (scrollToFilter)
        {
          scrollView.scrollTo((int) child.getX() - child.getWidth() + 2 * child.getPaddingLeft(), 0);
        }
      }
      else
      {
        // Non-matching items are reset only while attached to an activity, since getResources
        // needs one.
        if (getActivity() != null)
        {
          child.findViewById(R.id.frame).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
      }
    }
  }
}
