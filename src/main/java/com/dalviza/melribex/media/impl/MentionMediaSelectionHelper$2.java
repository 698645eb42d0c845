/*
 * Declares a dialog button listener that walks every item of the helper's adapter and compares
 * each chosen name with that item's mention names. After the walk it adds all chosen names to the
 * helper's mention set.
 */
package com.dalviza.melribex.media.impl;

import android.content.DialogInterface;

import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.model.Mention;
import com.dalviza.melribex.util.Strings;

import java.util.Set;

class MentionMediaSelectionHelper$2 implements DialogInterface.OnClickListener {
    Set<String> names;
    MentionMediaSelectionHelper helper;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        int position = 0;
        // getItemCount is read again on each pass, so the loop follows the adapter's current size.
        while (position < this.helper.getItemCount()) {
            MediaItem item = this.helper.getItem(position);

            for (String n : this.names) {
                // Items whose mentions are null or empty are skipped for every name.
                if (item.getMentions() != null && !item.getMentions().isEmpty()) {
                    for (Mention mention : item.getMentions()) {
                        if (!Strings.isEmpty(mention.name) && mention.name.equals(n)) {
                            break;
                        }
                    }
                }
            }

            position++;
        }
        // Runs after the walk whatever it found; since mentionNames is a Set, names already
        // present are not added twice.
        this.helper.mentionNames.addAll(this.names);
    }
}
