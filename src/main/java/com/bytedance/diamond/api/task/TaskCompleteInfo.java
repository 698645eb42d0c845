/*
 * Holds a task-completion response: one task, the task list, the completed tasks and the reward
 * entries, mapped from JSON keys through Gson SerializedName annotations. It is Parcelable,
 * writing and reading its four fields in one fixed order, and is also Serializable. setTaskInfo
 * and setTaskList return this for chaining, while the other two setters return void.
 */
package com.bytedance.diamond.api.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TaskCompleteInfo implements Parcelable, Serializable {

    /**
     * Filled from the "task_info" key when Gson parses the response; it stays null if the key is
     * absent.
     */
    @SerializedName("task_info")
    private TaskInfoBean taskInfo;

    @SerializedName("tasks")
    private List<TaskInfoBean> taskList;

    @SerializedName("completed_tasks")
    private List<TaskInfoBean> completeTask;

    @SerializedName("reward_info")
    private List<TaskRewardInfo> rewardInfo;

    public TaskInfoBean getTaskInfo() {
        return taskInfo;
    }

    public TaskCompleteInfo setTaskInfo(TaskInfoBean taskInfo) {
        this.taskInfo = taskInfo;
        return this;
    }

    public List<TaskInfoBean> getTaskList() {
        return taskList;
    }

    public TaskCompleteInfo setTaskList(List<TaskInfoBean> taskList) {
        this.taskList = taskList;
        return this;
    }

    public List<TaskInfoBean> getCompleteTask() {
        return completeTask;
    }

    public void setCompleteTask(List<TaskInfoBean> completeTask) {
        this.completeTask = completeTask;
    }

    public List<TaskRewardInfo> getRewardInfo() {
        return rewardInfo;
    }

    public void setRewardInfo(List<TaskRewardInfo> rewardInfo) {
        this.rewardInfo = rewardInfo;
    }

    @Override
    public String toString() {
        return "TaskCompleteInfo{" +
                "taskInfo=" + taskInfo +
                ", taskList=" + taskList +
                ", completeTask=" + completeTask +
                ", rewardInfo=" + rewardInfo +
                '}';
    }

    public TaskCompleteInfo() {
    }

    @Override
    public int describeContents() {
        // Zero signals that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor; swapping one side
        // misreads every field after it.
        dest.writeParcelable(this.taskInfo, flags);
        // writeTypedList writes -1 for a null list, so createTypedArrayList returns null for it
        // and an ArrayList otherwise.
        dest.writeTypedList(this.taskList);
        dest.writeTypedList(this.completeTask);
        dest.writeTypedList(this.rewardInfo);
    }

    protected TaskCompleteInfo(Parcel in) {
        // Passing TaskInfoBean's class loader lets the nested Parcelable class be resolved while
        // unparcelling.
        this.taskInfo = in.readParcelable(TaskInfoBean.class.getClassLoader());
        this.taskList = in.createTypedArrayList(TaskInfoBean.CREATOR);
        this.completeTask = in.createTypedArrayList(TaskInfoBean.CREATOR);
        this.rewardInfo = in.createTypedArrayList(TaskRewardInfo.CREATOR);
    }

    /**
     * The Parcelable framework looks this field up by name; createFromParcel delegates to the
     * protected constructor.
     */
    public static final Parcelable.Creator<TaskCompleteInfo> CREATOR = new Parcelable.Creator<TaskCompleteInfo>() {
        @Override
        public TaskCompleteInfo createFromParcel(Parcel source) {
            return new TaskCompleteInfo(source);
        }

        @Override
        public TaskCompleteInfo[] newArray(int size) {
            return new TaskCompleteInfo[size];
        }
    };
}
