// Stand-in for the Umeng feedback SDK (com.umeng.fb.NotificationType): how new replies to a
// feedback are announced.
package com.umeng.fb;

public enum NotificationType {
	AlertDialog,
	Notification
}
