package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.tools.NotificationPermissionHelper;

/**
 * The name the settings and reader code use for the notification-permission check; the check
 * itself is NotificationPermissionHelper's (isNotificationEnabled(Context)).
 */
public class NotificationRemindManager extends NotificationPermissionHelper {
}
