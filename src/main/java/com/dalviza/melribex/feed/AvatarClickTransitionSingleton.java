/*
 * Lazily creates one shared holder for a PublishRelay of strings, so any code can push a value
 * that reaches whoever is subscribed at that moment, such as the pager fragment.
 */
package com.dalviza.melribex.feed;

import com.jakewharton.rxrelay.PublishRelay;

public class AvatarClickTransitionSingleton {

    private static AvatarClickTransitionSingleton instance;

    public static AvatarClickTransitionSingleton getInstance() {
        if (instance == null) {
            instance = new AvatarClickTransitionSingleton();
        }
        return instance;
    }

    public PublishRelay<String> clicks = PublishRelay.create();

}
