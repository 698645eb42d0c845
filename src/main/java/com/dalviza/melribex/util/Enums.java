/*
 * Steps to the next constant of an enum, wrapping from the last back to the first.
 */
package com.dalviza.melribex.util;

public class Enums {
  public static <T extends Enum<T>> T nextEnumConstant(Class<T> colorsClass, T current) {
    return nextEnumValue(colorsClass.getEnumConstants(), current);
  }

  public static <T extends Enum<T>> T nextEnumValue(T[] constants, T current) {
    // With three constants, ordinal 2 gives (2 + 1) % 3 = 0, the first constant.
    return constants[(current.ordinal() + 1) % constants.length];
  }
}
