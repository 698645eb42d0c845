/*
 * Fills the user list of AbstractUserListActivity with the users who reflipped one melribex, whose
 * id start passes on. Each fetchUsers call sends one page request asynchronously, and its
 * callbacks update the paging state.
 */
package com.dalviza.melribex.activity.melribex;

import android.content.Context;
import android.view.View;

import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.client.command.GetMelribexReflipsCommand;
import com.dalviza.melribex.http.HttpClient;

import java.util.List;

/**
 * Pages through the users who reflipped a melribex.
 */
public class MelribexReflipsActivity extends AbstractUserListActivity {

    public static void start(Context context, String melribexId) {
        AbstractUserListActivity.start(context, MelribexReflipsActivity.class, melribexId);
    }

    /**
     * This asks for the page after afterCursor.
     */
    @Override
    protected final void fetchUsers(HttpClient httpClient, String melribexId, String afterCursor) {
        GetMelribexReflipsCommand command = new GetMelribexReflipsCommand(melribexId, afterCursor);
        command.callbacks = new GetMelribexReflipsCommand.Callbacks() {
            @Override
            public void onResult(List<User> users, String first, String last, boolean morePages) {
                // The last cursor of this page asks for the page after it.
                pageCursor = last;
                hasMorePages = morePages;

                userAdapter.addItems(users);
            }

            @Override
            public void handleError(final Throwable e) {
                // Only a toast is shown here. pageCursor and hasMorePages keep their old values,
                // so the same page can be asked for again.
                showErrorToast();
            }

            // The success flag is ignored: loading is cleared and the spinner hidden either way.
            @Override
            public void onFinish(boolean success) {
                loading.set(false);
                progressBar.setVisibility(View.GONE);
            }
        };
        httpClient.executeAsync(command);
    }
}
