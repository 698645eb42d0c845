/*
 * A row of the music screen, either a category or a track. A category is shown with an icon
 * resource or a thumbnail URL, and each constructor sets type to match.
 */
package com.dalviza.melribex.api.music;

public class MusicItem {

    public enum ItemType {
        CATEGORY, TRACK,POPULAR_SEARCH_TERM, SEARCH_QUERY
    }

    public ItemType type;

    // type = category
    public String categoryId;
    public String categoryName;
    public String thumbnailUrl;
    public int iconResId;

    // type = track
    public MusicTrack track;

    public MusicItem(String categoryId, String categoryName, int iconResId) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.iconResId = iconResId;
        this.type = ItemType.CATEGORY;
    }

    public MusicItem(String categoryId, String categoryName, String thumbnailUrl) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.thumbnailUrl = thumbnailUrl;
        this.type = ItemType.CATEGORY;
        // -1 marks that no icon resource is set, since this form carries a thumbnail URL instead.
        this.iconResId = -1;
    }

    public MusicItem(MusicTrack track) {
        this.track = track;
        // For track items the category fields stay null and iconResId stays 0.
        this.type = ItemType.TRACK;
    }

    /**
     * Track item wrapping MusicTrack.EMPTY, whose fields all hold their defaults.
     */
    public static final MusicItem EMPTY_ITEM = new MusicItem(MusicTrack.EMPTY);
}
