/*
 * Base class for the chat message kinds that Jackson chooses from the JSON type property. Each
 * subclass gives its type name through getTypeString, and getType exposes it. setType ignores
 * incoming values, so the type comes only from the subclass. isUserMessage, isSystemMessage and
 * isEphemeral classify a message by its Java type, and the class parcels the room id, id and date
 * for its subclasses.
 */
package com.dalviza.melribex.api.dm;

import android.content.Context;
import android.os.Parcel;
import android.support.annotation.NonNull;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.AbstractModelObject;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Date;
import java.util.UUID;

/**
 * If the type name is missing or not in the list below, Jackson builds an UnknownMessage. visible
 * = true still hands the type property to the object.
 */
@JsonTypeInfo(property = "type", defaultImpl = UnknownMessage.class, use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, visible = true)
@JsonSubTypes({
  @JsonSubTypes.Type(name = "UNKNOWN_MESSAGE", value = UnknownMessage.class),
  @JsonSubTypes.Type(name = "USER_MESSAGE", value = UserTextMessage.class),
  @JsonSubTypes.Type(name = "EMOTICON", value = EmoticonMessage.class),
  @JsonSubTypes.Type(name = "MELRIBEX", value = MelribexMessage.class),
  @JsonSubTypes.Type(name = "USER_CONNECTED", value = UserConnectedMessage.class),
  @JsonSubTypes.Type(name = "USER_DISCONNECTED", value = UserDisconnectedMessage.class),
  @JsonSubTypes.Type(name = "SYSTEM_MESSAGE", value = SystemTextMessage.class),
  @JsonSubTypes.Type(name = "USER_JOINED", value = UserJoinedMessage.class),
  @JsonSubTypes.Type(name = "USER_LEFT", value = UserLeftMessage.class),
  @JsonSubTypes.Type(name = "USER_INVITED", value = UserInvitedMessage.class),
  @JsonSubTypes.Type(name = "MESSAGE_DELETED", value = MessageDeletedMessage.class),
  @JsonSubTypes.Type(name = "MESSAGE_BATCH", value = DirectMessageBatch.class)
})
public abstract class DirectMessage extends AbstractModelObject {

    private UUID                id;
    private String              type;
    private UUID                roomId;
    private Date                date;

    // getTypeString runs here before any subclass field is set. Subclasses must return a value
    // that does not depend on their own fields, because a null result aborts construction.
    public DirectMessage() {
        if (getType() == null) {
            throw new IllegalStateException("type should never return null");
        }
    }

    @JsonIgnore
    public Optional<String> getPreviewText(@NonNull Context context) {
        return Optional.empty();
    }

    // JsonIgnore keeps this check and the two below it out of the serialized JSON.
    @JsonIgnore
    public boolean isUserMessage() {
        return UserMessage.class.isInstance(this);
    }

    @JsonIgnore
    public boolean isSystemMessage() {
        return SystemMessage.class.isInstance(this);
    }

    @JsonIgnore
    public boolean isEphemeral() {
        return Ephemeral.class.isInstance(this);
    }

    @NonNull
    public Date getDate() {
        return date;
    }

    public void setDate(@NonNull Date date) {
        this.date = date;
    }

    @NonNull
    public UUID getId() {
        return id;
    }

    public void setId(@NonNull UUID id) {
        this.id = id;
    }

    @NonNull
    public UUID getRoomId() {
        return roomId;
    }

    public void setRoomId(@NonNull UUID roomId) {
        this.roomId = roomId;
    }

    @NonNull
    public final String getType() {
        return getTypeString();
    }

    // The type is fixed by the subclass; the value set during deserialization is ignored.
    public final void setType(@NonNull String type) {}

    // JsonIgnore stops the type name from being written again as a separate property, since
    // getType already carries it.
    @JsonIgnore
    protected abstract String getTypeString();

    /*
     * PARCELABLE
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(roomId.toString());
        dest.writeString(id != null ? id.toString() : null);
        dest.writeLong(date != null ? date.getTime() : -1L);
    }

    protected DirectMessage(Parcel in) {
        type = in.readString();
        roomId = UUID.fromString(in.readString());
        String _id = in.readString();
        id = _id != null ? UUID.fromString(_id) : null;

        long _date = in.readLong();
        date = _date != -1L ? new Date(_date) : null;
    }
}
