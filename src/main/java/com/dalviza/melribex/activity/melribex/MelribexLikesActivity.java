/*
 * Fetches the users who liked a melribex, one page per fetchUsers call, and writes the next
 * cursor, the more-pages flag and the loaded users back into the base class's state.
 */
package com.dalviza.melribex.activity.melribex;

import android.view.View;

import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.client.command.GetMelribexLikesCommand;
import com.dalviza.melribex.http.HttpClient;

import java.util.List;

public class MelribexLikesActivity extends AbstractUserListActivity {

    @Override
    protected final void fetchUsers(HttpClient httpClient, String melribexId, String afterCursor) {
        GetMelribexLikesCommand command =  new GetMelribexLikesCommand();
        command.melribexId = melribexId;
        command.afterCursor = afterCursor;
        command.callbacks = new GetMelribexLikesCommand.Callbacks() {
            @Override
            public void onResult(List<User> users, String no, String previousCursor, boolean morePages) {
                // The cursor stored here is what the base class passes to the next fetchUsers
                // call.
                pageCursor = previousCursor;
                hasMorePages = morePages;

                userAdapter.addItems(users);
            }

            @Override
            public void handleError(final Throwable e) {
                showErrorToast();
            }

            @Override
            public void onFinish(boolean success) {
                // Clearing the flag lets loadNextPage start another fetch. If it stayed true, no
                // further page would ever load.
                loading.set(false);
                progressBar.setVisibility(View.GONE);
            }
        };
        httpClient.executeAsync(command);
    }
}
