package com.lorlezo.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * Bluetooth server helper class to handle bluetooth server client 
 * connections.
 */
public class BluetoothServer {

	/** Server socket instance */
	private BluetoothServerSocket server;
	/** Whether the server has been stopped or not */
	private boolean stopped=false;
	/** Callback for client events */
	private ClientListener listener;
	
	/** Accept thread reference */
	private Thread acceptThread;
	
	/**
	 * Listening starts at construction, and an IOException here means no server exists.
	 */
	public BluetoothServer(BluetoothAdapter bAdapter,String name,UUID uuid,ClientListener listener) throws IOException{
		server=bAdapter.listenUsingRfcommWithServiceRecord(name, uuid);
		this.listener=listener;
	}
	
	/**
	 * This does nothing unless start was called. The stopped flag is never reset, so a later start
	 * accepts no clients.
	 */
	public void stop(){
		if(acceptThread!=null){
			acceptThread.interrupt();
			stopped=true;
			acceptThread=null;
		}
	}
	
	/**
	 * Start accepting a client; retries only after an error
	 */
	public void start(){
		acceptThread=new Thread(){
			public void run() {
				// At most one client is accepted. After an accept, or after skipping it once
				// stopped, the loop returns, and only an exception loops back for another attempt.
				while (true) {
		            try {
		                if (!stopped) {
		                    BluetoothSocket socket = server.accept();
		                    if (socket != null) {
		                        // A connection was accepted. Perform work associated with
		                        // the connection in a separate thread.
		                	    ConnectThread cThread=new ConnectThread(socket);
		                	    cThread.start();
		                    }
		                }
		                return;
		            } catch (Exception e) {
		                listener.onExceptionThrown(e);
		            }
		       }
			}
		};
		acceptThread.start();
	}
	
	/**
	 * Client connect handler thread
	 */
	private class ConnectThread extends Thread{
		
		private BluetoothSocket socket;
		
		public ConnectThread(BluetoothSocket socket){
			this.socket=socket;
		}

		@Override
		public void run() {
			// onClientConnected is called over and over with the same socket. Exceptions are
			// reported and the loop goes on, so the callback is expected to block while it serves
			// the client.
			while(true){
				try {
					listener.onClientConnected(socket);
				} catch (Exception e) {
					 listener.onExceptionThrown(e);
				}
			}
		}
	}
	
	/**
	 * Callback interface for server events.
	 */
	public interface ClientListener{
		/**
		 * Called whenever a client has been successfully connected.
		 */
		public void onClientConnected(BluetoothSocket socket);
		/**
		 * Called whenever an error occurs.
		 */
		public void onExceptionThrown(Exception e);
	}
}
