/*
 * Sends SMS text through the default SmsManager and passes each send outcome to a listener. The
 * constructor registers a broadcast receiver for the SMS_SENT action. sendSmsText attaches a
 * PendingIntent with that action, so the system's result code reaches the receiver, which routes
 * it to one listener callback. destroy unregisters the receiver and should be called once per
 * controller. A nested helper turns an incoming message intent's PDUs into SmsMessage objects, and
 * a static query looks up a conversation thread id for an address.
 */
package com.lorlezo.core.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

public class SmsController {
	private SmsSentListener smsSentListener;
	public static final String CUSTOM_SMS_ACTION = "lorlezo.custom.REPLY_ON";
	/**
	 * This action is shared by the PendingIntent in sendSmsText and the constructor's
	 * IntentFilter, and the two must match for results to reach the listener.
	 */
	public static final String ACTION_SMS_SENT = "SMS_SENT";
	public static final String SMS_MIME_TYPE = "vnd.android-dir/mms-sms";
	
	public static final Uri MMS_SMS_CONVERSATIONS_URI = Uri.parse("content://mms-sms/conversations");
	public static final Uri MMS_SMS_CONTENT_URI = Uri.parse("content://mms-sms/");
	public static final Uri THREAD_ID_CONTENT_URI = Uri.withAppendedPath(
			MMS_SMS_CONTENT_URI, "threadID");

	@SuppressWarnings("deprecation")
	public static long getThreadIdFromAddress(Context ctx, String address) {
		// A null address, a null cursor and an empty result all return 0, so 0 means no thread was
		// found.
		if (address == null) {
			return 0;
		}
		final String THREAD_RECIPIENT_QUERY = "recipient";
		Uri.Builder uriBuilder = THREAD_ID_CONTENT_URI.buildUpon();
		uriBuilder.appendQueryParameter(THREAD_RECIPIENT_QUERY, address);
		Uri uri = uriBuilder.build();

		long threadId = 0;

		Cursor cursor = ctx.getContentResolver().query(uri,
				new String[] { "_id" }, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					threadId = cursor.getLong(0);
				}
			} finally {
				cursor.close();
			}
		}
		return threadId;

	}

	public void destroy() {
	context.unregisterReceiver(smsSentReceiver);
	}
	private Context context;
	private BroadcastReceiver smsSentReceiver;
    
    public SmsController(Context context, final SmsSentListener smsSentListener) {
        this.context = context;
        this.smsSentListener = smsSentListener;
        // getResultCode() holds the code set when the sent PendingIntent fired. Any code not
        // listed here, such as another SmsManager error, calls no listener method.
        smsSentReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                switch(getResultCode()) {
                case Activity.RESULT_OK:
                    smsSentListener.onSentOk(context, intent);
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    smsSentListener.onGenericFailure(context, intent);
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    smsSentListener.onNoService(context, intent);
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    smsSentListener.onNullPDU(context, intent);
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    smsSentListener.onRadioOff(context, intent);
                    break;
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_SMS_SENT);
        // The receiver stays registered from here until destroy is called.
        context.registerReceiver(smsSentReceiver,filter);
    }
    
    public void sendSmsText(String dest, String text) {
    	// With request code 0, flags 0 and an equal Intent, repeated sends reuse one
    	// PendingIntent, so every result reaches the same receiver and results cannot be told
    	// apart per message.
    	PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
        	    new Intent(ACTION_SMS_SENT), 0);
    	SmsManager mgr = SmsManager.getDefault();
    	// No service centre and no delivery intent are given, so only the sent result is reported.
    	mgr.sendTextMessage(dest, null, text, sentPI, null);
    }

    public static class SmsReceiverController  {
        /**
         * Returns null when the intent has no extras. Otherwise it returns one SmsMessage per raw
         * PDU in the "pdus" extra, in the same order.
         */
        public SmsMessage[] extractMessages(Intent intent) {
        	SmsMessage[] messages = null;
            //---get the SMS message passed in---
            Bundle bundle = intent.getExtras();        
            if (bundle != null){
                //---retrieve the SMS message received---
                Object[] pdus = (Object[]) bundle.get("pdus");
                messages = new SmsMessage[pdus.length];            
                for (int i=0; i<pdus.length; i++){
                	messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);                
                }
            }  
            return messages;
        }
    }
    
	/**
	 * Routes a result code the same way as the registered receiver, for callers that hold their
	 * own receiver. It relies on the listener passed to the constructor.
	 */
	public void onReceive(BroadcastReceiver sms, Context context, Intent intent ) {
		switch(sms.getResultCode()) {
        case Activity.RESULT_OK:
            smsSentListener.onSentOk(context, intent);
            break;
        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
            smsSentListener.onGenericFailure(context, intent);
            break;
        case SmsManager.RESULT_ERROR_NO_SERVICE:
            smsSentListener.onNoService(context, intent);
            break;
        case SmsManager.RESULT_ERROR_NULL_PDU:
            smsSentListener.onNullPDU(context, intent);
            break;
        case SmsManager.RESULT_ERROR_RADIO_OFF:
            smsSentListener.onRadioOff(context, intent);
            break;
        }
		
	}
	
	/**
	 * Has one callback per handled result code, and each callback gets the broadcast's context and
	 * intent.
	 */
	public static interface SmsSentListener {
		public void onSentOk(Context context, Intent intent);
		public void onGenericFailure(Context context, Intent intent);
		public void onNoService(Context context, Intent intent);
		public void onNullPDU(Context context, Intent intent);
		public void onRadioOff(Context context, Intent intent);
	}
	
	/**
	 * The empty bodies let a subclass override only the outcomes it needs.
	 */
	public static abstract class SmsSentListenerAdapter implements SmsSentListener {
		public void onSentOk(Context context, Intent intent) {}
		public void onGenericFailure(Context context, Intent intent){}
		public void onNoService(Context context, Intent intent) {}
		public void onNullPDU(Context context, Intent intent) {}
		public void onRadioOff(Context context, Intent intent) {}
	}
}
