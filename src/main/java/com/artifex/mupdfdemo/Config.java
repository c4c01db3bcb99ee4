/*
 * Holds messaging constants and displayMessage, which broadcasts the given text as the "message"
 * extra of an intent carrying DISPLAY_MESSAGE_ACTION.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.content.Intent;

public class Config {

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	static final String DISPLAY_MESSAGE_ACTION = "com.example.eureka.DISPLAY_MESSAGE";
	static final String EXTRA_MESSAGE = "message";
	
    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        // sendBroadcast returns at once, and receivers registered for the action run later.
        context.sendBroadcast(intent);
    }
}
