/*
 * Shows one explore banner as a full-width poster and opens its deep link when the poster is
 * tapped. newInstance stores the ExploreEntity in the arguments under entityArgKey, and onCreate
 * reads it back into entity. onCreateView then sizes the poster to the screen width, fills it from
 * entity, and listens for poster clicks until the fragment is destroyed. Each accepted click sends
 * an ExploreBannerTappedEvent with the banner title and hands the link to DeepLinkManager.
 */
package com.dalviza.melribex.home;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.explore.ExploreEntity;
import com.dalviza.melribex.fragment.RxBaseFragment;
import com.dalviza.melribex.metrics.events.melribex.ExploreBannerTappedEvent;
import com.dalviza.melribex.navigation.DeepLinkManager;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.view.PosterAssetView;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.FragmentEvent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class ExploreBannerItemFragment extends RxBaseFragment {
  static final String entityArgKey;

  static {
    // Built once, so newInstance and onCreate always use the same key.
    entityArgKey = ActivityConstants.extraName("EXPLORE_ENTITY");
  }

  ExploreEntity entity;

  @Bind(R.id.poster)
  PosterAssetView poster;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments, entity stays null, the poster is left unfilled, and taps lead to no
    // navigation.
    Optional.ofNullable(getArguments())
        .ifPresent(b -> entity = getArguments().getParcelable(entityArgKey));
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_explore_entity, container, false);
    ButterKnife.bind(this, view);
    // Reads the display width in pixels so the poster can lay out at full screen width.
    // getActivity() is cast to RxBaseActivity, so the host must be one.
    DisplayMetrics displayMetrics = new DisplayMetrics();
    RxBaseActivity activity = (RxBaseActivity) getActivity();
    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    poster.setDefaultViewWidth(displayMetrics.widthPixels);
    Optional.ofNullable(entity)
        .ifPresent(e -> poster.setPosterFromExploreBanner(e));
    // bindUntilEvent(DESTROY) ends the click subscription when the fragment is destroyed.
    RxView.clicks(poster)
        .compose(bindUntilEvent(FragmentEvent.DESTROY))
        .map(b -> Pair.create(entity.getTitle(), Uri.parse(entity.getDeepLink())))
        .onErrorResumeNext(b -> Observable.just(Pair.create((String) null, Uri.EMPTY)))
        .filter(p -> {
          String title = p.first;
          final Uri target = p.second;
          return Strings.isNotBlank(title) && !Uri.EMPTY.equals(target);
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(OnlyNextObserver.create(p -> {
          String title = p.first;
          final Uri target = p.second;
          // Fire Metrics
          ExploreBannerTappedEvent tappedEvent = new ExploreBannerTappedEvent();
          // The title reaching this point has already passed the blank check.
          tappedEvent.properties.put("Banner Name", title);
          tappedEvent.send();
          // Open the banner's deep link
          DeepLinkManager.getInstance().handleUri((RxBaseActivity)getActivity(), target);
        }));
    return view;
  }

  /**
   * Passing the entity through the arguments lets the framework recreate the fragment with the
   * same banner.
   */
  public static Fragment newInstance(ExploreEntity exploreEntity) {
    ExploreBannerItemFragment fragment = new ExploreBannerItemFragment();
    Bundle args = new Bundle();
    args.putParcelable(entityArgKey, exploreEntity);
    fragment.setArguments(args);
    return fragment;
  }
}
