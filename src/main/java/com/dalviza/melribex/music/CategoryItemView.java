/*
 * A single category tile that shows an image and a name and, when tapped, fetches that category
 * and publishes it to the presenter's search results. setCategory loads the thumbnail URL through
 * Glide, or the icon resource if there is no URL, and then listens for clicks until the view is
 * detached. On a click, the tile stops playback through the presenter's player controller and
 * takes the first emission of musicApi.getCategory. It pairs that emission with the clicked item,
 * converts the pair with PairToSectionFunc and pushes the result into searchResultsRelay. The
 * presenter must be set before the first click.
 */
package com.dalviza.melribex.music;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.music.MusicItem;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.util.Strings;
import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;

public class CategoryItemView extends LinearLayout {

    /**
     * These fields are bound in onFinishInflate, so they are set only when the view is created
     * from a layout.
     */
    @Bind(R.id.image) ImageView image;
    @Bind(R.id.name) TextView name;
    FindMusicPresenter presenter;

    public CategoryItemView(Context context) {
        this(context, null);
    }

    public CategoryItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CategoryItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setCategory(final MusicItem item) {
        RequestManager requestManager = Glide.with(getContext());
        // A URL wins over an icon; if there is neither, the image is left untouched.
        if (!Strings.isEmpty(item.thumbnailUrl)) {
            requestManager.load(item.thumbnailUrl).into(image);
        } else if (item.iconResId > 0) {
            requestManager.load(Integer.valueOf(item.iconResId)).into(image);
        }
        name.setText(item.categoryName);
        RxView.clicks(this)
                .takeUntil(RxView.detaches(this))
                        // Replace each emitted event with the item this view shows
                .withLatestFrom(Observable.just(item), new Func2() {
                    @Override
                    public Object call(Object event, Object musicItem) {
                        return musicItem;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object itemObj) {
                        // The item comes from the withLatestFrom step, not from the setCategory
                        // parameter.
                        MusicItem item = (MusicItem) itemObj;
                        String categoryId = item.categoryId;
                        presenter.playerController.stopPlayback();
                        // first() takes only one result from the category request, and zipWith
                        // pairs it with the tapped item so the section can be built from both.
                        presenter.musicApi.getCategory(categoryId).first()
                                .zipWith(Observable.just(item), (tracks, categoryItem) -> Pair.create(tracks, categoryItem)).map(PairToSectionFunc.instance())
                                .subscribe(OnlyNextObserver.create(presenter.searchResultsRelay));
                    }
                });
    }

    public void setPresenter(FindMusicPresenter p) {
        presenter = p;
    }
}
