/*
 * Holds the settings for a create-room screen: which sources may be chosen, header and empty-state
 * strings, title, a prior selection, a selected room and user ids to filter. Each with-method
 * changes a field and returns the same object, so settings are built by chaining calls, and the
 * getters read them back. The object travels through bundles and intents as a Parcelable.
 * writeToParcel and the Parcel constructor must use one fixed order: ten flag bytes, the selection
 * state, the title, the room UUID, a presence byte with the id list, then three resource ints.
 */
package com.dalviza.melribex.dm.create;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.StringRes;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.AbstractModelObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DirectMessageCreateRoomOptions extends AbstractModelObject {
    /**
     * A string resource id, not text; it travels through the parcel as a plain int, like the two
     * header ids below.
     */
    @StringRes
    private int emptyStateString = R.string.fg_string_no_friends_currently_selected;

    @StringRes
    private int userListHeader = R.string.fg_string_send_privately_on_melribex;

    @StringRes
    private int contactListHeader = R.string.fg_string_send_privately_to_contacts;

    /**
     * The allow flags for existing rooms, new rooms, contacts, users and profile posting start
     * false; the email, phone, follower, following and all-users flags start true.
     */
    private boolean allowSelectExistingRoom = false;

    private boolean allowEmailContactSelection = true;

    private boolean allowPhoneContactSelection = true;

    private boolean allowCreateNewRoom = false;

    private boolean allowContactsSelection = false;

    private boolean allowUserSelection = false;

    private boolean allowPostToProfile = false;

    private boolean allowFollowerUserSelection = true;

    private boolean allowFollowingUserSelection = true;

    private boolean allowAllUserSelection = true;

    /**
     * Starts empty but can become null through withFilteredUserIds or a parcel that recorded null,
     * so readers must allow both.
     */
    private List<String> filteredUserIds = new ArrayList<>();

    /**
     * Null until set; writeParcelable and readParcelable carry a null through unchanged.
     */
    private SelectionState selectionState = null;

    private String title = "";

    /**
     * Null until set; writeSerializable carries a null UUID through the parcel as null.
     */
    private UUID selectedRoomId = null;

    /**
     * Gives the defaults above; for example new
     * DirectMessageCreateRoomOptions().withTitle(t).withAllowUserSelection(true) changes just
     * those two fields.
     */
    public DirectMessageCreateRoomOptions() {
    }

    public int getEmptyStateString() {
        return emptyStateString;
    }

    /**
     * Each with-method mutates this instance and returns it for chaining; no copy is made, so
     * every holder of the reference sees the change.
     */
    public DirectMessageCreateRoomOptions withEmptyStateString(final int emptyStateString) {
        this.emptyStateString = emptyStateString;
        return this;
    }

    public int getUserListHeader() {
        return userListHeader;
    }

    public DirectMessageCreateRoomOptions withUserListHeader(final int userListHeader) {
        this.userListHeader = userListHeader;
        return this;
    }

    public int getContactListHeader() {
        return contactListHeader;
    }

    public DirectMessageCreateRoomOptions withContactListHeader(final int contactListHeader) {
        this.contactListHeader = contactListHeader;
        return this;
    }

    public SelectionState getSelectionState() { return selectionState; }

    public DirectMessageCreateRoomOptions withSelectionState(final SelectionState selectionState) { this.selectionState = selectionState; return this; }

    public UUID getSelectedRoomId() {
        return selectedRoomId;
    }

    public DirectMessageCreateRoomOptions withSelectedRoomId(final UUID _selectedRoomId) {
        this.selectedRoomId = _selectedRoomId;
        return this;
    }

    public boolean isAllowSelectExistingRoom() {
        return allowSelectExistingRoom;
    }

    public DirectMessageCreateRoomOptions withAllowSelectExistingRoom(final boolean allowSelectExistingRoom) {
        this.allowSelectExistingRoom = allowSelectExistingRoom;
        return this;
    }

    public boolean isAllowCreateNewRoom() {
        return allowCreateNewRoom;
    }

    public DirectMessageCreateRoomOptions withAllowCreateNewRoom(final boolean allowCreateNewRoom) {
        this.allowCreateNewRoom = allowCreateNewRoom;
        return this;
    }

    public boolean isAllowContactsSelection() {
        return allowContactsSelection;
    }

    public DirectMessageCreateRoomOptions withAllowContactsSelection(final boolean allowContactsSelection) {
        this.allowContactsSelection = allowContactsSelection;
        return this;
    }

    public boolean isAllowUserSelection() {
        return allowUserSelection;
    }

    public DirectMessageCreateRoomOptions withAllowUserSelection(final boolean allowUserSelection) {
        this.allowUserSelection = allowUserSelection;
        return this;
    }

    public boolean isAllowPostToProfile() {
        return allowPostToProfile;
    }

    public DirectMessageCreateRoomOptions withAllowPostToProfile(final boolean allowPostToProfile) {
        this.allowPostToProfile = allowPostToProfile;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public DirectMessageCreateRoomOptions withTitle(final String title) {
        this.title = title;
        return this;
    }

    /**
     * Returns the stored list itself, so changes made through it alter these options.
     */
    public List<String> getFilteredUserIds() {
        return filteredUserIds;
    }

    /**
     * Keeps the given reference as-is, without copying; null is accepted and survives a parcel
     * round trip through the presence byte.
     */
    public DirectMessageCreateRoomOptions withFilteredUserIds(final List<String> filteredUserIds) {
        this.filteredUserIds = filteredUserIds;
        return this;
    }

    public boolean isAllowFollowerUserSelection() {
        return allowFollowerUserSelection;
    }

    public DirectMessageCreateRoomOptions withAllowFollowerUserSelection(final boolean allowFollowerUserSelection) {
        this.allowFollowerUserSelection = allowFollowerUserSelection;
        return this;
    }

    public boolean isAllowFollowingUserSelection() {
        return allowFollowingUserSelection;
    }

    public DirectMessageCreateRoomOptions withAllowFollowingUserSelection(final boolean allowFollowingUserSelection) {
        this.allowFollowingUserSelection = allowFollowingUserSelection;
        return this;
    }

    public boolean isAllowAllUserSelection() {
        return allowAllUserSelection;
    }

    public DirectMessageCreateRoomOptions withAllowAllUserSelection(final boolean allowAllUserSelection) {
        this.allowAllUserSelection = allowAllUserSelection;
        return this;
    }

    public boolean isAllowEmailContactSelection() {
        return allowEmailContactSelection;
    }

    public DirectMessageCreateRoomOptions withAllowEmailContactSelection(boolean allowEmailContactSelection) {
        this.allowEmailContactSelection = allowEmailContactSelection;
        return this;
    }

    public boolean isAllowPhoneContactSelection() {
        return allowPhoneContactSelection;
    }

    public DirectMessageCreateRoomOptions withAllowPhoneContactSelection(boolean allowPhoneContactSelection) {
        this.allowPhoneContactSelection = allowPhoneContactSelection;
        return this;
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format: the Parcel constructor must read the same types in the
     * same order, or every later field is read from the wrong bytes.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Each boolean takes one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (allowSelectExistingRoom ? 1 : 0));
        dest.writeByte((byte) (allowCreateNewRoom ? 1 : 0));
        dest.writeByte((byte) (allowContactsSelection ? 1 : 0));
        dest.writeByte((byte) (allowEmailContactSelection ? 1 : 0));
        dest.writeByte((byte) (allowPhoneContactSelection ? 1 : 0));
        dest.writeByte((byte) (allowUserSelection ? 1 : 0));
        dest.writeByte((byte) (allowFollowerUserSelection ? 1 : 0));
        dest.writeByte((byte) (allowFollowingUserSelection ? 1 : 0));
        dest.writeByte((byte) (allowAllUserSelection ? 1 : 0));
        dest.writeByte((byte) (allowPostToProfile ? 1 : 0));
        // writeParcelable records the class name with the object, which the reader resolves
        // through the SelectionState class loader.
        dest.writeParcelable(selectionState, 0);
        dest.writeString(title);
        // UUID is Serializable, so it goes through Java serialization.
        dest.writeSerializable(selectedRoomId);
        // A presence byte tells null from empty: null writes only 0, while an empty list writes 1
        // and then a list of size zero, which reads back as an empty list.
        if (filteredUserIds == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(filteredUserIds);
        }
        // Three resource ids close the record as raw ints.
        dest.writeInt(emptyStateString);
        dest.writeInt(userListHeader);
        dest.writeInt(contactListHeader);
    }

    /**
     * Mirrors writeToParcel; the field initializers run first, but every field is then
     * overwritten, so no default survives into a restored instance.
     */
    protected DirectMessageCreateRoomOptions(final Parcel in) {
        // Any nonzero byte reads as true.
        allowSelectExistingRoom = in.readByte() != 0;
        allowCreateNewRoom = in.readByte() != 0;
        allowContactsSelection = in.readByte() != 0;
        allowEmailContactSelection = in.readByte() != 0;
        allowPhoneContactSelection = in.readByte() != 0;
        allowUserSelection = in.readByte() != 0;
        allowFollowerUserSelection = in.readByte() != 0;
        allowFollowingUserSelection = in.readByte() != 0;
        allowAllUserSelection = in.readByte() != 0;
        allowPostToProfile = in.readByte() != 0;
        selectionState = in.readParcelable(SelectionState.class.getClassLoader());
        title = in.readString();
        selectedRoomId = (UUID) in.readSerializable();
        // Only the byte 1 rebuilds a list; the 0 written for null leaves the field null.
        if (in.readByte() == 0x01) {
            filteredUserIds = new ArrayList<>();
            in.readList(filteredUserIds, String.class.getClassLoader());
        } else {
            filteredUserIds = null;
        }
        emptyStateString = in.readInt();
        userListHeader = in.readInt();
        contactListHeader = in.readInt();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances, for example when the create-room
     * activity calls getParcelable.
     */
    public static final Parcelable.Creator<DirectMessageCreateRoomOptions> CREATOR = new Parcelable.Creator<DirectMessageCreateRoomOptions>() {
        @Override
        public DirectMessageCreateRoomOptions createFromParcel(final Parcel in) {
            return new DirectMessageCreateRoomOptions(in);
        }

        @Override
        public DirectMessageCreateRoomOptions[] newArray(final int size) {
            return new DirectMessageCreateRoomOptions[size];
        }
    };
}
