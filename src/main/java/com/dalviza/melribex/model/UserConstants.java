/*
 * Defines string keys for user profile fields, including username, name, bio, avatar URI, email,
 * gender, phone number and website URL, plus a maximum name length of 30.
 */
package com.dalviza.melribex.model;

public class UserConstants {

    public final static String PARM_USERNAME = "username";
    public final static String PARM_NAME = "name";
    public final static int PARM_NAME_MAX_LENGTH =30;
    public final static String PARM_BIO = "bio";
    public final static String PARM_AVATAR_URI = "avatarUri";
    public final static String PARM_EMAIL = "email";
    public final static String PARM_GENDER = "gender";
    public final static String PARM_PHONE = "phoneNumber";
    public final static String PARM_WEB = "websiteUrl";
}
