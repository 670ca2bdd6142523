package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos.DisplayMethod;
import com.lanvavo.protocol.CommonProtos.NotificationType;
import com.lanvavo.protocol.CommonProtos.UserNotificationEvent;

public class UserNotificationEventHelper {

    /**
     * A null title, message or url is sent as "".
     */
    public static UserNotificationEvent create(String message, String title, String url, DisplayMethod displayMethod,
                                               boolean requireAuth, NotificationType notificationType) {
        UserNotificationEvent.Builder event = UserNotificationEvent.newBuilder();
        event.setMessage(message == null ? "" : message);
        event.setTitle(title == null ? "" : title);
        event.setUrl(url == null ? "" : url);
        event.setDisplayMethod(displayMethod);
        event.setRequireAuth(requireAuth);
        event.setNotificationType(notificationType);
        return event.build();
    }

    /**
     * Shown as a tray balloon: Balloon, the default display method, or All.
     */
    public static boolean isBalloonEvent(UserNotificationEvent event) {
        DisplayMethod method = event.getDisplayMethod();
        return method == DisplayMethod.Balloon || method == DisplayMethod.All;
    }

    /**
     * Shown in the bar at the top of the window: TopBar or All.
     */
    public static boolean isTopBarEvent(UserNotificationEvent event) {
        DisplayMethod method = event.getDisplayMethod();
        return method == DisplayMethod.TopBar || method == DisplayMethod.All;
    }
}
