package com.dalviza.melribex.hashtag;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.melribex.Melribex;

/**
 * Inserts each melribex it receives at the front of the given adapter's list.
 */
final class PrependMelribexConsumer implements Consumer<Melribex> {
    private final HashtagAdapter adapter;
    private PrependMelribexConsumer(HashtagAdapter adapter) {
        this.adapter = adapter;
    }
    public static Consumer<Melribex> create(HashtagAdapter adapter) {
        return new PrependMelribexConsumer(adapter);
    }
    @Override
    public void accept(Melribex value) {
        // Index 0 shifts every existing item back by one, which also moves the medals shown on the
        // first slots.
        adapter.flipagrams.add(0, value);
        adapter.notifyItemInserted(0);
    }
}
