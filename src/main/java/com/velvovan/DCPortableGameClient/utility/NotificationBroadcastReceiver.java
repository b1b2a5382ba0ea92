package com.velvovan.DCPortableGameClient.utility;

import java.util.ArrayList;

/**
 * Local notifications. The messages that arrive while the game is away stack into one notification;
 * the stack starts over when the game comes back.
 */
public class NotificationBroadcastReceiver {

	private static final ArrayList<String> s_StackedMessages = new ArrayList<String>();

	public static void clearStackedMessageList() {
		synchronized (s_StackedMessages) {
			s_StackedMessages.clear();
		}
	}
}
