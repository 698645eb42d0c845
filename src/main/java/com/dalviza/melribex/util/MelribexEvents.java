/*
 * Defines the event types about a single melribex sent over the application's EventBus, helpers
 * that post them, and helpers that keep lists and adapters in step by matching items on cloud id.
 * Hidden, shown, updated and deleted events are posted sticky, so a subscriber that registers
 * later still receives the latest one of each type. The cloud-deletion event reaches only current
 * subscribers. The bus is read from MelribexApplication when the class is first loaded, so the
 * application instance must exist before then.
 */
package com.dalviza.melribex.util;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.model.Melribex;
import com.dalviza.melribex.view.ObjectAdapter;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MelribexEvents {

    private final static EventBus bus = MelribexApplication.getInstance().eventBus;


    public static class MelribexUpdatedEvent {
        public Melribex melribex;
        public MelribexUpdatedEvent(Melribex melribex) {
            this.melribex = melribex;
        }
    }

    /**
     * Unlike the other events, this one has no constructor; melribex must be set after creating
     * it.
     */
    public static class MelribexCreatedEvent {
        public Melribex melribex;
    }

    public static class MelribexDeletedEvent {
        public Melribex melribex;
        public MelribexDeletedEvent(Melribex melribex) {
            this.melribex = melribex;
        }
    }

    public static class MelribexHiddenEvent {
        public Melribex melribex;
        public MelribexHiddenEvent(Melribex melribex) {
            this.melribex = melribex;
        }
    }

    public static class MelribexShownEvent {
        public Melribex melribex;
        public MelribexShownEvent(Melribex melribex) {
            this.melribex = melribex;
        }
    }

    public static class CloudMelribexDeletedEvent {
        public Melribex melribex;
        public CloudMelribexDeletedEvent(Melribex melribex) {
            this.melribex = melribex;
        }
    }


    public static void postHidden(Melribex melribex) {
        bus.postSticky(new MelribexHiddenEvent(melribex));
    }

    public static void postShown(Melribex melribex) {
        bus.postSticky(new MelribexShownEvent(melribex));
    }

    public static void postUpdated(Melribex melribex) {
        bus.postSticky(new MelribexUpdatedEvent(melribex));
    }

    public static void postDeleted(Melribex melribex) {
        bus.postSticky(new MelribexDeletedEvent(melribex));
    }

    public static void postCloudDeleted(Melribex melribex) {
        bus.post(new CloudMelribexDeletedEvent(melribex));
    }

    /**
     * Inserts at the front only when no element shares the cloud id, so adding the same item twice
     * leaves the list unchanged and returns false; an empty list always gains the item.
     */
    public static boolean addIfAbsent(Melribex melribex, List<Melribex> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCloudId().equals(melribex.getCloudId())) {
                return false;
            }
        }
        list.add(0, melribex);
        return true;
    }

    /**
     * Search the list for a melribex with the same cloud id. If found, it will replace it in the list.
     * @param melribex The updated melribex
     * @param list The list to replace in
     * @return True if found and replaced. False if nothing happens.
     */
    public static boolean replaceInList(Melribex melribex, List<Melribex> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCloudId().equals(melribex.getCloudId())) {
                // Only the first match is replaced; later duplicates stay.
                list.set(i, melribex);
                return true;
            }
        }
        return false;
    }

    public static boolean removeFromList(Melribex melribex, List<Melribex> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCloudId().equals(melribex.getCloudId())) {
                // Removes only the first match and returns at once, so the index shift after
                // removal never affects the loop.
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Scans only the first length items and never past the adapter's count; a match beyond length
     * returns false.
     */
    public static boolean replaceInAdapter(Melribex melribex, ObjectAdapter<Melribex> objectAdapter, int length) {
        for (int i = 0; i < objectAdapter.getCount() && i < length; i++) {
            if (objectAdapter.getItem(i).getCloudId().equals(melribex.getCloudId())) {
                objectAdapter.set(i, melribex);
                return true;
            }
        }
        return false;
    }

    public static void removeFromAdapter(Melribex melribex, ObjectAdapter<Melribex> objectAdapter) {
        // Unlike the other helpers, this one doesn't compare cloud ids; matching is left to
        // ObjectAdapter.remove.
        objectAdapter.remove(melribex);
    }

}
