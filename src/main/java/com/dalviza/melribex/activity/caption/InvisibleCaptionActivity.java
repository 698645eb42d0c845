/*
 * Subclasses CaptionActivity without adding or overriding anything, so it runs under its own class
 * name.
 */
package com.dalviza.melribex.activity.caption;

public class InvisibleCaptionActivity extends CaptionActivity {}
