/*
 * Parcelable model of a channel: id, name, description, icon and deep-link Uris, slug, color and
 * three nullable Boolean flags, each with a getter and setter. The flag getters turn null into
 * false, while the Parcel form keeps null apart from false by writing each flag as one of three
 * byte values. writeToParcel and the Parcel constructor handle fields in the same order, and
 * CREATOR uses that constructor to rebuild instances.
 */
package com.dalviza.melribex.api.channel;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.AbstractModelObject;

public class Channel extends AbstractModelObject implements Parcelable {
    private String id;
    private String name;
    private String description;
    private Uri iconUrl;
    private String slug;
    /**
     * Boxed so an unset value is null; canFollow, showCreate and following share the same
     * null-to-false reading and three-value parcel encoding.
     */
    private Boolean canFollow;
    private Boolean showCreate;
    private String color;
    private Uri deepLinkUrl;
    private Boolean following;

    public Channel() { }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Uri getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(Uri iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public Boolean getCanFollow() {
        // Optional turns a null field into false, so the getter never returns null: null gives
        // false, TRUE gives true.
        return Optional.ofNullable(canFollow).orElse(false);
    }

    public void setCanFollow(Boolean canFollow) {
        this.canFollow = canFollow;
    }

    public Boolean getShowCreate() {
        return Optional.ofNullable(showCreate).orElse(false);
    }

    public void setShowCreate(Boolean showCreate) {
        this.showCreate = showCreate;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Uri getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public void setDeepLinkUrl(Uri deepLinkUrl) {
        this.deepLinkUrl = deepLinkUrl;
    }

    public Boolean getFollowing() {
        return Optional.ofNullable(following).orElse(false);
    }

    public void setFollowing(Boolean following) {
        this.following = following;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the exact order the Parcel constructor reads them; adding or
        // moving a field on one side only shifts every later read.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        // writeValue records a type tag with the Uri and also accepts null, so readValue later
        // returns either the Uri or null.
        dest.writeValue(this.iconUrl);
        dest.writeString(this.slug);
        // Flag encoding: null writes 2, true 1, false 0; a plain boolean byte would lose the null
        // case.
        if (this.canFollow == null) {
            dest.writeByte((byte) 0x2);
        } else {
            dest.writeByte((byte) (this.canFollow ? 0x1 : 0x0));
        }
        if (this.showCreate == null) {
            dest.writeByte((byte) 0x2);
        } else {
            dest.writeByte((byte) (this.showCreate ? 0x1 : 0x0));
        }
        dest.writeString(this.color);
        dest.writeValue(this.deepLinkUrl);
        if (this.following == null) {
            dest.writeByte((byte) 0x2);
        } else {
            dest.writeByte((byte) (this.following ? 0x1 : 0x0));
        }
    }

    protected Channel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        // readValue needs a class loader that can load Uri; the cast matches what writeValue
        // stored.
        this.iconUrl = (Uri) in.readValue(Uri.class.getClassLoader());
        this.slug = in.readString();
        byte canFollowVal = in.readByte();
        // Byte 2 decodes to null, 0 to false and any other value to true; e.g. a written 1 gives
        // true.
        this.canFollow = canFollowVal == 0x2 ? null : canFollowVal != 0x0;
        byte showCreateVal = in.readByte();
        this.showCreate = showCreateVal == 0x2 ? null : showCreateVal != 0x0;
        this.color = in.readString();
        this.deepLinkUrl = (Uri) in.readValue(Uri.class.getClassLoader());
        byte followingVal = in.readByte();
        this.following = followingVal == 0x2 ? null : followingVal != 0x0;
    }

    public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel source) {
            return new Channel(source);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
