package com.garbenor.service.notification;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import services.notification.Notification;
import services.notification.NotificationStatus;
import services.notification.Subscription;

public interface NotificationService {

    /**
     * One pool is shared by every implementation and caller. A cached pool has no thread limit and
     * adds a thread for each concurrent task.
     */
    Executor EXECUTOR = Executors.newCachedThreadPool();

    List<Long> bulkUpdateNotificationStatusByTimestamp(Long timestamp, NotificationStatus status);

    String gcmToken();

    Notification getNotificationByExternalId(String etrId);

    long getNotificationCount(long offset, String status, boolean isCheck);

    List<Notification> getNotifications(long offset, String status, boolean isCheck, int i, int maxGetCAll);

    /**
     * update {@link NotificationStatus#DELIVERED} for the specified {@code notificationId}
     *
     * @param notificationId notification identifier
     */
    void markDelivered(long notificationId);

    /**
     * update {@link NotificationStatus#READ} for the specified {@code notificationId}
     *
     * @param notificationId notification identifier
     */
    void markRead(long notificationId);

    /**
     * Registering and unregistering can both fail with IOException, which callers must handle.
     */
    Subscription register() throws IOException;

    /**
     * remove the specified device from receiving the notifications
     */
    void unregister() throws IOException;
}
