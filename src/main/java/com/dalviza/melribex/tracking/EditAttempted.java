package com.dalviza.melribex.tracking;

/**
 * No toString override here, so names keep their underscores.
 */
public enum EditAttempted {

    Total_Flipagrams, Days_After_Creation, Number_of_Views,

    Edit_Type, Edit_Allowed,

    Photos_Required,
    Photos_Found, Sorting_Used,

    Formatting_Used, Music_Source,

    Length_Selection, Has_Title,
    Filter_Used, Watermark_Selection,
    Text_Count, Caption_Length,

    Share_Seq;

    /**
     * Records value for this property of the editing session; it goes with the analytics events
     * sent from now on (e.g. "Filter Used").
     */
    public void track(Object value) {
        com.dalviza.melribex.util.Tracking.setSuperProperty(name().replace('_', ' '), value);
    }

    public enum Edit_Types {
        Melribex, Caption
    }
}
