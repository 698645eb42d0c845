/*
 * Backs the recipient picker for creating a direct message as four sections in a fixed order: a
 * post-to-profile toggle, recent rooms, followed users, and contacts read from a database cursor.
 * The constructor registers the sections, and setRooms and setContactsCursor supply their data.
 * getSectionItemViewType, onCreateViewHolder and bindItemViewHolder then turn each section
 * position into a header, entry or expander row. Every non-empty section puts its header at
 * position 0, so an item's index is its position minus 1. Selection lives in this adapter as one
 * room index or a list of users and contacts. Picking a room clears the user and contact
 * selection, and each change is reported to the matching listener.
 */
package com.dalviza.melribex.dm.create;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.contacts.Contact;
import com.dalviza.melribex.api.contacts.ContactsDao;
import com.dalviza.melribex.api.contacts.UserOrContact;
import com.dalviza.melribex.api.dm.ChatRoom;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.user.SelectableUserListItemView;
import com.dalviza.melribex.util.Coloring;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.view.SectionedRecyclerViewAdapter;
import com.dalviza.melribex.widget.BasicViewHolder;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.functions.Action1;
import rx.functions.Func4;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class UserListAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> {
    /**
     * There is one header type and one entry type per section, plus expander footers for the room
     * and user sections. onCreateViewHolder switches on these values, so they must stay distinct.
     */
    private static final int POST_TO_PROFILE_HEADER_TYPE = 0;
    private static final int RECENT_HEADER_TYPE = 1;
    private static final int FOLLOWING_HEADER_TYPE = 2;
    private static final int CONTACTS_HEADER_TYPE = 3;
    private static final int POST_TO_PROFILE_ENTRY_TYPE = 4;
    private static final int RECENT_ENTRY_TYPE = 5;
    private static final int FOLLOWING_ENTRY_TYPE = 6;
    private static final int CONTACTS_ENTRY_TYPE = 7;
    private static final int ROOMS_EXPANDER_FOOTER_TYPE = 8;
    private static final int USERS_EXPANDER_FOOTER_TYPE = 9;

    /**
     * Used to inflate row views and to resolve strings and colors while binding.
     */
    private final Activity context;
    /**
     * Package-private so that UserListAdapterUserFilter can read the filtered user ids from it.
     */
    final DirectMessageCreateRoomOptions options;

    /**
     * Each flag starts false and is set to true only by a click on that section's expander, which
     * then shows the full list. Nothing in this class sets either flag back to false.
     */
    boolean roomsShowAll = false;
    boolean usersShowAll = false;
    boolean pending = false;

    /**
     * Listeners default to no-ops, so every call site can invoke them without a null check. Each
     * listener receives this adapter so it can read the new selection state.
     */
    Action1<UserListAdapter> postToProfileListener = s -> {};
    Action1<UserListAdapter> roomSelectionListener = s -> {};
    Action1<UserListAdapter> userSelectionListener = s -> {};
    Action1<UserListAdapter> contactSelectionListener = s -> {};
    Action1<UserListAdapter> clearSelectionListener = s -> {};

    boolean postToProfileSelected = false;
    /**
     * This list is shared by the user and contact sections. Clicks toggle entries by equality, so
     * the same user or contact is never added twice.
     */
    List<UserOrContact> selectedItems = new ArrayList<>();
    /**
     * This is an index into the room list, not an adapter position; -1 means no room is selected.
     */
    int selectedRoomIndex = -1;
    /**
     * Holds the room to preselect, taken from the options. It stays set until a setRooms call
     * finds that room, then it is cleared so later refreshes do not force the selection again.
     */
    UUID initialRoomId = null;

    /**
     * Returns empty when no room is selected; otherwise returns the room at selectedRoomIndex in
     * the current list.
     */
    public final Optional<ChatRoom> getSelectedRoom() {
        return Optional.ofNullable(getRoomSection())
                       .filter(s -> selectedRoomIndex != -1)
                       .map(s -> s.getItem(selectedRoomIndex));
    }

    /**
     * Rebinds every row so the check mark matches. Unlike the row's own click action, this does
     * not call postToProfileListener.
     */
    public final void setPostToProfileSelected(boolean postToProfileSelected) {
        this.postToProfileSelected = postToProfileSelected;
        notifyDataSetChanged();
    }

    public final void setRooms(List<ChatRoom> rooms) {
        // The id is captured before the list is swapped, because selectedRoomIndex still points
        // into the old list.
        final UUID selectedRoomId = getSelectedRoom().map(ChatRoom::getId).orElse(null);
        ((ListSection) getRoomSection().delegate).items = rooms;
        // The selection follows the room id rather than its position. For example, if the selected
        // room moves from index 2 in the old list to index 0 in the new one, the index becomes 0.
        this.selectedRoomIndex = -1;
        for (int i = 0; selectedRoomId != null && i < rooms.size(); i++) {
            if (rooms.get(i).getId().equals(selectedRoomId)) {
                this.selectedRoomIndex = i;
                break;
            }
        }
        // The previously selected room is missing from the new list, so the selection has been
        // dropped and the listener must hear about it.
        if (selectedRoomId != null && selectedRoomIndex == -1) {
            roomSelectionListener.call(this);
        }

        // This runs after the restore step, so a pending initial room overrides any earlier
        // selection. If the room is not in this list, it stays pending for the next call.
        if (initialRoomId != null) {
            for (int i = 0; i < rooms.size(); i++) {
                if (rooms.get(i).getId().equals(initialRoomId)) {
                    initialRoomId = null;
                    this.selectedRoomIndex = i;
                    roomSelectionListener.call(this);
                    break;
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * A null query leaves the contacts section with no cursor. The old cursor is closed before its
     * reference is replaced, since nothing else here would close it afterwards.
     */
    public final void setContactsCursor(SqlBrite.Query query) {
        // Section 3 is the contacts section, the last one added in the constructor.
        final CursorSection cursorSection = (CursorSection) ((SectionDecorator) getSection(3)).delegate;
        final Cursor newCursor = Optional.ofNullable(query)
                                         .map(SqlBrite.Query::run)
                                         .orElse(null);
        if (cursorSection.cursor != null && !cursorSection.cursor.isClosed()) {
            cursorSection.cursor.close();
        }
        cursorSection.cursor = newCursor;
        notifyDataSetChanged();
    }

    /**
     * The section indexes in these getters depend on the order of the addSection calls in the
     * constructor.
     */
    private SectionedRecyclerViewAdapter.SectionDecorator<ChatRoom> getRoomSection() {
        return (SectionedRecyclerViewAdapter.SectionDecorator) getSection(1);
    }

    public final SectionedRecyclerViewAdapter.SectionDecorator<User> getUserSection() {
        return ((SectionedRecyclerViewAdapter.SectionDecorator) getSection(2));
    }

    final boolean isRoomsExpanderVisible() {
        // The expander shows only when there are more than four rooms and the user has not tapped
        // it yet. For example, 7 rooms display 4 rows plus the expander.
        return !roomsShowAll && getRoomSection().delegate.getItemCount() > 4;
    }

    final boolean isUsersExpanderVisible() {
        return !usersShowAll && getUserSection().delegate.getItemCount() > 4;
    }

    @Override
    public final int getSectionItemViewType(int section, int position) {
        // Position 0 is always the header. Position 5 is the expander only when the flag is true,
        // which requires more than four items, so positions 1 to 4 remain entries. Sections that
        // pass false never get the -1 expander value.
        final Func4<Integer, Integer, Integer, Boolean, Integer> headerEntryChoice =
                (header, entry, expander, extendedRoomsAvailable) -> position == 0 ? header :
                                                                     extendedRoomsAvailable && position == 5 ? expander :
                                                                                                              entry;
        switch (section) {
            case 0:
                return headerEntryChoice.call(
                        POST_TO_PROFILE_HEADER_TYPE, POST_TO_PROFILE_ENTRY_TYPE, -1, false
                );
            case 1:
                return headerEntryChoice.call(
                        RECENT_HEADER_TYPE, RECENT_ENTRY_TYPE, ROOMS_EXPANDER_FOOTER_TYPE,
                        isRoomsExpanderVisible()
                );
            case 2:
                return headerEntryChoice.call(
                        FOLLOWING_HEADER_TYPE, FOLLOWING_ENTRY_TYPE, USERS_EXPANDER_FOOTER_TYPE,
                        isUsersExpanderVisible()
                );
            case 3:
                return headerEntryChoice.call(
                        CONTACTS_HEADER_TYPE, CONTACTS_ENTRY_TYPE, -1,
                        false
                );
            default:
                throw new IllegalArgumentException("Invalid section: " + section);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        BasicViewHolder holder;

        switch (viewType) {
            case POST_TO_PROFILE_HEADER_TYPE:
            case CONTACTS_HEADER_TYPE:
            case RECENT_HEADER_TYPE:
            case FOLLOWING_HEADER_TYPE: {
                // The view is inflated without a parent, so its layout params are set explicitly
                // here.
                TextView textView = (TextView) View.inflate(context, R.layout.layout_list_item_header, null);
                textView.setLayoutParams(LayoutParamsBuilder.newParams().width(MATCH_PARENT).height(WRAP_CONTENT).params);
                holder = new BasicViewHolder<>(textView);
                break;
            }
            case POST_TO_PROFILE_ENTRY_TYPE: {
                holder = new BasicViewHolder<>(new SelectableUserListItemView(context))
                        .setClickAction(v -> {
                            // The flag is toggled and the listener told before section 0 is
                            // rebound.
                            postToProfileSelected = !postToProfileSelected;
                            postToProfileListener.call(this);
                            notifySectionChanged(0);
                        });
                Coloring.applyBackground(
                        holder.view,
                        android.R.color.transparent,
                        context.getResources().getColor(R.color.fg_color_blue_selection),
                        context.getResources().getColor(R.color.fg_color_blue_selection)
                );
                break;
            }
            case RECENT_ENTRY_TYPE: {
                holder = new BasicViewHolder<>(new SelectableUserListItemView(context))
                        .setClickAction(v -> {
                            // getPositionInSection converts the received position into a position
                            // within section 1, where 0 is the header, so index - 1 is the room
                            // index compared below.
                            int index = getPositionInSection((int) v);
                            boolean hasCurrentUserOrContactSelection = false;

                            // Toggle selection state
                            if (selectedRoomIndex != index - 1) {
                                // Selecting a room clears any user or contact selection.
                                selectedRoomIndex = index - 1;
                                // Records whether anything was cleared, so the user and contact
                                // listeners fire only in that case.
                                hasCurrentUserOrContactSelection = !selectedItems.isEmpty();
                                selectedItems.clear();
                            } else {
                                // If we are deselecting, just reset the index.
                                selectedRoomIndex = -1;
                            }

                            // The room listener fires on both selecting and deselecting.
                            roomSelectionListener.call(this);

                            // Update the RecyclerView to reflect the change in selection
                            notifySectionChanged(1);
                            // The user and contact rows are rebound because their check marks and
                            // enabled state depend on the room selection.
                            notifySectionChanged(2);
                            notifySectionChanged(3);

                            // If we had a prior user or contact selection, notify the user and
                            // contact selection listeners that we have cleared those selections.
                            if (hasCurrentUserOrContactSelection) {
                                userSelectionListener.call(this);
                                contactSelectionListener.call(this);
                            }
                        });
                Coloring.applyBackground(
                        holder.view,
                        android.R.color.transparent,
                        context.getResources().getColor(R.color.fg_color_blue_selection),
                        context.getResources().getColor(R.color.fg_color_blue_selection)
                );
                break;
            }
            case FOLLOWING_ENTRY_TYPE: {
                holder = new BasicViewHolder<>(new SelectableUserListItemView(context))
                        .setClickAction(v -> {
                            int index = getPositionInSection((int) v);

                            // The header occupies position 0, so the user sits at index - 1.
                            User u = (User) getSection(2).getItem(index - 1);
                            UserOrContact userOrContact = new UserOrContact(u);

                            // remove returns false when the entry was absent, so one call toggles:
                            // the first tap adds the user and a second tap removes it.
                            if (!selectedItems.remove(userOrContact)) {
                                selectedItems.add(userOrContact);
                            }

                            userSelectionListener.call(this);
                            // Only this row changes, because the room selection is not touched.
                            notifySectionItemChanged(2, index);
                        });
                Coloring.applyBackground(
                        holder.view,
                        android.R.color.transparent,
                        context.getResources().getColor(R.color.fg_color_blue_selection),
                        context.getResources().getColor(R.color.fg_color_blue_selection)
                );
                break;
            }
            case CONTACTS_ENTRY_TYPE: {
                holder = new BasicViewHolder<>(new SelectableUserListItemView(context))
                        .setClickAction(v -> {
                            int index = getPositionInSection((int) v);

                            // As in the user section, the header shifts the item index down by
                            // one.
                            Contact contact = (Contact) getSection(3).getItem(index - 1);
                            UserOrContact userOrContact = new UserOrContact(contact);

                            // Uses the same toggle as users; contacts and users share one
                            // selection list.
                            if (!selectedItems.remove(userOrContact)) {
                                selectedItems.add(userOrContact);
                            }

                            contactSelectionListener.call(this);
                            // Only the tapped contact row is rebound.
                            notifySectionItemChanged(3, index);
                        });
                Coloring.applyBackground(
                        holder.view,
                        android.R.color.transparent,
                        context.getResources().getColor(R.color.fg_color_blue_selection),
                        context.getResources().getColor(R.color.fg_color_blue_selection)
                );
                break;
            }
            case ROOMS_EXPANDER_FOOTER_TYPE: {
                TextView textView = (TextView) View.inflate(context, R.layout.layout_list_item_expander, null);
                textView.setLayoutParams(LayoutParamsBuilder.newParams().width(MATCH_PARENT).height(WRAP_CONTENT).params);
                textView.setMinHeight((int) Styles.dipToPixels(context, 48));
                Coloring.applyBackground(
                        textView, android.R.color.transparent,
                        Styles.getControlNormalColor(context), Styles.getControlNormalColor(context));
                // The listener switches on the captured viewType, so it has the same body as the
                // user expander; here it always takes the rooms branch.
                textView.setOnClickListener((view) -> {
                    switch (viewType) {
                        case ROOMS_EXPANDER_FOOTER_TYPE:
                            // Setting the flag hides the expander, and the section's sizeFunction
                            // then counts every room.
                            roomsShowAll = true;
                            notifySectionChanged(1);
                            break;
                        case USERS_EXPANDER_FOOTER_TYPE:
                            usersShowAll = true;
                            notifySectionChanged(2);
                            break;
                        default:
                            throw new IllegalArgumentException("Unknown viewType: " + viewType);
                    }
                });
                holder = new BasicViewHolder<>(textView);
                break;
            }
            case USERS_EXPANDER_FOOTER_TYPE: {
                TextView textView = (TextView) View.inflate(context, R.layout.layout_list_item_expander, null);
                textView.setLayoutParams(LayoutParamsBuilder.newParams().width(MATCH_PARENT).height(WRAP_CONTENT).params);
                textView.setMinHeight((int) Styles.dipToPixels(context, 48));
                Coloring.applyBackground(
                        textView, android.R.color.transparent, Styles.getControlNormalColor(context),
                        Styles.getControlNormalColor(context));
                // The captured viewType here is always the user expander type, so this always
                // takes the users branch.
                textView.setOnClickListener((view) -> {
                    switch (viewType) {
                        case ROOMS_EXPANDER_FOOTER_TYPE:
                            roomsShowAll = true;
                            notifySectionChanged(1);
                            break;
                        case USERS_EXPANDER_FOOTER_TYPE:
                            // Once the flag is set, the user section's sizeFunction counts every
                            // user and the expander disappears.
                            usersShowAll = true;
                            notifySectionChanged(2);
                            break;
                        default:
                            throw new IllegalArgumentException("Unknown viewType: " + viewType);
                    }
                });
                holder = new BasicViewHolder<>(textView);
                break;
            }
            default:
                // Only the view types returned by getSectionItemViewType are expected here.
                throw new IllegalArgumentException("wtf?");
        }

        return holder;
    }

    @Override
    public final void bindItemViewHolder(final RecyclerView.ViewHolder holder, final int section, final int position, final int flatPosition) {

        // Every holder created in onCreateViewHolder is a BasicViewHolder, so this cast holds for
        // all sections.
        final BasicViewHolder basicViewHolder = (BasicViewHolder) holder;

        if (section == 0) {
            if (position == 0) {
                ((TextView) basicViewHolder.view).setText(R.string.fg_string_post_to);
            } else {
                final SelectableUserListItemView view = (SelectableUserListItemView) basicViewHolder.view;
                // The profile entry shows the signed-in user's avatar with a fixed title and no
                // body text.
                view.setAvatar(AuthApi.getCurrentUser());
                view.basicUserListItem.setTitleText(context.getString(R.string.fg_string_post_to_your_profile));
                view.basicUserListItem.setBodyText(null);
                view.setChecked(postToProfileSelected);
            }
        } else if (section == 1) {
            if (position == 0) {
                ((TextView) basicViewHolder.view).setText(R.string.fg_string_send_to_recent);
            } else if (isRoomsExpanderVisible() && position == 5) {
                ((TextView) basicViewHolder.view).setText(context.getString(R.string.fg_string_see_all,
                                                                            String.valueOf(getRoomSection().delegate.getItemCount() - 2)));
            } else {
                // The room for this row is at position - 1, after the header.
                ChatRoom item = (ChatRoom) getSection(section).getItem(position - 1);
                SelectableUserListItemView v = (SelectableUserListItemView) basicViewHolder.view;
                v.basicUserListItem.avatar.setAvatarFromUsers(item.getMembers(), Users::isNotCurrentUser);
                v.basicUserListItem.setTitleText(item.getName());
                // The body lists every member's username joined by a comma and a space; two
                // members give "first, second".
                v.basicUserListItem.setBodyText(
                        Stream.of(item.getMembers())
                              .map(u -> u.getUsername())
                              .collect(Collectors.joining(", "))
                );
                // A row is checked when its item index equals the selected room index.
                v.setChecked(position - 1 == selectedRoomIndex);
            }
        } else if (section == 2) {
            if (position == 0) {
                ((TextView) basicViewHolder.view).setText(options.getUserListHeader());
            } else if (isUsersExpanderVisible() && position == 5) {
                ((TextView) basicViewHolder.view).setText(context.getString(R.string.fg_string_see_all,
                                                                            String.valueOf(getUserSection().delegate.getItemCount() - 2)));
            } else {
                User item = (User) getSection(section).getItem(position - 1);
                SelectableUserListItemView v = (SelectableUserListItemView) basicViewHolder.view;
                v.setUser(item);
                // The check mark depends on selectedItems holding an equal UserOrContact wrapper.
                // The row is disabled while any room is selected.
                v.setChecked(selectedItems.contains(new UserOrContact(item)));
                v.setEnabled(selectedRoomIndex == -1);
            }
        } else if (section == 3) {
            if (position == 0) {
                ((TextView) basicViewHolder.view).setText(options.getContactListHeader());
            } else {
                Contact item = (Contact) getSection(section).getItem(position - 1);
                SelectableUserListItemView v = (SelectableUserListItemView) basicViewHolder.view;
                v.setContact(item);
                // Uses the same rule as users: checked if selected, and disabled while a room is
                // selected.
                v.setChecked(selectedItems.contains(new UserOrContact(item)));
                v.setEnabled(selectedRoomIndex == -1);
            }
        }
    }

    /**
     * Sections are added in the order 0 to 3, which every getSection index in this class assumes.
     */
    public UserListAdapter(Activity context, DirectMessageCreateRoomOptions options) {
        super();
        this.context = context;
        this.options = options;
        this.initialRoomId = options.getSelectedRoomId();

        // Add the "post" section
        addSection(new Section<Boolean>() {
            // Every position returns the same flag. The section has two rows, a header and an
            // entry, or no rows when posting to the profile is not allowed.
            @Override
            public final Boolean getItem(int position) throws IndexOutOfBoundsException {
                return postToProfileSelected;
            }

            @Override
            public final int getItemCount() {
                return options.isAllowPostToProfile() ? 2 : 0;
            }
        });

        // Add the "recent" section
        SectionDecorator<ChatRoom> roomSection = new SectionDecorator<>(new ListSection<ChatRoom>());
        // Counts the header plus the visible rows. With 7 rooms and the expander showing, min(7,
        // 4) + 1 = 5, plus the header makes 6 rows. With 3 rooms it is 3 + 1 = 4. With no rooms it
        // is 0, so the header is hidden too.
        roomSection.sizeFunction = (s) -> {
            int numDisplayableRooms = isRoomsExpanderVisible() ? Math.min(s.getItemCount(), 4) + 1 : s.getItemCount();
            return numDisplayableRooms + (s.getItemCount() > 0 ? 1 : 0);
        };
        addSection(roomSection);

        // Add the "following" section
        SectionDecorator<User> userSection = new SectionDecorator<>(new ListSection<User>());
        // Uses the same sizing as rooms. For example, 10 users collapsed give 6 rows, and after
        // expanding they give 11.
        userSection.sizeFunction = (s) -> {
            int numDisplayableRooms = isUsersExpanderVisible() ? Math.min(s.getItemCount(), 4) + 1 : s.getItemCount();
            return numDisplayableRooms + (s.getItemCount() > 0 ? 1 : 0);
        };
        addSection(userSection);

        // Add the "contacts" section.
        SectionDecorator<Contact> contactSection = new SectionDecorator<>(new CursorSection<>(ContactsDao.contactMapper, (byte) 0));
        // Contacts never collapse: n contacts give n + 1 rows, and an empty or missing cursor
        // gives 0.
        contactSection.sizeFunction = (s) -> s.getItemCount() + (s.getItemCount() > 0 ? 1 : 0);
        addSection(contactSection);
    }
}
