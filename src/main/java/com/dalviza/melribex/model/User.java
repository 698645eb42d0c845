package com.dalviza.melribex.model;

import android.net.Uri;
import android.os.Parcelable;

import com.dalviza.melribex.model.cloud.MinimallyPopulatedUser;
import com.dalviza.melribex.model.cloud.UserCounts;
import com.dalviza.melribex.model.cloud.UserRelationshipStatus;

import java.util.Date;

/**
 * Common interface to represent all melribex users, whether there is full
 * population or minimal population of the underlying data.
 */
public interface User extends Parcelable {

	/**
	 * Size values for getAvatarWithSize.
	 */
	public static final int LARGE_AVATAR = 640;
	public static final int MEDIUM_AVATAR = 320;
	public static final int SMALL_AVATAR = 100;

	public enum ProfileStatus { PUBLIC, PRIVATE }

	public String getId();

	public String getUsername();

	public String getDisplayName();

	public String getName();

	public String getBio();
	
	public Uri getAvatarUrl();

	/**
	 * @return the url of the user's avatar for the requested size
	 */
	public Uri getAvatarWithSize(int avatarSize);

	public String getStatus();

	public boolean isMe();

	public boolean isVerified();	

	public boolean isPrivate();

	public String getEmail();

	public boolean isEmailConfirmed();

	public String getGender();

	public String getPhoneNumber();

	public String getArtistId();

	public UserCounts getCounts();

	public Date getLastLogin();

	public Date getDateCreated();

	public String getSource();

	public <T extends MinimallyPopulatedUser> T getAs(Class<T> clazz);

	public UserRelationshipStatus getRelationshipStatus();

	public String getWebsiteUrl();

	/**
	 * Redeclared so equality is part of this contract; implementations must keep hashCode
	 * consistent with it.
	 */
	public boolean equals(final Object o);

	/**
	 * @return true if this view of the user is fully populated
	 */
	boolean isFullyPopulated();

}
