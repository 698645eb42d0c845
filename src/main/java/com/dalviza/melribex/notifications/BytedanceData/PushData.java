/*
 * Holds one push payload as plain public fields that Jackson fills when reading JSON. The
 * @JsonProperty names map snake_case keys onto camelCase fields, while unannotated fields such as
 * group_title use their own names as keys. Nested ExtraData and FGExtraData are filled the same
 * way through the extra and fg fields.
 */
package com.dalviza.melribex.notifications.BytedanceData;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PushData {

    public long id;
    @JsonProperty("group_id")
    public long groupId;

    public String title;
    public String content;
    @JsonProperty("open_url")
    public String openUrl;
    public String type;
    @JsonProperty("image_url")
    public String imageUrl;

    public ExtraData extra;

    public static class ExtraData {
        public FGExtraData fg;
        @JsonProperty("frequency_control_time_interval")
        public long frequencyControlTimeInterval;
        public int badge;
        @JsonProperty("big_image_url")
        public String bigImageUrl;
        @JsonProperty("group_filter_time_interval")
        public long filterTimeInterval;
        @JsonProperty("keep_top")
        public int keepTop;
        @JsonProperty("heads_up")
        public int headsUp;
        public String group_title;
    }

    public static class FGExtraData {
        @JsonProperty("fg_type")
        public String fgType;
        @JsonProperty("silent_module_type")
        public String silentModuleType;
    }

}
