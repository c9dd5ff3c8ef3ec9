package com.onesignal;

// Stand-in for OneSignal's notification action: here a notice is only ever opened.
public class OSNotificationAction {

    public enum ActionType { Opened }

    public ActionType type = ActionType.Opened;
}
