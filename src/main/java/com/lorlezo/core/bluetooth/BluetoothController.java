package com.lorlezo.core.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Controller class to handle all the bluetooth settings.
 *
 */
public class BluetoothController {

	/**
	 *  Listener class which is used for communicating with
	 *  the activity instance.
	 */
	public static abstract class DeviceListener{
		
		/**
		 * Called for each ACTION_FOUND broadcast while the receiver is registered, on the main
		 * thread.
		 */
		public abstract void onDeviceFound(BluetoothDevice device,Intent intent);
		
		/**
		 * Set by setup so that destroy unregisters the same receiver instance.
		 */
		private BroadcastReceiver receiver;
		
	}
	
	/** Activity reference */
	private Activity activity;
	/** Local bluetooth adapter to handle all the bluetooth services */
    private BluetoothAdapter bluetooth=BluetoothAdapter.getDefaultAdapter();
    private DeviceListener listener;
	
	/**
	 * The discovery receiver is registered right here, so destroy must be called once before the
	 * activity ends.
	 */
	public BluetoothController(Activity context, DeviceListener listener){
		this.activity=context;
		this.listener=listener;
		this.setup();
	}

	private void setup(){
		// With a null listener nothing is registered, and destroy then does nothing.
		if(listener!=null){
			// Create a BroadcastReceiver for ACTION_FOUND
			final BroadcastReceiver mReceiver = new BroadcastReceiver() {
			    public void onReceive(Context context, Intent intent) {
			        String action = intent.getAction();
			        // When discovery finds a device
			        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			            // Get the BluetoothDevice object from the Intent
			            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			            listener.onDeviceFound(device, intent);
			        }
			    }
			};
			// Register the BroadcastReceiver
			listener.receiver=mReceiver;
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			activity.registerReceiver(mReceiver, filter); 
		}
	}
	
	/**
	 * Called when you are going to destroy your activity
	 * and you would like to destroy this controller as well.
	 */
	public void destroy(){
		// Unregisters the receiver from setup. A second call throws IllegalArgumentException,
		// because that receiver is no longer registered.
		if(listener!=null){
			activity.unregisterReceiver(listener.receiver);
		}
	}

	/**
	 * Check if the device supports bluetooth 
	 * @return true if bluetooth is supported, otherwise false  
	 */
	public boolean isBluetoothSupported(){
		// This asks for the default adapter again instead of using the cached field.
		return BluetoothAdapter.getDefaultAdapter()!=null;
	}
	
	/**
	 * Request to enable bluetooth through builtin android dialog
	 * @param enabledActivityRequestCode 
	 * the request code to be handled in {@link Activity#onActivityResult(int , int ,Intent)}
	 */
	public void requestEnableBluetooth(int enabledActivityRequestCode){
		// There are three outcomes: the enable dialog starts and the method returns, or it throws
		// IllegalAccessError if bluetooth is already enabled, or NoSuchFieldError if there is no
		// adapter. Both are Errors, so catch (Exception) will not catch them.
		if(bluetooth!=null){
			if(!bluetooth.isEnabled())
			{
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				activity.startActivityForResult(enableBtIntent, enabledActivityRequestCode);
				return;
			}
			else{
				throw new IllegalAccessError("Device Already enabled");
			}
		}
		throw new NoSuchFieldError("Not bluetooth supported");
	}
}
