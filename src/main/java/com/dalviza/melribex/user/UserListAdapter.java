/*
 * Offers user suggestions for an "@" mention typed into a TextView, in a non-modal popup anchored
 * to that view. createPopup builds the adapter and popup, then wires lifecycle-bound streams. Text
 * changes drive a debounced user search whose results reach setUsers. Each data change shows or
 * hides the popup by row count. A click on a row replaces the word at the cursor with the chosen
 * username. The adapter's item list is the state they share.
 */
package com.dalviza.melribex.user;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.TextViews;
import com.jakewharton.rxbinding.widget.RxAdapter;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityLifecycleProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorDistinctUntilChanged;
import rx.schedulers.Schedulers;

public class UserListAdapter extends BaseAdapter {

    /**
     * Filled only through setUsers, which notifies observers, so the popup's show/dismiss
     * subscription sees every change.
     */
    private List<User> items = new ArrayList<>();

    /**
     * Emits the User of a clicked row; createPopup subscribes to it to insert the mention.
     */
    PublishRelay<User> userSelected = PublishRelay.create();

    private Context context;


    private UserListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the given list into items instead of keeping it; an empty list removes all rows,
     * which through the data-change subscription dismisses the popup.
     */
    final void setUsers(List<User> users) {
        items.clear();
        items.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int positionInt) {
        return items.get(positionInt);
    }

    @Override
    public long getItemId(int positionInt) {
        // Derives the row id from the hashCode of the user's id.
        return items.get(positionInt).getId().hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FrameLayout container;
        BasicUserListItemView userView;
        // A new row is a FrameLayout holding one BasicUserListItemView with 8dp margins (-1 and -2
        // are match-parent and wrap-content); a recycled convertView is taken to have that shape,
        // so its child at index 0 is cast back.
        if (convertView == null) {
            container = new FrameLayout(context);
            container.setLayoutParams(LayoutParamsBuilder.newParams().width(-1).height(-2).params);
            userView = new BasicUserListItemView(context);
            userView.setLayoutParams(LayoutParamsBuilder.newFrameParams().width(-1).height(-2).marginDp(8).params);
            container.addView(userView);
        } else {
            container = FrameLayout.class.cast(convertView);
            userView = BasicUserListItemView.class.cast(container.getChildAt(0));
        }

        User user = items.get(position);
        userView.setUser(user);
        // Set on every bind so a recycled row reports the user now at its position, not the one it
        // showed earlier.
        userView.setOnClickListener(view -> userSelected.call(user));

        return container;
    }

    public static ListPopupWindow createPopup(ActivityLifecycleProvider lifecycle, TextView view) {
        UserApi userApi = new UserApi();
        UserListAdapter userListAdapter = new UserListAdapter(view.getContext());

        ListPopupWindow popupWindow = new ListPopupWindow(view.getContext());
        popupWindow.setAnchorView(view);
        popupWindow.setAdapter(userListAdapter);
        popupWindow.setModal(false);
        popupWindow.show();

        userListAdapter.userSelected.compose(lifecycle.bindToLifecycle())
                .subscribe(user -> {
                    String oldValue = view.getText().toString();
                    // replaceWordAt gives the new text and a cursor index; the mention ends with a
                    // space, and the cursor moves only when the view is an EditText.
                    Pair<String, Integer> pair = Strings.replaceWordAt(view.getSelectionStart(), oldValue, "@"+user.getUsername()+" ");
                    view.setText(pair.first);
                    Optional.of(view)
                            .filter(EditText.class::isInstance)
                            .map(EditText.class::cast)
                            .ifPresent(editText -> editText.setSelection(pair.second, pair.second));
                    // Clearing the rows fires a data change, which dismisses the popup after a
                    // pick.
                    userListAdapter.setUsers(Collections.emptyList());
                });

        RxAdapter.dataChanges(userListAdapter)
            .compose(lifecycle.bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(adapter -> {
                // With three search results the popup is shown; after a pick clears the list the
                // count is 0 and it is dismissed.
                if (adapter.getCount() > 0 ) {
                    popupWindow.show();
                } else {
                    popupWindow.dismiss();
                }
            });

        // Dismiss the popup when there is no word to complete
        RxTextView.afterTextChangeEvents(view)
                .compose(lifecycle.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .map(charSequence -> TextViews.getSelectedText(view))
                .map(text -> text != null && text.startsWith("@") ? text.substring(1) : text)
                .map(Strings::trimToNull)
                .filter(Lambdas::isNull)
                .subscribe(__ -> popupWindow.dismiss());

        // Search users for the "@" word being typed
        RxTextView.afterTextChangeEvents(view)
                .compose(lifecycle.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .map(charSequence -> TextViews.getSelectedText(view))
                .filter(Strings::isNotBlank)
                .filter(text -> text.startsWith("@"))
                .map(text -> text.substring(1))
                .filter(Strings::isNotBlank)
                .debounce(300, TimeUnit.MILLISECONDS)
                .lift(OperatorDistinctUntilChanged.instance())
                .observeOn(Schedulers.io())
                .flatMap(text ->
                    userApi.searchUsers(text, true, true, true, 50)
                            .compose(RxErrors.errorTransformer(view.getContext()))
                            // keep results only while the current word still matches the query
                            .filter(__ -> Optional.ofNullable(TextViews.getSelectedText(view))
                                    .filter(selectedText -> selectedText.startsWith("@"))
                                    .filter(selectedText -> selectedText.endsWith(text))
                                    .isPresent()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userListAdapter::setUsers);

        return popupWindow;
    }



}
