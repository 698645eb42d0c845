/*
 * Live-room message for a magic box. It is filled either from JSON through the annotated fields or
 * from the protobuf form through wrap, which builds and returns a new instance. The transient
 * fields hold client-side state. Java serialization and Gson's default rules skip them.
 * getWaitTime combines the sent time and delay with the clock from the ntp package to give the
 * time left.
 */
package com.ss.android.ies.live.sdk.message.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;
import com.squareup.wire.Wire;
import com.ss.android.ies.live.sdk.api.depend.model.ImageModel;
import com.ss.android.ies.live.sdk.api.depend.model.user.User;
import com.ss.android.ies.live.sdk.chatroom.e.c;
import com.ss.android.ies.live.sdk.chatroom.model.MagicBoxDescription;
import com.ss.android.ies.live.sdk.chatroom.model.MagicBoxRushResult;
import com.ss.android.ies.live.sdk.message.a.d;
import com.ss.android.ies.live.sdk.utils.ntp.a;
import com.ss.android.ugc.core.model.websocket.MessageType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MagicBoxMessage extends BaseLiveMessage<com.ss.android.ies.live.sdk.message.proto.MagicBoxMessage> {
    @SerializedName("user")
    @JSONField(name = "user")
    public User user;
    @SerializedName("magic_box_id")
    @JSONField(name = "magic_box_id")
    public long magicBoxId;
    @SerializedName("send_time")
    @JSONField(name = "send_time")
    public long sendTime;
    @SerializedName("delay_time")
    @JSONField(name = "delay_time")
    public int delayTime;
    @SerializedName("box_type")
    @JSONField(name = "box_type")
    public int boxType;
    @SerializedName("title")
    @JSONField(name = "title")
    public String title;
    @SerializedName("diamond_count")
    @JSONField(name = "diamond_count")
    public int diamondCount;
    @SerializedName("description_list")
    @JSONField(name = "description_list")
    public List<MagicBoxDescription> descriptionList;
    @SerializedName("background")
    @JSONField(name = "background")
    public ImageModel background;
    @SerializedName("priority")
    @JSONField(name = "priority")
    public int priority;
    @SerializedName("large")
    @JSONField(name = "large")
    public boolean large;
    @SerializedName("is_official")
    @JSONField(name = "is_official")
    public boolean isOfficial;
    /**
     * Transient, so client-side state such as the rush result or whether the large animation has
     * played is not written out with the message.
     */
    public transient boolean repeat;
    public transient MagicBoxRushResult rushResult;
    public transient boolean hasShownLargeAnimation;
    public WeakReference<c> textMessageReference;

    public static final int TYPE_GIFT = 1;

    /**
     * wrap builds its result through this constructor, so wrapped messages also get the MAGIC_BOX
     * type.
     */
    public MagicBoxMessage() {
        setType(MessageType.MAGIC_BOX);
    }

    /**
     * sendTime is in milliseconds and delayTime in seconds. For example, sendTime 10000, delayTime
     * 5 and a current time of 12000 give 10000 + 5000 − 12000 = 3000 ms left. The result goes
     * negative once the moment has passed.
     */
    public long getWaitTime() {
        return sendTime + delayTime * 1000 - a.currentTimeMillis();
    }

    @Override
    public BaseLiveMessage wrap(com.ss.android.ies.live.sdk.message.proto.MagicBoxMessage input) {
        // The fields of the receiver are neither read nor changed.
        MagicBoxMessage message = new MagicBoxMessage();
        message.setBaseMessage(d.wrap(input.common));
        message.user = d.wrap(input.user);
        // Wire.get returns the given default when the protobuf field is absent, so missing values
        // become 0, "" or false.
        message.magicBoxId = Wire.get(input.magic_box_id, 0L).longValue();
        message.sendTime = Wire.get(input.send_time, 0L).longValue();
        // The protobuf values are longs narrowed with intValue, so values outside the int range
        // keep only their low 32 bits.
        message.delayTime = Wire.get(input.delay_time, 0L).intValue();
        message.boxType = Wire.get(input.box_type, 0L).intValue();
        message.title = Wire.get(input.title, "");
        message.diamondCount = Wire.get(input.diamond_count, 0L).intValue();
        message.priority = Wire.get(input.priority, 0L).intValue();
        message.large = Wire.get(input.large, false).booleanValue();
        // After wrap the list is never null. It stays empty when the protobuf has no description
        // list.
        message.descriptionList = new ArrayList<>();
        if (input.description_list != null) {
            for (com.ss.android.ies.live.sdk.message.proto.MagicBoxMessage.ImgText imgText : input.description_list) {
                MagicBoxDescription description = new MagicBoxDescription();
                description.text = Wire.get(imgText.text, "");
                description.image = d.wrap(imgText.image);
                message.descriptionList.add(description);
            }
        }
        message.background = d.wrap(input.background);
        message.isOfficial = Wire.get(input.is_official, false).booleanValue();
        return message;
    }

    @Override
    public boolean canText() {
        return true;
    }
}
