/*
 * Lays out music categories as a grid of rows, each with four equal-width tiles, showing at most
 * seven categories plus a "more" tile until that tile is tapped. setCategories detaches the
 * current rows, moves every shown tile into a recycle list and rebuilds the rows. It gets each
 * tile from obtainItemView, which reuses a recycled tile before it inflates a new one. Tapping the
 * more tile sets showAll and calls setCategories again with the stored categories, so the full
 * grid is rebuilt from the same data. setPresenter has to run before tiles are first inflated,
 * because a tile gets the presenter only when it is created.
 */
package com.dalviza.melribex.music;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.music.CategoriesMusicSectionV2;
import com.dalviza.melribex.api.music.MusicItem;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class CategoriesRowView extends LinearLayout {

    @Bind(R.id.container) LinearLayout container;

    private LayoutInflater inflater;

    /**
     * Every tile created sits in exactly one of these two lists: obtainItemView moves tiles into
     * displayedItems, and setCategories moves them all back.
     */
    private final List<CategoryItemView> displayedItems = new ArrayList<>();
    private final List<CategoryItemView> recycledItems = new ArrayList<>();
    private MusicItem moreItem;
    CategoriesMusicSectionV2 categories;
    private FindMusicPresenter presenter;
    boolean showAll = false;
    public CategoriesRowView(Context context) {
        this(context, null);
    }

    public CategoriesRowView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoriesRowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_categories_row, this);
        ButterKnife.bind(this);

        // Has an empty category id and an icon resource instead of a thumbnail URL, so
        // CategoryItemView loads the icon.
        moreItem = new MusicItem("", getContext().getString(R.string.fg_string_more), R.drawable.fg_icon_category_more);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CategoriesRowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setCategories(CategoriesMusicSectionV2 categories) {
        this.categories = categories;
        // Emptying each row first detaches the tiles from their old parents; a tile that still had
        // a parent could not be added to a new row.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (LinearLayout.class.isInstance(container.getChildAt(i))) {
                LinearLayout.class.cast(container.getChildAt(i)).removeAllViews();
            }
        }
        container.removeAllViews();
        recycledItems.addAll(displayedItems);
        displayedItems.clear();



        int itemCount = categories.getCategoryCount();
        if (!showAll) {
            // When collapsed, at most seven tiles are shown; with 10 categories that gives rows of
            // 4 and 3, and the more tile fills the fourth column of the second row.
            itemCount = Math.min(7, categories.getCategoryCount());
        }

        LayoutParams columnLayoutParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        LinearLayout categoryRowLayout = null;
        for (int i = 0; i < itemCount; i++) {
            // Four columns per row
            if (i % 4 == 0) {
                // A new row starts at i = 0, 4, 8 and so on, and the following tiles go into it.
                categoryRowLayout = new LinearLayout(getContext());
                LinearLayout.LayoutParams categoryRowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                categoryRowLayout.setOrientation(LinearLayout.HORIZONTAL);
                categoryRowLayout.setLayoutParams(categoryRowLayoutParams);
                categoryRowLayout.setWeightSum(4f);
                container.addView(categoryRowLayout);
            }
            CategoryItemView categoryView = obtainItemView();
            categoryView.setCategory(categories.categoryItems.get(i));
            // One shared params object with weight 1 inside a row whose weightSum is 4 gives each
            // tile a quarter of the width.
            categoryRowLayout.addView(categoryView, columnLayoutParams);
        }

        // A "more" tile that expands the row to all categories
        if (!showAll && categories.getCategoryCount() > 7) {
            // With more than seven categories, seven tiles have already been added, so
            // categoryRowLayout is set and its last row has room for this tile.
            CategoryItemView categoryView = obtainItemView();
            categoryView.setCategory(moreItem);
            categoryRowLayout.addView(categoryView, columnLayoutParams);

            // Taps within 500 ms of the first one are dropped, and the subscription ends when the
            // tile is detached.
            RxView.clicks(categoryView)
                    .throttleFirst(500, TimeUnit.MILLISECONDS).takeUntil(RxView.detaches(categoryView))
                    .subscribe(OnlyNextObserver.create(new Action1() {
                @Override
                public void call(Object o) {
                    // showAll is never reset here, so every later setCategories call on this view
                    // shows all categories.
                    showAll = true;
                    setCategories(CategoriesRowView.this.categories);
                }
            }));
        }
    }

    private CategoryItemView obtainItemView() {
        CategoryItemView itemView;
        if (recycledItems.size() > 0) {
            itemView = recycledItems.remove(0);
        } else {
            // Inflated with no parent; the presenter is set only here, so a recycled tile keeps
            // the presenter it got when it was created.
            itemView = CategoryItemView.class.cast(inflater.inflate(R.layout.view_category_item, null, false));
            itemView.setPresenter(presenter);
        }
        // Clears the previous category's image and name before the caller sets the new one.
        itemView.image.setImageResource(android.R.color.transparent);
        itemView.name.setText(null);

        displayedItems.add(itemView);
        return itemView;
    }

    public void setPresenter(FindMusicPresenter presenter) {
        this.presenter = presenter;
    }
}
