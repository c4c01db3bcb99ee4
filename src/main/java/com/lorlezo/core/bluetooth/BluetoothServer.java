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
	private volatile boolean stopped=false;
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
	 * This does nothing unless start was called. It closes the server socket, which ends a waiting
	 * accept. The stopped flag is never reset, so a later start accepts no clients.
	 */
	public void stop(){
		if(acceptThread!=null){
			acceptThread.interrupt();
			stopped=true;
			try {
				server.close();
			} catch (IOException e) {
				listener.onExceptionThrown(e);
			}
			acceptThread=null;
		}
	}
	
	/**
	 * Start accepting a client; an error, reported unless stopped, ends accepting, as the failed or
	 * closed server socket would throw again on every accept
	 */
	public void start(){
		acceptThread=new Thread(){
			public void run() {
				// At most one client is accepted. After an accept, or after skipping it once
				// stopped, the loop returns; an exception marks the server stopped and loops back
				// to return.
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
		                if (!stopped) {
		                    listener.onExceptionThrown(e);
		                }
		                stopped = true;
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
			// onClientConnected is called once and serves the client; an exception it throws is
			// reported.
			try {
				listener.onClientConnected(socket);
			} catch (Exception e) {
				 listener.onExceptionThrown(e);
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
