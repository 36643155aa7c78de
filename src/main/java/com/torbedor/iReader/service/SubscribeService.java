/*
 * Configures the audio notification base class for subscriptions by returning the detail activity,
 * show, clear and update actions, play and exit action strings, and play type 1. The pause and
 * foreground actions are null, while the next and previous suffixes are empty strings.
 */
package com.torbedor.iReader.service;

import com.torbedor.iReader.ui.activity.SubscribeDetailActivity;

@SuppressWarnings("rawtypes")
public class SubscribeService extends AudioNotificationServiceBase {
	public static final String ACTION_UPDATE_NOTIFICATION = "com.torbedor.ireader.subscribe.updatenotification";
	public static final String ACTION_CLEAR_NOTIFICATION = "com.torbedor.ireader.subscribe.clearnotification";
	public static final String ACTION_SHOW_NOTIFICATION = "com.torbedor.ireader.subscribe.shownotification";
	public static final int NOTIFICATION_ID2 = 1;

	/**
	 * A raw Class is returned here, which is why rawtypes warnings are suppressed on the class.
	 */
	@Override
	public Class getActivityClass() {
		return SubscribeDetailActivity.class;
	}

	@Override
	public String getStartAction() {
		return ACTION_SHOW_NOTIFICATION;
	}

	@Override
	public String getStopAction() {
		return ACTION_CLEAR_NOTIFICATION;
	}

	@Override
	public String getPauseActionName() {
		return null;
	}

	@Override
	public String getForegroundAction() {
		return null;
	}

	@Override
	public String getNextActionSuffix() {
		return "";
	}

	@Override
	public String getPreActionSuffix() {
		return "";
	}

	@Override
	public String getPlayActionSuffix() {
		return "com.torbedor.iReader.subscribe.media.play";
	}

	@Override
	public int getPlayType() {
		return 1;
	}

	@Override
	public String getStatusAction() {
		return ACTION_UPDATE_NOTIFICATION;
	}

	@Override
	public String getCloseActionSuffix() {
		return "com.torbedor.iReader.subscribe.media.exit";
	}
}
