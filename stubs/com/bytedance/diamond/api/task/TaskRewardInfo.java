/*
 * Stand-in for com.bytedance.diamond.api.task.TaskRewardInfo of the vendor campaign SDK (no source
 * or artifact here): the reward of a completed task, carried in TaskCompleteInfo. It holds no
 * fields here, so it parcels as nothing.
 */
package com.bytedance.diamond.api.task;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TaskRewardInfo implements Parcelable, Serializable {

    public TaskRewardInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<TaskRewardInfo> CREATOR = new Parcelable.Creator<TaskRewardInfo>() {
        @Override
        public TaskRewardInfo createFromParcel(Parcel source) {
            return new TaskRewardInfo();
        }

        @Override
        public TaskRewardInfo[] newArray(int size) {
            return new TaskRewardInfo[size];
        }
    };
}
