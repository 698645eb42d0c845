/*
 * Sends direct-message analytics events. Each method builds an event object, fills its properties
 * map or fields, and calls send. trackDirectMessageCompleted derives recipient categories and
 * counts from a SelectionState's users, contacts and searchCounter, with a chosen room taking
 * precedence over the lists.
 */
package com.dalviza.melribex.api.dm;

import com.dalviza.melribex.dm.create.SelectionState;
import com.dalviza.melribex.metrics.events.dm.DMMuteNotificationsEvent;
import com.dalviza.melribex.metrics.events.dm.DMRoomNameChangedEvent;
import com.dalviza.melribex.metrics.events.dm.DMRoomStartedEvent;
import com.dalviza.melribex.metrics.events.dm.DMScreenCompletedEvent;
import com.dalviza.melribex.metrics.events.dm.DMSentEvent;
import com.dalviza.melribex.metrics.events.dm.DMUnMuteNotificationsEvent;
import com.dalviza.melribex.metrics.events.dm.DMUserAddedEvent;
import com.dalviza.melribex.metrics.events.dm.DMUserLeftEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DirectMessageTracking {

    /**
     * selectionState must be non-null, while room may be null and picks the branch. With a room,
     * the only category is Recents and the total counts it as one group. Without one, Followers
     * and Contacts are added for non-empty lists. Example: no room, 2 users and 1 contact give
     * "Followers,Contacts" and a total of 3.
     */
    public static void trackDirectMessageCompleted(ChatRoom room, SelectionState selectionState, String dmScreenLocation) {
        int contactCount = selectionState.contacts.size();
        int userCount = selectionState.users.size();
        boolean roomSelected = room != null;

        List<String> categories = new ArrayList<>(3);
        if (roomSelected) {
            categories.add("Recents");
        } else {
            if (userCount > 0) {
                categories.add("Followers");
            }
            if (contactCount > 0) {
                categories.add("Contacts");
            }
        }

        int userAndGroupCount = (roomSelected ? 1 : (userCount + contactCount));

        DMScreenCompletedEvent props = new DMScreenCompletedEvent();
        // After the later puts, DM Completed ends true when a room was chosen or at least one user
        // or contact was picked, and false otherwise.
        props.properties.put("DM Completed", (userCount + contactCount) > 0);
        props.properties.put("Total Users/Groups Count", userAndGroupCount);
        if (userAndGroupCount > 0) {
            props.properties.put("DM Completed", true);
        }
        props.properties.put("Category of Recipients", StringUtils.join(categories, ","));
        props.properties.put("Search Count", selectionState.searchCounter);
        props.properties.put("Group Count", (roomSelected ? 1 : 0));
        if (roomSelected) {
            props.properties.put("DM Completed", true);
        }
        props.properties.put("Contact Count", contactCount);
        props.properties.put("User Count", userCount);
        props.properties.put("DM Screen Location", dmScreenLocation);
        props.send();
    }

    /**
     * room and selectionState must be non-null; the external count comes from the selected
     * contacts, not from the room.
     */
    public static void trackRoomStarted(ChatRoom room, SelectionState selectionState, String dmScreenLocation) {
        DMRoomStartedEvent props = new DMRoomStartedEvent();
        props.properties.put("Member Count",  room.getMembers().size());
        props.properties.put("Invited Count", room.getInvited().size());
        props.properties.put("Invited External Count", selectionState.contacts.size());
        props.properties.put("DM Room Created Location", dmScreenLocation);
        props.send();
    }

    /**
     * roomId is left null, and the screen location is sent as dmType.
     */
    public static void trackMessageSent(String dmScreenLocation, int groupMemberCount) {
        DMSentEvent props = new DMSentEvent();
        props.roomId = null;
        props.dmType = dmScreenLocation;
        props.groupMemberCount = groupMemberCount;
        props.send();
    }

    public static void trackRoomNameChanged() {
        new DMRoomNameChangedEvent().send();
    }

    /**
     * Sends the same event type as trackUserAdded, but leaves usersAddedCount unset.
     */
    public static void trackUserAddedEvent() {
        new DMUserAddedEvent().send();
    }

    public static void trackMuteNotifications() {
        new DMMuteNotificationsEvent().send();
    }

    public static void trackUnmuteNotifications() {
        new DMUnMuteNotificationsEvent().send();
    }

    public static void trackUserLeft() {
        new DMUserLeftEvent().send();
    }

    public static void trackUserAdded(int usersCount) {
        DMUserAddedEvent props = new DMUserAddedEvent();
        props.usersAddedCount = usersCount;
        props.send();
    }

}
