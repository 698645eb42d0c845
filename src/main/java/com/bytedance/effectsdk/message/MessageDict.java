/*
 * Declares an empty class with no fields or methods.
 */
package com.bytedance.effectsdk.message;

public class MessageDict {
}
