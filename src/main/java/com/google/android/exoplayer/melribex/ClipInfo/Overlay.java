package com.google.android.exoplayer.melribex.ClipInfo;

public class Overlay {
  /**
   * An overlay can be any type of object.
   */
  public Object content;

  public Overlay(Object content) {
    this.content = content;
  }

  /**
   * The cast is unchecked, so a wrong T fails only where the result is used.
   */
  @SuppressWarnings("unchecked")
  public final <T> T getContent() {
    return (T)content;
  }

  public final boolean isOfType(Class<?> clazz) {
    return clazz.isInstance(content);
  }
}
