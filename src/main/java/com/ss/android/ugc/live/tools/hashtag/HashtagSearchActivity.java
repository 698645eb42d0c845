/*
 * Lets the user pick, search for or create a hashtag, and hands the choice back to the calling
 * screen as an activity result. onCreate builds the views first and then the view model, whose
 * LiveData streams drive the list, the loading, empty and error states, the progress dialog and
 * the final result. Each edit of the search box runs refreshSearch, which either loads the default
 * list or searches, and sets searchType so the adapter's load-more footer asks for the matching
 * next page. Existing tags are returned as JSON; unknown titles are created through the view model
 * first, and the create observer then returns the new tag. DividerDecoration draws inset dividers
 * between neighbouring rows that are not decoration items.
 */
package com.ss.android.ugc.live.tools.hashtag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.ies.uikit.recyclerview.LoadMoreAdapter;
import com.bytedance.ies.uikit.recyclerview.LoadingStatusView;
import com.bytedance.ies.uikit.toast.ToastUtils;
import com.ss.android.ugc.cameramodule.R;
import com.ss.android.ugc.live.shortvideo.bridge.depend.ILogService;
import com.ss.android.ugc.live.shortvideo.manager.SSLinearLayoutManager;
import com.ss.android.ugc.live.shortvideo.model.HashTag;
import com.ss.android.ugc.live.shortvideo.ui.ShortVideoSSActivity;
import com.ss.android.ugc.live.shortvideo.util.EnvUtils;
import com.ss.android.ugc.live.shortvideo.util.ProgressDialogHelper;
import com.ss.android.ugc.live.shortvideo.util.V3Utils;
import com.ss.android.ugc.live.tools.hashtag.adapter.HashtagAdapter;
import com.ss.android.ugc.live.tools.hashtag.model.HashtagItem;
import com.ss.android.ugc.live.tools.hashtag.util.ClearButtonWatcher;
import com.ss.android.ugc.live.tools.hashtag.util.EmojiUtils;
import com.ss.android.ugc.live.tools.hashtag.util.ExceptionUtils;
import com.ss.android.ugc.live.tools.hashtag.util.KeyboardUtils;
import com.ss.android.ugc.live.tools.hashtag.util.TextWatcherAdapter;
import com.ss.android.ugc.live.tools.hashtag.viewmodel.HashtagViewModel;
import com.ss.android.ugc.live.tools.publish.utils.PublishHashTagUtils;

import java.util.List;
import java.util.regex.Pattern;

public class HashtagSearchActivity extends ShortVideoSSActivity implements LoadMoreAdapter.LoadMoreListener {

    /**
     * Values for searchType; loadMore issues a search page request for SEARCH_TYPE and a
     * collection page request for COLLECTION_TYPE, and nothing for any other value.
     */
    public static final int SEARCH_TYPE = 1001;
    public static final int COLLECTION_TYPE = 1002;

    private EditText searchEdit;
    private ImageView clearButton;

    private LoadingStatusView statusView;
    private RecyclerView recyclerView;

    private HashtagAdapter adapter;
    private HashtagViewModel viewModel;
    /**
     * Starts as COLLECTION_TYPE in initViewModel and is switched by refreshSearch whenever the
     * query becomes empty or non-empty.
     */
    int searchType;
    /**
     * Read from the intent extra with default 0; every click log writes "upload" for 0 and "take"
     * for any other value.
     */
    int sourceType;

    private ProgressDialogHelper progressDialogHelper;
    private ILogService logService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEventPage("hashtag_search");
        logService = EnvUtils.logService();
        progressDialogHelper = EnvUtils.progressDialogHelper();
        setContentView(R.layout.activity_hashtag_search);
        // Must run before initViewModel, because the observers and the error handling use adapter,
        // searchEdit and statusView, which are created here.
        initViews();
        initViewModel();
    }

    private void initViews() {
        searchEdit = findViewById(R.id.search_edit);
        clearButton = findViewById(R.id.search_clear_btn);
        statusView = findViewById(R.id.status_view);
        recyclerView = findViewById(R.id.recycler);

        // Finishing without setResult gives the caller the default cancelled result.
        findViewById(R.id.search_cancel_btn).setOnClickListener(v -> finish());

        setupSearchInput();
        setupRecyclerView();
        setupStatusView();
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(HashtagViewModel.class);

        sourceType = getIntent().getIntExtra("com.ss.android.ugc.live.intent.extra.EXTRA_VIDEO_SOURCE", 0);
        searchType = COLLECTION_TYPE;

        // showInfo replaces the whole list, while showMoreInfo appends a page to it.
        viewModel.getHashtagItems().observe(this, this::showInfo);
        viewModel.getMoreItems().observe(this, this::showMoreInfo);
        // A null value is ignored, so the progress dialog stays open until the error observer
        // handles the failure.
        viewModel.getCreateHashTag().observe(this, hashTag -> {
            if (hashTag != null) {
                dismissLoadingDialog();
                onHashtagCreateSuccess(hashTag);
            }
        });
        // Answer to the lookup by id started in selectItem: a visible tag is returned at once;
        // otherwise its title is put in the search box and searched like a typed query.
        viewModel.getQueryHashTag().observe(this, hashTag -> {
            if (hashTag != null) {
                dismissLoadingDialog();
                if (hashTag.isVisible()) {
                    returnResult(hashTag);
                } else {
                    searchEdit.setText(hashTag.getTitle());
                    searchEdit.setSelection(hashTag.getTitle().length());
                    performSearch(hashTag.getTitle());
                }
            }
        });
        // Error types: 100 shows the error state; 101 only marks the footer as failed; 102 handles
        // the exception, hides the footer and shows the error state; 103 is a failed creation and
        // logs the content in error.getData(); 104 only closes the dialog. Any other type is
        // ignored.
        viewModel.getError().observe(this, error -> {
            switch (error.getType()) {
                case 100:
                    showError();
                    break;
                case 101:
                    showLoadMoreError();
                    break;
                case 102:
                    ExceptionUtils.handleException(this, error.getError());
                    adapter.setShowFooter(false);
                    adapter.notifyDataSetChanged();
                    showError();
                    break;
                case 103:
                    ExceptionUtils.handleException(this, error.getError());
                    dismissLoadingDialog();
                    onHashtagCreateFailed(error.getData());
                    break;
                case 104:
                    dismissLoadingDialog();
                    break;

            }
        });
        // Only true is acted on; a non-empty result reaches the screen through showInfo instead.
        viewModel.getEmpty().observe(this, empty -> {
            if (empty) {
                showEmpty();
            }
        });
        // With more pages the footer is shown and its state reset, so scrolling to it can call
        // loadMore again; otherwise the footer is removed.
        viewModel.getMore().observe(this, hasMore -> {
            if (hasMore) {
                adapter.setShowFooter(true);
                adapter.resetLoadMoreState();
                adapter.notifyDataSetChanged();
            } else {

                adapter.setShowFooter(false);
                adapter.notifyDataSetChanged();
            }
        });
        // The loading state stays until the default items, an empty flag or an error arrives.
        showLoading();
        viewModel.getDefaultItems();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupRecyclerView() {
        adapter = new HashtagAdapter(this);
        adapter.setLoadMoreListener(this);
        recyclerView.setLayoutManager(new SSLinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerDecoration());
        // Row types: 0 are logged as "recommend", 1 as "search_result" and 2 as "history"; 6
        // returns the remove flag; 8 returns or creates without logging. The keyboard is hidden
        // before any of them.
        adapter.setOnItemClickListener((v, position, item) -> {
            hideKeyboard();

            switch (item.getType()) {
                case 0:
                    // The log needs the tag id, so rows without a tag return or create without
                    // logging.
                    if (item.getTag() != null) {
                        V3Utils.newEvent(V3Utils.TYPE.CLICK, V3Utils.BELONG.VIDEO, getEventPage())
                                .putModule("text")
                                .put("hashtag_content", item.getTitle())
                                .put("hashtag_id", item.getTag().getId())
                                .put("hashtag_type", "recommend")
                                .put("videotake_type", sourceType == 0 ? "upload" : "take")
                                .put("position", position)
                                .submit("hashtag_click", logService);
                    }
                    if (item.isExist()) {
                        returnResult(item.getTag());
                    } else {
                        createHashTag(item.getTitle());
                    }
                    break;
                case 1:
                    // returnResult only schedules the close, so the click log after it is still
                    // submitted.
                    if (item.isExist()) {
                        returnResult(item.getTag());
                        V3Utils.newEvent(V3Utils.TYPE.CLICK, V3Utils.BELONG.VIDEO, getEventPage())
                                .putModule("text")
                                .put("hashtag_content", item.getTitle())
                                .put("hashtag_type", "search_result")
                                .put("videotake_type", sourceType == 0 ? "upload" : "take")
                                .put("position", position)
                                .put("hashtag_id", item.getTag().getId())
                                .submit("hashtag_click", logService);
                    } else {
                        createHashTag(item.getTitle());
                    }
                    break;
                case 2: {
                    // The logged position is the index in the used-hashtag list, found by tag or
                    // else by title, plus one, so index 0 is logged as 1.
                    int removePos = item.getTag() == null ? PublishHashTagUtils.getUsedHashTagPosition(item.getTitle()) :
                            PublishHashTagUtils.getUsedHashTagPosition(item.getTag());
                    V3Utils.newEvent(V3Utils.TYPE.CLICK, V3Utils.BELONG.VIDEO, getEventPage())
                            .putModule("text")
                            .put("hashtag_content", item.getTitle())
                            .put("hashtag_type", "history")
                            .put("videotake_type", sourceType == 0 ? "upload" : "take")
                            .put("position", removePos + 1)
                            .submit("hashtag_click", logService);
                    selectItem(item);
                    break;
                }
                case 6:
                    returnRemoveResult();
                    break;
                case 8:
                    if (item.isExist()) {
                        returnResult(item.getTag());
                    } else {
                        createHashTag(item.getTitle());
                    }
                    break;
            }
        });
        // Touching the list hides the keyboard; returning false lets scrolling and clicks go on as
        // usual.
        recyclerView.setOnTouchListener((v, event) -> {
            hideKeyboard();
            return false;
        });
    }

    public void createHashTag(final String content) {
        // An empty title only shows a toast; otherwise the dialog shown here is closed by the
        // create observer or by error type 103.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.displayToast(this, R.string.hashtag_create_empty);
        } else {
            showLoadingDialog(getString(R.string.hashtag_creating));
            viewModel.createHashTag(content);
        }
    }

    private void selectItem(HashtagItem item) {
        HashTag hashTag = item.getTag();
        if (hashTag != null) {
            // A stored tag is fetched again by id and handled in the query observer; a title-only
            // entry is searched instead.
            viewModel.getHashTagById(hashTag.getId());
        } else {
            searchEdit.setText(item.getTitle());
            searchEdit.setSelection(item.getTitle().length());
            performSearch(item.getTitle());
        }
    }

    private void returnResult(HashTag item) {
        // The chosen HashTag is passed back as a JSON string under the hashtag model extra.
        setResult(Activity.RESULT_OK, new Intent().putExtra("com.ss.android.ugc.live.intent.extra.EXTRA_HASHTAG_MODEL", JSON.toJSONString(item)));
        finish();
    }

    private void returnRemoveResult() {
        // A boolean remove flag is passed back instead of a hashtag.
        setResult(Activity.RESULT_OK, new Intent().putExtra("com.ss.android.ugc.live.intent.extra.EXTRA_HASHTAG_REMOVE", true));
        finish();
    }

    public void onHashtagCreateSuccess(HashTag hashTag) {
        if (hashTag != null) {
            returnResult(hashTag);

            V3Utils.newEvent(V3Utils.TYPE.CLICK, V3Utils.BELONG.VIDEO, getEventPage())
                    .put("hashtag_content", hashTag.getTitle())
                    .put("hashtag_id", hashTag.getId())
                    .put("is_success", 1)
                    .submit("hashtag_create", logService);
        }
    }

    public void onHashtagCreateFailed(String content) {
        // A null content skips the failure log entirely.
        if (content != null) {
            V3Utils.newEvent(V3Utils.TYPE.CLICK, V3Utils.BELONG.VIDEO, getEventPage())
                    .put("hashtag_content", content)
                    .put("is_success", 0)
                    .submit("hashtag_create", logService);
        }
    }

    private void setupSearchInput() {
        searchEdit.addTextChangedListener(new ClearButtonWatcher(searchEdit, clearButton));
        searchEdit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Stops edits that arrive while the activity is finishing from starting new
                // requests.
                if (HashtagSearchActivity.this.isViewValid()) {
                    refreshSearch();
                }
            }
        });
        searchEdit.setOnKeyListener((v, keyCode, event) -> {
            // KEYCODE_CLEAR is consumed on both down and up, but the text is cleared only on up,
            // which through the text watcher reloads the default list.
            if (keyCode == KeyEvent.KEYCODE_CLEAR) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    searchEdit.setText("");
                }
                return true;
            } else {
                return false;
            }
        });

        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            switch (actionId) {
                case EditorInfo.IME_ACTION_GO:
                case EditorInfo.IME_ACTION_SEARCH:
                case EditorInfo.IME_ACTION_DONE:
                    // Text made only of spaces passes this check; refreshSearch then trims it and
                    // loads the default list.
                    if (TextUtils.isEmpty(getSearchText())) {
                        ToastUtils.displayToast(this, R.string.hashtag_search_query_empty);
                    } else {
                        refreshSearch();
                    }
                    return true;
            }
            return false;
        });

        showKeyboardDelayed();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupStatusView() {
        View.OnClickListener retryListener = v -> {
            hideKeyboard();
            // Retry repeats whichever request matches the current box contents: defaults for blank
            // text, a search otherwise.
            if (TextUtils.isEmpty(getSearchText().trim())) {
                showLoading();
                viewModel.getDefaultItems();
            } else {
                showLoading();
                performSearch(getSearchText());
            }
        };

        // The same layout is inflated twice so the empty and error states each get their own view;
        // only the error view retries on click.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_hashtag_search_empty, null);
        TextView emptyText = emptyView.findViewById(R.id.info);
        emptyText.setText(R.string.hashtag_search_result_empty);

        View errorView = LayoutInflater.from(this).inflate(R.layout.layout_hashtag_search_empty, null);
        TextView errorText = errorView.findViewById(R.id.info);
        errorText.setText(R.string.hashtag_error);
        errorView.setOnClickListener(retryListener);

        LoadingStatusView.Builder builder = new LoadingStatusView.Builder(this)
                                            .setEmptyView(emptyView)
                                            .setErrorView(errorView)
                                            .setUseProgressBar((int) UIUtils.dip2Px(this, 45));
        // The progress bar is 45dp, converted to pixels for the current density.
        statusView.setBuilder(builder);
        statusView.setOnTouchListener((v, event) -> {
            hideKeyboard();
            return false;
        });
    }

    private String getSearchText() {
        return searchEdit.getText().toString();
    }

    private void refreshSearch() {
        // Trimming makes a query such as "   " load the defaults instead of searching.
        if (TextUtils.isEmpty(getSearchText().trim())) {
            searchType = COLLECTION_TYPE;
            showLoading();
            viewModel.getDefaultItems();
        } else {
            performSearch(getSearchText());
            // searchType is read later by loadMore, so the next page follows the search that was
            // just started.
            searchType = SEARCH_TYPE;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void showLoadingDialog(String hint) {
        progressDialogHelper.showLoadingDialog(this, hint);
    }

    public void dismissLoadingDialog() {
        progressDialogHelper.hideLoadingDialog();
    }

    public void showError() {
        statusView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        statusView.showError();
    }

    public void showEmpty() {
        statusView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        statusView.showEmpty();
    }

    public void showLoading() {
        statusView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        statusView.showLoading();
    }

    public void showLoadingMore() {
        adapter.showLoadMoreLoading();
    }

    public void showLoadMoreError() {
        adapter.showLoadMoreError();
    }

    /**
     * Closes any dialog still open, replaces the rows and scrolls back to the first one.
     */
    public void showInfo(List<HashtagItem> items) {
        dismissLoadingDialog();
        showResultList();
        adapter.reset(items);
        recyclerView.smoothScrollToPosition(0);
    }

    public void showMoreInfo(List<HashtagItem> items) {
        adapter.add(items);
    }

    @Override
    public void loadMore(boolean isAutoLoad) {
        if (searchType == SEARCH_TYPE) {
            viewModel.loadMoreSearch();
        } else if (searchType == COLLECTION_TYPE){
            viewModel.loadMoreCollect();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen is paused.
        hideKeyboard();
    }

    private void showResultList() {
        statusView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showKeyboardDelayed() {
        // Shown after 300 ms, posted on the edit box.
        searchEdit.postDelayed(() -> KeyboardUtils.showKeyboard(this, searchEdit), 300L);
    }

    private void hideKeyboard() {
        KeyboardUtils.hideKeyboard(this, searchEdit.getWindowToken());
    }

    @Override
    public int showToastType() {
        return 0;
    }

    @Override
    public boolean isViewValid() {
        return super.isViewValid() && !isFinishing();
    }

    private void performSearch(String query) {
        // The check only warns; the search is sent whatever it finds.
        validateQuery(query);
        viewModel.search(query);
    }

    // Warns when the query holds characters other than word characters, Tibetan characters or emoji
    private void validateQuery(String query) {
        // Pattern.matches needs the whole string to fit, and an empty query matches. "cat" passes;
        // "a b" fails, and since it holds no emoji the toast shows; a query that fails only
        // because of emoji passes once they are filtered out.
        if (!Pattern.matches("(\\w|[\\u0F00-\\u0FFF])*", query)) {
            if (!EmojiUtils.containsEmoji(query) ||
                    !Pattern.matches("(\\w|[\\u0F00-\\u0FFF])*", EmojiUtils.filterEmoji(query))) {
                ToastUtils.displayToast(this, R.string.hashtag_search_illegal);
            }
        }
    }

    @Override
    public String getEventPage() {
        return "hashtag_select";
    }

    // DividerDecoration ========================
    public class DividerDecoration extends RecyclerView.ItemDecoration {
        /**
         * Set to 0.5dp in whole pixels; at density 3 that is 1.5, cut to 1 by the cast.
         */
        int dividerHeight = 0;
        Paint backgroundPaint;
        Paint linePaint;

        public DividerDecoration() {
            dividerHeight = (int) UIUtils.dip2Px(HashtagSearchActivity.this, 0.5f);

            backgroundPaint = new Paint();
            backgroundPaint.setColor(getResources().getColor(R.color.white));

            linePaint = new Paint();
            linePaint.setColor(getResources().getColor(R.color.camera_hs_g1));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Leaves room under the row for the divider that onDraw paints.
            if (needsDivider(parent.getChildAdapterPosition(view))) {
                outRect.bottom = dividerHeight;
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            final int childCount = parent.getChildCount();
            // The first 44dp after the list's left padding is painted in the background colour and
            // the rest in the line colour, so the visible line starts inset.
            int leftPadding = parent.getPaddingLeft() + (int) UIUtils.dip2Px(HashtagSearchActivity.this, 44);
            int rightPadding = parent.getWidth() - parent.getPaddingRight();

            // Stops one short of the last attached child, so no divider is painted under it.
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);
                int childPosition = parent.getChildAdapterPosition(child);
                if (needsDivider(childPosition)) {
                    float bottom = child.getBottom();
                    // The painted band runs from the child's bottom edge down by dividerHeight,
                    // matching the offset reserved in getItemOffsets.
                    float top = child.getBottom() + dividerHeight;

                    c.drawRect(0, bottom, leftPadding, top, backgroundPaint);
                    c.drawRect(leftPadding, bottom, rightPadding, top, linePaint);
                }
            }
        }

        /**
         * A divider goes only between two rows that are both not decoration items; for the last
         * row next is null, and the result then depends on how isDecoration treats null.
         */
        private boolean needsDivider(int position) {
            int size = adapter.getItemCount();
            HashtagItem current = adapter.getItem(position);
            HashtagItem next = position + 1 < size ? adapter.getItem(position + 1) : null;
            return !HashtagItem.isDecoration(current) && !HashtagItem.isDecoration(next);
        }
    }
}
