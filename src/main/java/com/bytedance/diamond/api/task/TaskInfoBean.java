/*
 * Describes one task as a Gson-mapped record: id, status, bonus count, display texts, links, login
 * flag, type, icon, submit counters and progress. The SCENE_, TYPE_ and TASK_ constants are only
 * declared here, and no field or method of this class compares against them. Instances cross
 * Parcels through a hand-written field order shared by writeToParcel and the Parcel constructor,
 * and they are nested inside TaskCompleteInfo, both alone and in lists. Some setters return this
 * and others return void, so only the former can be chained.
 */
package com.bytedance.diamond.api.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TaskInfoBean implements Parcelable, Serializable {

    /**
     * String scene values. No field of this class stores a scene, and nothing here reads these
     * constants.
     */
    public static final String SCENE_MAIN = "main";

    public static final String SCENE_CARDS = "cards";

    public static final String SCENE_FETCH_CARD = "fetch_card";

    public static final String SCENE_DOWNLOAD = "download";

    public static final String SCENE_RED_ENVELOPE = "my_red_envelope";

    // 分享
    public static final String SCENE_SHARE = "share";

    /**
     * Integer codes prefixed TYPE_. Nothing in this class checks mTaskType against them.
     */
    public static final int TYPE_DOWNLOAD = 1;

    public static final int TYPE_OPEN = 2;

    public static final int TYPE_INNER_OPEN = 3;

    /**
     * The TASK_ codes (10, 12, 13, 41, 46 and 49) are only declared; no method here compares them
     * with taskId or mTaskType.
     */
    public static final int TASK_SHARE_DOWNLOAD_R = 10;

    public static final int TASK_SHARE_CARD = 12;

    public static final int TASK_SEARCH = 13;

    public static final int TASK_DOWNLOAD_TIKTOK = 41;

    public static final int TASK_SHARE_TO_R = 46;

    //浏览TT
    public static final int TASK_STAY_TT = 49;

    /**
     * A 64-bit id, parcelled with writeLong and readLong.
     */
    @SerializedName("task_id")
    private long taskId;

    @SerializedName("task_status")
    private int taskStatus;

    @SerializedName("task_bonus_count")
    private int taskBonusCount;

    @SerializedName("task_desc")
    private String taskDescription;

    @SerializedName("task_sub_desc")
    private String taskSubDesc;

    @SerializedName("schema_url")
    private String schemaUrl;

    @SerializedName("task_button_title")
    private String mTaskBtnTitle;

    /**
     * Read from "task_aid_login" and parcelled as one byte.
     */
    @SerializedName("task_aid_login")
    private boolean needLogin;

    @SerializedName("task_type")
    private int mTaskType;

    @SerializedName("task_icon")
    private String mTaskIcon;

    @SerializedName("open_desc")
    private String mOpenDesc;

    @SerializedName("open_sub_desc")
    private String mOpenSubDesc;

    @SerializedName("open_url")
    private String mOpenUrl;

    /**
     * Nothing in this class keeps mTaskSubmitCount at or below this maximum; both values are
     * stored as received.
     */
    @SerializedName("task_max_submit_count")
    private int mTaskMaxSubmitCount;

    @SerializedName("task_submit_count")
    private int mTaskSubmitCount;

    /**
     * Kept as the raw string from the response and not parsed into numbers.
     */
    @SerializedName("task_progress")
    private String mTaskProgress; //任务进度

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public int getTaskBonusCount() {
        return taskBonusCount;
    }

    public void setTaskBonusCount(int taskBonusCount) {
        this.taskBonusCount = taskBonusCount;
    }

    public String getTaskDescription() {
        return taskDescription;
    }

    public void setTaskDescription(String taskDescription) {
        this.taskDescription = taskDescription;
    }

    public String getOpenDesc() {
        return mOpenDesc;
    }

    public void setOpenDesc(String openDesc) {
        this.mOpenDesc = openDesc;
    }

    public String getOpenSubDesc() {
        return mOpenSubDesc;
    }

    public void setOpenSubDesc(String openSubDesc) {
        this.mOpenSubDesc = openSubDesc;
    }

    public String getOpenUrl() {
        return mOpenUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.mOpenUrl = openUrl;
    }

    public String getTaskSubDesc() {
        return taskSubDesc;
    }

    public void setTaskSubDesc(String taskSubDesc) {
        this.taskSubDesc = taskSubDesc;
    }

    public String getSchemaUrl() {
        return schemaUrl;
    }

    public String getTaskBtnTitle() {
        return mTaskBtnTitle;
    }

    /**
     * Sets the button title field and returns this, so new
     * TaskInfoBean().setTaskBtnTitle(t).setNeedLogin(true) chains. setTaskId returns void and must
     * be its own statement.
     */
    public TaskInfoBean setTaskBtnTitle(String taskTitle) {
        this.mTaskBtnTitle = taskTitle;
        return this;
    }

    public void setSchemaUrl(String schemaUrl) {
        this.schemaUrl = schemaUrl;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public TaskInfoBean setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
        return this;
    }

    public int getTaskMaxSubmitCount() {
        return mTaskMaxSubmitCount;
    }

    public TaskInfoBean setTaskMaxSubmitCount(int taskMaxSubmitCount) {
        this.mTaskMaxSubmitCount = taskMaxSubmitCount;
        return this;
    }

    public int getTaskSubmitCount() {
        return mTaskSubmitCount;
    }

    public TaskInfoBean setTaskSubmitCount(int taskSubmitCount) {
        this.mTaskSubmitCount = taskSubmitCount;
        return this;
    }

    public String getTaskProgress() {
        return mTaskProgress;
    }

    public TaskInfoBean setTaskProgress(String taskProgress) {
        this.mTaskProgress = taskProgress;
        return this;
    }

    /**
     * Gson calls a no-argument constructor when one exists, so keys missing from the JSON leave
     * Java defaults: 0, false or null.
     */
    public TaskInfoBean() {
    }

    public int getTaskType() {
        return mTaskType;
    }

    public void setTaskType(int taskType) {
        this.mTaskType = taskType;
    }

    public String getTaskIcon() {
        return mTaskIcon;
    }

    public void setTaskIcon(String mTaskIcon) {
        this.mTaskIcon = mTaskIcon;
    }

    /**
     * String fields are wrapped in single quotes, so a null prints as 'null' in quotes, while a
     * numeric zero prints bare.
     */
    @Override
    public String toString() {
        return "TaskInfoBean{" +
                "taskId=" + taskId +
                ", taskStatus=" + taskStatus +
                ", taskBonusCount=" + taskBonusCount +
                ", taskDescription='" + taskDescription + '\'' +
                ", taskSubDesc='" + taskSubDesc + '\'' +
                ", schemaUrl='" + schemaUrl + '\'' +
                ", mTaskBtnTitle='" + mTaskBtnTitle + '\'' +
                ", needLogin=" + needLogin +
                ", mTaskType=" + mTaskType +
                ", mTaskIcon='" + mTaskIcon + '\'' +
                ", mOpenDesc='" + mOpenDesc + '\'' +
                ", mOpenSubDesc='" + mOpenSubDesc + '\'' +
                ", mOpenUrl='" + mOpenUrl + '\'' +
                ", mTaskMaxSubmitCount=" + mTaskMaxSubmitCount +
                ", mTaskSubmitCount=" + mTaskSubmitCount +
                ", mTaskProgress='" + mTaskProgress + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all sixteen fields in declaration order. Adding a field means adding it at the same
     * position here and in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.taskId);
        dest.writeInt(this.taskStatus);
        dest.writeInt(this.taskBonusCount);
        dest.writeString(this.taskDescription);
        dest.writeString(this.taskSubDesc);
        dest.writeString(this.schemaUrl);
        dest.writeString(this.mTaskBtnTitle);
        // The boolean goes out as a byte, 1 for true and 0 for false.
        dest.writeByte(this.needLogin ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mTaskType);
        dest.writeString(this.mTaskIcon);
        dest.writeString(this.mOpenDesc);
        dest.writeString(this.mOpenSubDesc);
        dest.writeString(this.mOpenUrl);
        dest.writeInt(this.mTaskMaxSubmitCount);
        dest.writeInt(this.mTaskSubmitCount);
        dest.writeString(this.mTaskProgress);
    }

    /**
     * Reads exactly in the order writeToParcel wrote. A mismatch shifts every later read, for
     * example a string read where an int was written.
     */
    protected TaskInfoBean(Parcel in) {
        this.taskId = in.readLong();
        this.taskStatus = in.readInt();
        this.taskBonusCount = in.readInt();
        this.taskDescription = in.readString();
        this.taskSubDesc = in.readString();
        this.schemaUrl = in.readString();
        this.mTaskBtnTitle = in.readString();
        // Any nonzero byte reads back as true.
        this.needLogin = in.readByte() != 0;
        this.mTaskType = in.readInt();
        this.mTaskIcon = in.readString();
        this.mOpenDesc = in.readString();
        this.mOpenSubDesc = in.readString();
        this.mOpenUrl = in.readString();
        this.mTaskMaxSubmitCount = in.readInt();
        this.mTaskSubmitCount = in.readInt();
        this.mTaskProgress = in.readString();
    }

    /**
     * Needed both by the Parcelable framework and by TaskCompleteInfo, which passes it to
     * createTypedArrayList for its two task lists.
     */
    public static final Creator<TaskInfoBean> CREATOR = new Creator<TaskInfoBean>() {
        @Override
        public TaskInfoBean createFromParcel(Parcel source) {
            return new TaskInfoBean(source);
        }

        @Override
        public TaskInfoBean[] newArray(int size) {
            // Returns an array of the requested size with every slot null; the framework fills it.
            return new TaskInfoBean[size];
        }
    };
}
