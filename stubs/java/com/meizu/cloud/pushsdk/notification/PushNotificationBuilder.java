/*
 * Stands in for the Meizu notification builder: the icons the app picks for push notifications.
 */
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
    private int mLargIcon;
    private int mStatusbarIcon;

    public void setmLargIcon(int icon) {
        mLargIcon = icon;
    }

    public int getmLargIcon() {
        return mLargIcon;
    }

    public void setmStatusbarIcon(int icon) {
        mStatusbarIcon = icon;
    }

    public int getmStatusbarIcon() {
        return mStatusbarIcon;
    }
}
