// Stand-in for OneSignal's notification action: here a notice is only ever opened.
package com.onesignal;

public class OSNotificationAction {

    public enum ActionType { Opened }

    public ActionType type = ActionType.Opened;
}
