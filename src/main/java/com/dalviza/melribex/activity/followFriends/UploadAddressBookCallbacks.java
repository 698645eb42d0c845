package com.dalviza.melribex.activity.followFriends;

import com.dalviza.melribex.client.command.UploadAddressBookCommand;

import java.util.List;

/**
 * Relays the address-book upload result to the controller's fragment: success sends
 * UploadAddressBookFinishedEvent with the contacts that were sent, failure sends
 * UploadAddressBookErrorEvent with the cause. Both paths do nothing once the fragment has no
 * activity or is no longer added.
 */
class UploadAddressBookCallbacks extends UploadAddressBookCommand.Callbacks {
    final FollowFriendsController controller;
    final List contacts;

    UploadAddressBookCallbacks(FollowFriendsController controller, List contacts) {
        this.controller = controller;
        this.contacts = contacts;
    }

    @Override
    public void onAddressBookUploaded() {
        if (this.controller.fragment.getActivity() == null || !this.controller.fragment.isAdded()) return;
        this.controller.fragment.onEventMainThread(new FollowFriendsController.UploadAddressBookFinishedEvent(this.contacts));
    }

    @Override
    public final void handleError(Throwable cause) {
        if (this.controller.fragment.getActivity() == null || !this.controller.fragment.isAdded()) return;
        this.controller.fragment.onEventMainThread(new FollowFriendsController.UploadAddressBookErrorEvent(cause));
    }
}
