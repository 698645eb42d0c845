/*
 * Stores notification payloads in the pending_notifications table, each as a serialized object
 * column plus a notification_id column. Rows can be inserted, deleted by id, or all deleted. Each
 * write runs in its own transaction and returns either success or the number of rows deleted.
 */
package com.dalviza.melribex.api.notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalviza.melribex.api.AbstractDao;
import com.dalviza.melribex.api.Daos;

import rx.functions.Func1;

public class NotificationDataDao extends AbstractDao {

    /**
     * Reads a NotificationData from a row's notification_obj column.
     */
    public static Func1<Cursor, NotificationData> notificationDataFromCursor = Daos.jsonColumnMapper(NotificationData.class, "notification_obj");

    /**
     * Writes the whole object into notification_obj and copies its id into notification_id, so
     * that removePendingNotification can match rows by id.
     */
    public static Func1<NotificationData, ContentValues> notificationToValues = Daos.objectToContentValuesMapper(
            "notification_obj",
            (data, contentValues) -> {
                contentValues.put("notification_id", data.getId());
                return contentValues;
            }
    );

    public NotificationDataDao(Context context) {
        super(context);
    }

    public boolean insertPendingNotification(NotificationData data) {
        return runInTransaction(transaction -> {
            long id = insert("pending_notifications", notificationToValues.call(data), true);
            // Marks the transaction successful so the insert is kept and not rolled back when the
            // transaction ends.
            transaction.markSuccessful();
            // A row id of -1 means the insert failed, so the method returns false.
            return id != -1L;
        });
    }

    public int removePendingNotification(final long notificationId) {
        return runInTransaction(transaction -> {
            // The numeric id is passed as a string bind argument for the placeholder.
            int deleted = briteDatabase.delete("pending_notifications", "notification_id=?", String.valueOf(notificationId));
            transaction.markSuccessful();
            return deleted;
        });
    }

    public int removeAllPendingNotifications() {
        return runInTransaction(transaction -> {
            // An empty where clause deletes every row in the table.
            int deleted = briteDatabase.delete("pending_notifications", "");
            transaction.markSuccessful();
            return deleted;
        });
    }
}
