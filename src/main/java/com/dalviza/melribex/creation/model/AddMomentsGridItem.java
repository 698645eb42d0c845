package com.dalviza.melribex.creation.model;

import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.creation.adapters.SectionData;

import org.joda.time.LocalDate;

/**
 * A cell of the add-moments grid: a moment, a draft, a section header, a date header or the
 * featured header.
 */
public class AddMomentsGridItem {
    public enum ItemType {
        TOOLBAR,
        CAMERA,
        FLIP_IDEA,
        MOMENT,
        DRAFT,
        SECTION_HEADER,
        FEATURED_HEADER,
        DATE_HEADER
    }

    public MediaItem mediaItem;
    public CreationMelribex melribex;
    public SectionData sectionData;
    /**
     * The day of a date header, and the day of the header a moment sits under.
     */
    public LocalDate date;

    private int rank = 0;

    /**
     * Stays null on an instance built with the bare constructor, and then every is* check returns
     * false.
     */
    private ItemType itemType;

    public final boolean isDraft() {
        return itemType == ItemType.DRAFT;
    }

    public final boolean isSectionHeader() {
        return itemType == ItemType.SECTION_HEADER;
    }

    public final boolean isFeaturedHeader() {
        return itemType == ItemType.FEATURED_HEADER;
    }

    public static AddMomentsGridItem newSectionHeader(final SectionData sectionData) {
        final AddMomentsGridItem item = new AddMomentsGridItem();
        item.itemType = ItemType.SECTION_HEADER;
        item.sectionData = sectionData;
        return item;
    }

    /**
     * Each factory fills only the field matching its type and leaves the others null.
     */
    public static AddMomentsGridItem newMoment(final MediaItem mediaItem) {
        final AddMomentsGridItem item = new AddMomentsGridItem();
        item.itemType = ItemType.MOMENT;
        item.mediaItem = mediaItem;
        return item;
    }

    /**
     * A moment under the date header of the given day.
     */
    public static AddMomentsGridItem newMoment(final LocalDate date, final MediaItem mediaItem) {
        final AddMomentsGridItem item = newMoment(mediaItem);
        item.date = date;
        return item;
    }

    public static AddMomentsGridItem newDraft(final CreationMelribex melribex) {
        final AddMomentsGridItem item = new AddMomentsGridItem();
        item.itemType = ItemType.DRAFT;
        item.melribex = melribex;
        return item;
    }

    public static AddMomentsGridItem newFeaturedHeader() {
        final AddMomentsGridItem item = new AddMomentsGridItem();
        item.itemType = ItemType.FEATURED_HEADER;
        return item;
    }
}
