package com.lorlezo.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * Opens an RFCOMM connection to one remote device and reports each stage through SocketHandler.
 */
public class BluetoothClient {

	/** Local bluetooth adapter */
	private BluetoothAdapter bAdapter;
	/** The remote device */
	private BluetoothDevice remoteDevice;
	/** Service record uuid being advertised */
	private UUID uuid;
	/** Whether or not to call {@link BluetoothAdapter#cancelDiscovery()} */
	private boolean cancelDiscovery;
	/** Callback object to report to 
	 * @see SocketHandler */
	private SocketHandler socketHandler;
	
	public BluetoothClient(BluetoothAdapter bAdapter,BluetoothDevice remoteDevice,UUID uuid,boolean cancelDiscovery,SocketHandler handler){
		this.bAdapter=bAdapter;
		this.remoteDevice=remoteDevice;
		this.uuid=uuid;
		this.cancelDiscovery=cancelDiscovery;
		this.socketHandler=handler;
	}
	
	/**
	 * The socket is created on the caller's thread and onSocketCreated fires before any connect
	 * attempt. The blocking connect runs on a new thread.
	 */
	public void connect(){
		BluetoothSocket tmp = null;
        try {
            tmp = remoteDevice.createRfcommSocketToServiceRecord(uuid);
            socketHandler.onSocketCreated(tmp);
        } catch (IOException e) { 
        	// without a socket there is nothing to connect
        	socketHandler.onExceptionThrown(e);
        	return;
        }
        final BluetoothSocket socket=tmp;
        Thread connectThread=new Thread(){
        	@Override
        	public void run() {
        		// Discovery is cancelled on the connect thread, just before connecting, because an
        		// ongoing discovery slows the connection.
        		if(cancelDiscovery){
        			bAdapter.cancelDiscovery();
        		}
        		try {
                    socket.connect();
                } catch (IOException e) {
                    // On failure the socket is closed before onExceptionThrown, and
                    // onSocketConnected is never called.
                    try {
                        socket.close();
                    } catch (IOException e2) {
                    }
                    socketHandler.onExceptionThrown(e);
                    return;
                }
                // This callback runs on the connect thread, not on the caller's thread.
                socketHandler.onSocketConnected(socket);
        	}
        };
        connectThread.start();
	}
	/**
	 * General interface to handle the management of
	 * bluetooth server/client connections
	 */
	public interface SocketHandler{
		/**
		 * Called whenever a {@link BluetoothSocket} is created 
		 */
		public void onSocketCreated(BluetoothSocket socket);
		
		/**
		 * Called whenever a {@link BluetoothSocket} has been connected
		 */
		public void onSocketConnected(BluetoothSocket socket);
		
		/**
		 * Called whenever an exception is thrown
		 */
		public void onExceptionThrown(Exception e);
	}
}
