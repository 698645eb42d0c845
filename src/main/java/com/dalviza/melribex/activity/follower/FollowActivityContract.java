/*
 * Defines what the follow list screen supplies to its presenter: a context, a title, user-list
 * rendering and lifecycle binding for observables.
 */
package com.dalviza.melribex.activity.follower;

import android.content.Context;

import com.dalviza.melribex.api.user.User;

import java.util.List;

import rx.Observable;

public interface FollowActivityContract {
    Context getContext();

    void showTitle(int titleResId);

    /**
     * pageNumber counts pages loaded so far and starts at 1, since the presenter increments it
     * before calling.
     */
    void showUsers(List<User> users, int pageNumber);

    void showUser(User user, int position);

    <T> rx.Observable<T> bindObservable(Observable<T> observable);
}
