/*
 * Names the intent actions and extra keys used by the finalization code, each built through
 * ActivityConstants from a short suffix. Interface fields are implicitly public static final, so
 * FinalizationServiceHelper uses them unqualified by implementing this interface.
 * FinalizationServiceHelper puts errorAction and the melribexId, errorMessage, errorClass, info
 * and step extras on its error broadcast, and a receiver must read those extras with these same
 * keys.
 */
package com.dalviza.melribex.creation.finalize;

import com.dalviza.melribex.util.ActivityConstants;

public interface FinalizationServiceConstants {
    String enableNotificationsAction = ActivityConstants.actionName("ENABLE_NOTIFICATIONS");
    String disableNotificationsAction = ActivityConstants.actionName("DISABLE_NOTIFICATIONS");

    String renderAction = ActivityConstants.actionName("RENDER");
    String uploadAction = ActivityConstants.actionName("UPLOAD");
    String finalizeAction = ActivityConstants.actionName("FINALIZE");
    String stopAction = ActivityConstants.actionName("STOP");
    String cancelRenderAction = ActivityConstants.actionName("CANCEL_RENDER");
    String shutdownRenderServiceAction = ActivityConstants.actionName("SHUTDOWN_RENDER_SERVICE");

    /**
     * The group from STARTED to ERROR reads as job lifecycle events, and only errorAction among
     * them is sent by FinalizationServiceHelper.
     */
    String startedAction = ActivityConstants.actionName("STARTED");
    String stepStartedAction = ActivityConstants.actionName("STEP_STARTED");
    String stepFinishedAction = ActivityConstants.actionName("STEP_FINISHED");
    String progressAction = ActivityConstants.actionName("PROGRESS");
    String finishedAction = ActivityConstants.actionName("FINISHED");
    String errorAction = ActivityConstants.actionName("ERROR");

    String renderIdleAction = ActivityConstants.actionName("RENDER_IDLE");

    String melribexIdExtra = ActivityConstants.extraName("MELRIBEX_ID");
    String watermarkExtra = ActivityConstants.extraName("WATERMARK");
    String usernameExtra = ActivityConstants.extraName("USERNAME");
    String renderPathExtra = ActivityConstants.extraName("RENDER_PATH");
    String jobTypeExtra = ActivityConstants.extraName("JOB_TYPE");
    String stepExtra = ActivityConstants.extraName("STEP");
    /**
     * Shares the suffix PROGRESS with progressAction but goes through extraName rather than
     * actionName.
     */
    String progressExtra = ActivityConstants.extraName("PROGRESS");
    /** Progress of a step, a float from 0 to 1. */
    String percentExtra = ActivityConstants.extraName("PERCENT");
    String errorMessageExtra = ActivityConstants.extraName("ERROR_MESSAGE");
    String errorClassExtra = ActivityConstants.extraName("ERROR_CLASS");
    String melribexExtra = ActivityConstants.extraName("MELRIBEX");
    String userDataExtra = ActivityConstants.extraName("USER_DATA");
    /** The caller's Parcelable given to startFinalization, carried on every event of the job. */
    String infoExtra = ActivityConstants.extraName("INFO");
}
