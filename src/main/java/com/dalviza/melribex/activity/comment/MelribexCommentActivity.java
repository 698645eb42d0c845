/*
 * Shows the comments of one melribex in a list, with a text box for writing new ones, @-mention
 * suggestions, and a per-comment sheet for deleting or reporting. onCreate wires the views and
 * adapters, reads the id from the extras, then calls reloadComments, which asks the controller
 * only for the melribex; the GetMelribexFinishedEvent handler stores it, adds the caption as a
 * comment and requests the first page. Each finished page is merged into the adapter and sorted by
 * creation date, and a "load more" button is kept in the list header while more pages exist,
 * paging with afterCursor. The send button and input are disabled while a load or send runs and
 * re-enabled when it finishes or fails. Deleting and reporting go through MelribexApi observables
 * behind confirm dialogs.
 */
package com.dalviza.melribex.activity.comment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.user.UserListItemView;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexComment;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.client.command.GetAutocompleteCommand;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.metrics.events.melribex.MelribexCommentsLoadedEvent;
import com.dalviza.melribex.profile.ProfileActivity;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.KeyboardUtil;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.view.BottomSheetDialogs;
import com.dalviza.melribex.view.Menus;
import com.dalviza.melribex.view.ObjectAdapter;
import com.dalviza.melribex.view.RichEditText;
import com.dalviza.melribex.view.RichTextViewClickedListener;

import java.util.Comparator;

import rx.android.schedulers.AndroidSchedulers;

public class MelribexCommentActivity extends RxBaseActivity implements MelribexCommentView.Listener {
    /**
     * Page size passed to every loadComments call, both the first page and each "load more" page.
     */
    private static final int LOAD_COMMENT_COUNT = 50;
    private MelribexCommentController commentController;
    private String melribexId;
    /**
     * Null until GetMelribexFinishedEvent arrives; showCommentOptions checks for null, and
     * removeComment and the send handlers adjust its comment count.
     */
    private Melribex melribex;
    private MelribexApi melribexApi;
    /**
     * Paging cursor handed to loadComments by the load-more button; replaced by
     * event.previousCursor whenever a non-empty page arrives and reset to null by reloadComments.
     */
    private String afterCursor;
    private ObjectAdapter<MelribexComment> commentAdapter;
    private ObjectAdapter<User> mentionAdapter;
    private ListView commentsList;
    private ListView mentionsList;
    private RichEditText commentInput;
    private Button commentButton;
    private FrameLayout loadMoreContainer;
    private FrameLayout listHeaderContainer;
    private boolean openKeyboard;

    private View.OnClickListener mentionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserListItemView uliv = UserListItemView.class.cast(v);
            Pair<String, Integer> str = Strings.replaceWordAt(commentInput.getSelectionStart(), commentInput.getText().toString(), "@"+uliv.user.getUsername());
            commentInput.setText(str.first);
            commentInput.setSelection(str.second, str.second);
        }
    };

    /**
     * The extra keys must match the ones read back in onCreate ("melribexId", "openKeyboard").
     */
    public static void start(Context context, String melribexId, boolean openKeyboard, String container) {
        Intent i = new Intent(context, MelribexCommentActivity.class);
        i.putExtra("melribexId", melribexId);
        i.putExtra("openKeyboard", openKeyboard);
        i.putExtra("container", container);
        Activities.startActivity(context, i);

    }

    /**
     * Opens with the keyboard requested and no container.
     */
    public static void start(Context context, String melribexId) {
        MelribexCommentActivity.start(context, melribexId, true, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_melribex_comments);
        configureActionBar(false, true);
        commentController = new MelribexCommentController(this);
        commentsList = (ListView)findViewById(R.id.lstComments);
        mentionsList = (ListView)findViewById(R.id.lstMentions);
        commentInput = (RichEditText)findViewById(R.id.txtComment);
        commentButton = (Button)findViewById(R.id.btnComment);
        melribexApi = new MelribexApi(this);

        // This header holds the load-more button, so older comments are fetched from the top of
        // the list; it is added before setAdapter, which older Android versions require for header
        // views.
        listHeaderContainer = new FrameLayout(this);
        commentsList.addHeaderView(listHeaderContainer);

        openKeyboard  = getIntent().getBooleanExtra("openKeyboard", false);

        // The ContextThemeWrapper gives this code-built button the secondary button theme, since
        // it is not inflated from XML.
        Button btnLoadMore = new Button(new ContextThemeWrapper(this, R.style.MelribexTheme_Button_Secondary), null, 0);
        btnLoadMore.setTextSize(15);
        btnLoadMore.setText(R.string.fg_string_load_more);
        btnLoadMore.setOnClickListener(
            view -> loadMoreComments(view)
        );
        // 5 dp converted to pixels for the container padding.
        int pad = Graphics.dpToPx(5);
        loadMoreContainer = new FrameLayout(this);
        loadMoreContainer.setPadding(pad, pad, pad, pad);
        loadMoreContainer.addView(btnLoadMore);

        // The input reports a mention term as it is typed; the search result comes back through
        // the FindUsersForTerm events handled below.
        commentInput.setOnMatchListener(new RichEditText.OnMatch() {
            @Override
            public void onMatch(String term) {
                commentController.findUsersForTerm(term, melribexId);
            }

            @Override
            public void onMatchCleared() {
                mentionsList.setVisibility(View.GONE);
            }
        });

        if (openKeyboard) {
            commentInput.requestFocus();
        }
        // Hidden at start with INVISIBLE; the search handlers later switch between VISIBLE and
        // GONE.
        mentionsList.setVisibility(View.INVISIBLE);


        // Recycled rows get their click listener and disabled follow buttons only when first
        // created; the user is rebound on every call.
        mentionAdapter = new ObjectAdapter<User>(User.class){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                UserListItemView userView = (UserListItemView)convertView;

                if (userView == null) {
                    userView = new UserListItemView(MelribexCommentActivity.this);
                    userView.setFollowButtonsEnabled(false);
                    userView.setOnClickListener(mentionClickListener);
                }

                userView.setUser(getObject(position));
                return userView;
            }
        };
        mentionsList.setAdapter(mentionAdapter);

        // Blank text is ignored; otherwise the send is started with the melribex (null if it has
        // not loaded yet) and its id, and the keyboard is hidden.
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = commentInput.getText().toString();
                if (Strings.isNotBlank(text)) {
                    commentController.sendComment(melribex, melribexId, text);
                    KeyboardUtil.hideKeyboard(commentInput);
                }
            }
        });

        RichTextViewClickedListener richTextCommentClickListener = new RichTextViewClickedListener(this);

        // Comment rows are created once and rebound with the comment and this activity as listener
        // on every call.
        commentAdapter = new ObjectAdapter<MelribexComment>(MelribexComment.class) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                MelribexCommentView commentView = (MelribexCommentView)convertView;

                if (commentView == null) {
                    commentView = new MelribexCommentView(MelribexCommentActivity.this);
                    commentView.setRichTextCommentClickListener(richTextCommentClickListener);
                }

                commentView.setComment(this.getObject(position));
                commentView.setListener(MelribexCommentActivity.this);

                return commentView;
            }

            // Rows are disabled as list items, so taps are handled only by the comment view's own
            // listener.
            @Override
            public boolean isEnabled(int position) {
                return false;
            }


            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }
        };
        commentsList.setAdapter(commentAdapter);

        // savedInstanceState is passed along so a recreated activity can find the id stored in
        // onSaveInstanceState.
        Bundle extras = Bundles.getActivityExtras(this, savedInstanceState);
        this.melribexId = Bundles.getString(extras, "melribexId", (String)null);
        this.afterCursor = Bundles.getString(extras, "afterCursor", (String)null);

        // Must run after the adapters and header container exist, because reloadComments clears
        // and edits them.
        reloadComments();
    }

    /**
     * Continues from the cursor left by the last non-empty page.
     */
    private void loadMoreComments(View view) {
        this.commentController.loadComments(this.melribexId, this.afterCursor, LOAD_COMMENT_COUNT);
    }


    @Override
    protected void onPause() {
        // Hides the soft keyboard before the activity leaves the foreground.
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(),0);
        super.onPause();
    }


    /**
     * Confirm dialog: the positive button sends the report, the negative one cancels the dialog.
     */
    private void showReportDialog(String melribexId, String commentId) {
        Dialogs.createConfirmDialog(this, R.string.fg_string_report_comment_confirmation,
            R.string.fg_string_report, R.string.fg_string_cancel,
            (di, which) -> confirmReport(melribexId, commentId, di, which),
            (di, which) -> dismissReportDialog(di, which)
        ).setCancelable(true);
    }

    private static void dismissReportDialog(DialogInterface di, int which) {
        di.cancel();
    }

    private void confirmReport(String melribexId, String commentId, DialogInterface di, int which) {
        reportComment(melribexId, commentId);
    }

    private void showMessage(Integer ids) {
        Dialogs.createMessageDialogByResId(this, ids);
    }

    /**
     * The API result is mapped to the success message's resource id, so both outcomes end in
     * showMessage; observeOn moves the dialog onto the main thread.
     */
    private void reportComment(String melribexId, String commentId) {
        this.melribexApi.reportComment(melribexId, commentId)
            .observeOn(AndroidSchedulers.mainThread())
            .map((r) -> R.string.fg_string_report_comment_reported)
            .subscribe((m) -> showMessage(m), (e) -> showMessage(R.string.fg_string_error_network));
    }

    /**
     * On success the result is mapped back to the comment id and removed from the list; on failure
     * a toast is shown and the list is left unchanged.
     */
    private void deleteComment(String melribexId, String commentId) {
        this.melribexApi.deleteComment(melribexId, commentId)
            .observeOn(AndroidSchedulers.mainThread())
            .map((r) -> commentId)
            .subscribe((commentId1) -> removeComment(commentId1),
                (e) -> Toasts.forResource(R.string.fg_string_error_network).show());
    }

    private void showDeleteDialog(String melribexId, String commentId) {
        Dialogs.createConfirmDialog(this, R.string.fg_string_comment_delete_confirmation,
            R.string.fg_string_delete, R.string.fg_string_cancel,
            (di, which) -> confirmDelete(melribexId, commentId, di, which),
            (di, which) -> dismissDialog(di, which)
        ).setCancelable(true);
    }

    private static void dismissDialog(DialogInterface di, int which) {
        di.cancel();
    }

    private void confirmDelete(String melribexId, String commentId, DialogInterface di, int which) {
        deleteComment(melribexId, commentId);
    }


    /**
     * Scans every comment and keeps the last one whose non-null id matches, e.g. ids [null, "a",
     * "b"] with "b" gives index 2; the count is decremented only when a match is found, so an id
     * already gone changes nothing.
     */
    private void removeComment(String commentId) {
        int index = -1;
        MelribexComment[] comments = this.commentAdapter.getItems();
        for (int i=0; i<comments.length; i++) {
            if ( comments[i].getId() != null && comments[i].getId().equals(commentId)) {
                index = i;
            }
        }

        if (index != -1) {
            this.commentAdapter.remove(index);
            this.melribex.getCounts().setComments( this.melribex.getCounts().getComments()-1);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Forces the refresh item visible; tapping it reaches handleRefresh, which reloads
        // everything.
        Menus.setVisible(menu, R.id.menu_item_refresh, true);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The id is saved so a recreated activity reloads the same melribex.
        outState.putString("melribexId", this.melribexId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean handleRefresh() {
        reloadComments();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before the default back handling closes the activity.
        KeyboardUtil.hideKeyboard(commentInput);
        super.onBackPressed();
    }

    private void showLoadError() {
        // The dialog's action closes the activity, because there is nothing to show without the
        // melribex.
        Dialogs.createOkDialogWithListenerByResId(this, R.string.fg_string_error_loading_comments, (di, which) -> exitActivity(di, which));
    }

    private void exitActivity(DialogInterface di, int which) {
        finish();
    }

    /**
     * Resets paging, drops all rows including the caption, and removes the load-more button before
     * fetching again.
     */
    private void reloadComments() {
        this.afterCursor = null;
        this.commentAdapter.clear();
        this.listHeaderContainer.removeView(loadMoreContainer);

        // Only the melribex is fetched here. Its finished event adds the caption and then asks
        // for the first comment page, so the caption is always in the list before any comments.
        commentController.loadMelribex(melribexId, () -> showLoadError());
    }
    

    /**
     * Sorts ascending by creation date, so the oldest comment is first; the caption carries the
     * melribex's creation date and sorts by it like any comment.
     */
    private void sortComments() {
        this.commentAdapter.sort(new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByDate((MelribexComment)lhs, (MelribexComment)rhs);
            }

            public int compareByDate(MelribexComment a, MelribexComment b) {
                return a.getDateCreated().compareTo(b.getDateCreated());
            }
        });
    }

    @Override
    public void showCommentOptions(MelribexComment melribexComment) {
        // The caption row has no delete or report options.
        if (melribexComment.isCaptionComment()) {
            return;
        }

        BottomSheetDialogs.Builder builder = new BottomSheetDialogs.Builder(this);
        // The melribex owner can delete any comment and report others' comments. Everyone else
        // can delete only their own comments and report others'. While the melribex is still
        // loading, the second rule applies.
        boolean commentIsOwnedByCurrentUser = Users.isCurrentUser(melribexComment.getCreatedBy());

        // The owner of the melribex may delete any comment on it.
        if (melribex != null && Flipagrams.isCreatedByCurrentUser(melribex)) {
            // Delete is offered on every comment for the melribex owner, and report only on
            // comments by someone else.
            builder.addItem(R.string.fg_string_comment_delete, v -> onDeleteClicked(melribexComment, v));
            if (!commentIsOwnedByCurrentUser) {
                builder.addItem(R.string.fg_string_report_inappropriate, v -> onReportClicked(melribexComment, v));
            }
        } else {
            // Not the owner, or the melribex not loaded yet: one option, delete for one's own
            // comment, report for anyone else's.
            if (commentIsOwnedByCurrentUser) {
                builder.addItem(R.string.fg_string_comment_delete, v -> onDeleteOptionClicked(melribexComment, v));
            } else {
                builder.addItem(R.string.fg_string_report_inappropriate, v -> onReportOptionClicked(melribexComment, v));
            }
        }

        builder.create().show();
    }

    /**
     * Each of the four sheet handlers opens a confirm dialog for the comment's id on this
     * melribex.
     */
    private void onDeleteClicked(MelribexComment comment, View v) {
        this.showDeleteDialog(melribexId, comment.getId());
    }

    private void onReportClicked(MelribexComment comment, View v) {
        this.showReportDialog(melribexId, comment.getId());
    }

    private void onDeleteOptionClicked(MelribexComment comment, View v) {
        this.showDeleteDialog(melribexId, comment.getId());
    }

    private void onReportOptionClicked(MelribexComment comment, View v) {
        this.showReportDialog(melribexId, comment.getId());
    }

    @Override
    public void openProfile(User user) {
        ProfileActivity.start(this, user);
    }

    @Override
    public void mentionUser(User user) {
        commentInput.setText("@"+user.getUsername()+" ");
        commentInput.setSelection(user.getUsername().length()+2);
        commentInput.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * A search has begun: old suggestions are cleared and the list is shown.
     */
    public void onEventMainThread(GetAutocompleteCommand.FindUsersForTermStartedEvent event) {
        mentionAdapter.clear();
        mentionsList.setVisibility(View.VISIBLE);
    }

    /**
     * If the input stopped matching while the search ran, the results are dropped and the list
     * hidden; otherwise they replace the current suggestions.
     */
    public void onEventMainThread(GetAutocompleteCommand.FindUsersForTermFinishedEvent event) {
        if (!commentInput.isMatching()) {
            mentionsList.setVisibility(View.GONE);
        } else {
            this.mentionAdapter.clear();
            if (!event.users.isEmpty()) {
                this.mentionAdapter.addAll(event.users);
            }
            this.mentionAdapter.notifyDataSetChanged();
            mentionsList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A failed search shows a network error toast and hides the suggestion list.
     */
    public void onEventMainThread(GetAutocompleteCommand.FindUsersForTermFailedEvent event) {
        Toasts.forResource(R.string.fg_string_error_network).show();
        mentionsList.setVisibility(View.GONE);
    }

    /**
     * Input is locked while a page loads; a metrics event is also sent here.
     */
    public void onEventMainThread(MelribexCommentController.LoadingCommentsStartedEvent event) {
        commentButton.setEnabled(false);
        commentInput.setEnabled(false);
        new MelribexCommentsLoadedEvent().send();
    }

    /**
     * A failed load unlocks the input again and shows a network error toast.
     */
    public void onEventMainThread(MelribexCommentController.LoadingCommentsFailedEvent event) {
        Toasts.forResource(R.string.fg_string_error_network).show();
        commentButton.setEnabled(true);
        commentInput.setEnabled(true);
    }

    /**
     * Finished page: input is unlocked, and the cursor advances only when the page is non-empty,
     * so an empty page keeps the previous cursor.
     */
    public void onEventMainThread(MelribexCommentController.LoadingCommentsFinishedEvent event) {
        commentButton.setEnabled(true);
        commentInput.setEnabled(true);

        int prevCount = this.commentAdapter.getCount();

        if (!event.comments.isEmpty()) {
            this.afterCursor = event.previousCursor;
            this.commentAdapter.addAll(event.comments);
            sortComments();
            this.commentAdapter.notifyDataSetChanged();
        }

        // Removing before adding keeps the button from being added twice, since a view that
        // already has a parent cannot be added again.
        if (event.hasMore) {
            this.listHeaderContainer.removeView(loadMoreContainer);
            this.listHeaderContainer.addView(loadMoreContainer);
        } else {
            this.listHeaderContainer.removeView(loadMoreContainer);
        }

        // Keep the scroll position after older comments are added above.
        if (prevCount > 0 && commentsList.getHandler() != null) {
            // Posted so the selection is set after the list has laid out the new rows; with 10
            // rows before and 50 added, position 60 − 10 = 50 is selected.
            commentsList.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    commentsList.setSelection(commentAdapter.getCount() - prevCount);
                }
            });
        }
    }

    /**
     * Input is locked until the send finishes or fails.
     */
    public void onEventMainThread(MelribexCommentController.SendCommentStartedEvent event) {
        commentButton.setEnabled(false);
        commentInput.setEnabled(false);
    }

    /**
     * Stores the loaded melribex, which also lets showCommentOptions apply the owner rules from
     * now on.
     */
    public void onEventMainThread(MelribexCommentController.GetMelribexFinishedEvent event) {
        this.melribex = event.melribex;
        // The caption is shown as a comment of its own.
        if (this.melribex.getCaption() != null) {
            // Built from the melribex's caption, author and dates and marked as the caption so it
            // gets no options.
            MelribexComment melribexComment = new MelribexComment();
            melribexComment.setIsCaptionComment(true);
            melribexComment.setComment(this.melribex.getCaption());
            melribexComment.setCreatedBy(this.melribex.getCreatedBy());
            melribexComment.setDateCreated(this.melribex.getDateCreated());
            melribexComment.setDateUpdated(this.melribex.getDateUpdated());

            this.commentAdapter.add(melribexComment);
        }

        // The first page always starts from a null cursor, not from afterCursor.
        commentController.loadComments(this.melribexId, null, LOAD_COMMENT_COUNT);
    }

    /**
     * A failed send keeps the typed text and unlocks the input so it can be sent again.
     */
    public void onEventMainThread(MelribexCommentController.SendCommentFailedEvent event) {
        Toasts.forResource(R.string.fg_string_an_unexpected_error).show();
        commentButton.setEnabled(true);
        commentInput.setEnabled(true);
    }

    /**
     * Successful send: input is cleared and unlocked, and the new comment is added and re-sorted
     * into date order.
     */
    public void onEventMainThread(MelribexCommentController.SendCommentFinishedEvent event) {
        new MelribexCommentsLoadedEvent().send();
        commentButton.setEnabled(true);
        commentInput.setEnabled(true);
        commentInput.setText(null);
        this.commentAdapter.add(event.comment);
        sortComments();
        this.commentAdapter.notifyDataSetChanged();
        // This increments the count on the melribex carried by the event.
        event.melribex.getCounts().setComments(event.melribex.getCounts().getComments()+1);
    }

    /**
     * Shows either the reported message or a network error, depending on the event's success flag.
     */
    public void onEventMainThread(MelribexCommentController.SendReportCommentCommandFinishedEvent event) {
        if (event.success) {
            Dialogs.createMessageDialogByResId(this, R.string.fg_string_report_comment_reported);
        } else {
            Dialogs.createMessageDialogByResId(this, R.string.fg_string_error_network);
        }
    }
}
