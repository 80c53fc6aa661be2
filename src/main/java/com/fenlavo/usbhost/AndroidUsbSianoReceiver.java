/*
 * Drives a USB tuner receiver from one background thread, mainLoop, which initialize starts. Each
 * pass of the loop connects when connect has asked for it, reads at most one response packet and
 * dispatches it to an onReceive handler, and writes at most one queued command packet. Public
 * calls such as connect, tune, start, stop and setPIDListToReceive mostly set TStatus flags and
 * enqueue CommandPackets on listCommand. The handlers then carry multi-step exchanges forward
 * (microcode download, PID removal then addition, tune retries) by enqueuing the next packet as
 * each response arrives. Results leave through the native pushEvent and pushTSData methods, and
 * finalize stops the loop and the statistics executor.
 */
package com.fenlavo.usbhost;

import android.content.Context;

import com.fenlavo.brengine.ParamList;
import com.fenlavo.brengine.T1Message;
import com.fenlavo.io.ByteReader;
import com.fenlavo.protocol.siano.CommandPacket;
import com.fenlavo.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AndroidUsbSianoReceiver {
	static final String TAG = "AndroidUsbSianoReceiver";
	
	/**
	 * Keys accepted by getParam; any other key makes getParam return false.
	 */
	static final int GET_TUNE_STRING = 0;
	static final int GET_FIRMWARE_VERSION = 1;
	static final int GET_HARDWARE_VERSION = 2;
	static final int GET_SIGNAL_STRENGTH = 3;
	static final int GET_HAS_BATTERY = 4;
	static final int GET_HW_INBANDPOWER = 3000;
	static final int GET_HW_SNR = 3001;
	static final int GET_HW_BER = 3002;
	

	
	   /**
	    * The bIsTryTo flags mark a request still in progress, and the other bIs flags mark the
	    * state reached; getStatus copies every field into a caller's instance.
	    */
	   public class TStatus {
			public boolean bIsTryToConnect;
			public boolean bIsTryToDisconnect;
			public boolean bIsTryToTune;
			public boolean bIsTryToReceive;
			public boolean bIsTryToStop;
			
			public boolean bIsConnected;
			public boolean bIsTuned;
			public boolean bIsInReceive;
			
			public byte signalPowerLevel;
			public byte batteryPowerLevel;
		}   

	
	protected int nativeHandle;	
	protected UsbReceiver usbReceiver;
	protected BufferedUsbInputStream usbIn;
	protected UsbOutputStream usbOut;
	protected String serialNumber;
	protected String firmwareVersion;
	protected String hardwareVersion;
	protected String tuneString;
	protected int vendorId;
	protected int productId;
	protected String deviceName;
	/**
	 * Filled from caller threads, the statistics task and the handlers, and drained only by
	 * mainLoop through getCommandPacket, one packet per pass.
	 */
	protected LinkedBlockingQueue<CommandPacket>listCommand =new LinkedBlockingQueue<CommandPacket>(); 
	
	/**
	 * True while a setPIDListToReceive request runs; onReceiveRemovePid reads it to move from the
	 * removal phase to the addition phase.
	 */
	private boolean bIsTryToSetPID;
	/**
	 * pidList is a copy of the requested PIDs, pidSequence indexes the next one to add, and
	 * pidRemoveSequence indexes totalPidList for the next one to remove.
	 */
	private int pidList[];
	private int pidSequence;
	private int pidRemoveSequence;
	/**
	 * addNextPid skips these, so they never enter totalPidList and are never removed.
	 */
	static private int presetPIDs[] = {0, 1, 2, 16, 17, 18, 19, 20, 22, 30, 31};
	/**
	 * Microcode state: resource id from the connect string, count of chunks sent, load address and
	 * data from the resource header, and a chunk size of 240 set in onReceiveInitDevice.
	 */
	private int microcodeResId;
    private int microcodeSequence;
    private int microcodeAddress;
    private int microcodePacketSize;
    private byte microcodeData[];
	/**
	 * A zero frequency and bandwidth mark the tune-zero sent by stop or disconnect, and
	 * onReceiveNoSignal then ignores no-signal reports.
	 */
	private int frequency;
	private int bandwidth;
	/**
	 * The first currentPidCount slots hold PIDs the device has acknowledged; tune and a detected
	 * signal reset the other slots to -1.
	 */
	private int totalPidList[] = new int[32];
	private int currentPidCount = 0;
	private int tuneRetryCounter;
	
	public TStatus status = new TStatus();
	/**
	 * Written by the mainLoop thread from statistics and inband power responses, and read by
	 * getParam.
	 */
	public int SNR;
	public int BER;
	public int inbandPower;
	
	private Context applicationContext;	
	
	/**
	 * loopRun and loopTerminated form the handshake between finalize and mainLoop, so both are
	 * volatile and are read across threads.
	 */
	protected volatile boolean loopRun;
	protected volatile boolean loopTerminated = true;
	/**
	 * True once USB streams exist; status.bIsConnected becomes true only later, when the version
	 * or init exchange finishes.
	 */
	private boolean usbConnected = false;
	
	ScheduledExecutorService sesStatistic = Executors.newScheduledThreadPool(1);
	private ScheduledFuture<?> statisticTask;
		
		protected boolean isPresetPID(int PID) {
			boolean result = false;
			for( int tmpPid : presetPIDs )
			{
				if( PID == tmpPid ) {
					result = true;
					break;
				}
			}
			return result;
		}
		
		/**
		 * All 32 slots are scanned, including unused ones, which hold -1 after a tune or 0 before
		 * the first one; 0 is a preset PID and is rejected first, so neither value blocks a real
		 * addition.
		 */
		protected boolean isAlreadyAddedPID(int PID) {
			boolean result = false;
			for( int index = 0; index < totalPidList.length; index++ )
			{
				if( PID == totalPidList[index] ) {
					result = true;
					break;
				}
			}
			return result;
		}
		
		protected Runnable mainLoop = new Runnable() {
			
			@Override
			public void run() {
				CommandPacket recvPacket;
				int tmpCount = 0;
				
				Log.i(TAG, "mainLoop started threadid=" + Thread.currentThread().getId());
				
				while( loopRun )
				{
					try {
						// A false result from usbReceiver.connect retries every 500 ms; an
						// exception ends the attempt and reports a CONNECTION event with code 1
						// and param 2.
						if( status.bIsTryToConnect && usbConnected == false ) {
							// Try to connect
							try {
								if( usbReceiver.connect() ) {
									 usbIn = new BufferedUsbInputStream(usbReceiver); 
								     usbIn.startBuffering();
									 usbOut = new UsbOutputStream(usbReceiver);
									 usbConnected = true;
									 Log.i(TAG, "adding get version packet to queue");
									 // The version request is the first command sent, and its
									 // response starts the handshake in onReceiveGetVersion.
									 addCommandPacket(CommandPacket.createGetVersionPacket());
								}
								else {
									Thread.sleep(500);
								}
							}
							catch(java.lang.Exception ex) {
								Log.i(TAG, "usbReciever is null, this means no device connected");
								status.bIsTryToConnect = false;
								pushEvent(T1Message.Receiver.CONNECTION, 1, 2);
							}
						}
						
						if( usbConnected == true )
						{
							recvPacket = null;
							// Null means no packet is waiting; a buffer that is returned must go
							// back through recyclePacketBuffer once it has been handled.
							BufferedUsbInputStream.MyByteBuffer bufPack = usbIn.getPacketBuffer();
							if( bufPack != null ) {
								recvPacket = new CommandPacket(bufPack.buffer, 0, bufPack.length, false);
							
								if( recvPacket.isDabChannel() ) {
									onReceiveDabChannel(recvPacket);
								}
								else if( recvPacket.isInitDeviceResponse() ) {
									onReceiveInitDevice(recvPacket);
								}
								else if( recvPacket.isDataDownloadResponse() ) {
									onReceiveDataDownload(recvPacket);
								}
								else if( recvPacket.isDataValidityResponse() ) {
									onReceiveDataValidity(recvPacket);
								}
								else if( recvPacket.isSWDownloadTriggerResponse() ) {
									onReceiveSWDownloadTrigger(recvPacket);
								}
								else if( recvPacket.isRFTuneResponse() ) {
									onReceiveRFTune(recvPacket);
								}
								else if( recvPacket.isAddPidResponse() ) {
									onReceiveAddPid(recvPacket);
								}
								else if( recvPacket.isRemovePidResponse() ) {
									onReceiveRemovePid(recvPacket);
								}
								else if( recvPacket.isHOPerSliceInd() )
								{
									// handover information is ignored
								}
								else if( recvPacket.isHOInbandPower() ) {
									// Inband power arrives both here and inside statistics
									// responses, and the later packet wins.
									ByteArrayInputStream in = new ByteArrayInputStream(recvPacket.payload, recvPacket.payloadOffset, recvPacket.payloadLength);
									ByteReader reader = new ByteReader(in);
		
									// status word, then inband power
									reader.readInt32LE();
									inbandPower = (int)reader.readInt32LE();
								}
								else if( recvPacket.isGetStatisticResponse() ) {
									onReceiveGetStatistic(recvPacket);
								}
								else if( recvPacket.isSignalDetected() ) {
									onReceiveSignalDetected(recvPacket);
								}
								else if( recvPacket.isNoSignalResponse() ) {
									onReceiveNoSignal(recvPacket);
								}
								else if( recvPacket.isGetVersionResponse() ) {
									onReceiveGetVersion(recvPacket);
								}
								
								if( recvPacket.isDataDownloadResponse() || recvPacket.isDabChannel() || recvPacket.isHOPerSliceInd() ) {
									// no wait for these packets
								}
								else {
									Thread.sleep(10);
								}
							}
					
							// Only one command leaves per pass, so N queued packets need at least
							// N passes.
							CommandPacket cmdPacket = getCommandPacket();
							if( cmdPacket != null ) {
								byte [] bytePacket = cmdPacket.toByteArray();
								try {
									// usbOut is replaced in the connect branch of this loop.
									usbOut.write(bytePacket);
								} catch (IOException e) {
									// Only a failed write of the version request is treated as a
									// lost connection. Failed writes of other packets are dropped
									// without notice.
									if( cmdPacket.packetType == CommandPacket.MSG_SMS_GET_VERSION_EX_REQ ) {
										status.bIsConnected = false;
										status.bIsTryToConnect = false;
										pushEvent(T1Message.Receiver.CONNECTION, 1, 4);
									}
								}
							}
					
							// The idle pause applies only when the pass neither read nor wrote
							// anything, so busy passes run back to back.
							if( cmdPacket == null && recvPacket == null ) {
								Thread.sleep(10);
								tmpCount++;
								if ( tmpCount == 100) {
									tmpCount = 0;
								}
							}
					
							if( bufPack != null )
								usbIn.recyclePacketBuffer(bufPack);
						}
						else {
							Thread.sleep(10);
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
		        // Buffering stops before loopTerminated is set, so it has stopped by the time
		        // finalize returns from its wait.
		        if (usbIn != null) {
		                usbIn.stopBuffering();
		        }
				Log.i(TAG, "mainLoop exited");
				loopTerminated = true;
			}
	};	
	
	public AndroidUsbSianoReceiver() {
	}
	
	/**
	 * Out-parameter for getParam: the get helpers store the number of bytes written in value, and
	 * newInteger hands out instances.
	 */
	protected class MutableInteger {
		public int value;
		
		public MutableInteger(int value) {
			this.value = value;
		}
		public int intValue() {
			return value;
		}
	}
	
	// Creates a new status instance.
	public TStatus getNewStatus()
	{
		return new TStatus();
	}
	
	/**
	 * Returns true only when pContext is an Android Context and usbReceiver.initialize succeeds;
	 * only in that case are the device callback set and the loop thread started.
	 */
	public boolean initialize(Object pContext) {
		boolean bResult = false;	
		microcodeSequence = 0;
		bIsTryToSetPID = false;
		// The constructor takes one vendor and product id pair, and addProduct adds a second pair.
		usbReceiver = new UsbReceiver(0x187F, 0x0600);
		usbReceiver.addProduct(0x1268, 0x0303);
		
		if( pContext instanceof Context ) {
			applicationContext = (Context)pContext;
			
			if( usbReceiver.initialize(applicationContext) ) {
						// Each detach after an attach reports one DEVICE_EVENT and sets end of
						// stream, because alreadyDetached drops repeats; deviceDetached makes
						// connect refuse and makes stop only clear flags.
						usbReceiver.setDeviceEvent(new DeviceEvent() {
		    				boolean alreadyDetached = false;
		    			
			    			@Override
							public void onDeviceAttach() {
			    				alreadyDetached = false;
			    				deviceDetached = false;
								pushEvent(T1Message.Receiver.DEVICE_EVENT, 1, 0);								
							}
		
			    			@Override
			    			public void onDeviceDetach() {
			    				if( alreadyDetached == false ) {
			    					pushEvent(T1Message.Receiver.DEVICE_EVENT, 2, 0);
			    					setEndOfStream(true);
			    					alreadyDetached = true;
			    				}
			    				deviceDetached = true;
			    			}
						});

						loopRun = true;
						loopTerminated = false;
			    		(new Thread(mainLoop)).start();
			    		
			    		bResult = true;
			}
		}
		else {
			Log.e(TAG, "parameter of initialize is not a context");		
		}
		return bResult;
	}
	
	/**
	 * Blocks until mainLoop has set loopTerminated; with no loop started it returns at once.
	 */
	public boolean finalize(int p) {
		loopRun = false;

    	// waiting for mainLoop to exit.
		do {
			try {
				java.lang.Thread.sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	} while( loopTerminated == false );
		// The executor shuts down only after the loop has exited, and disconnect runs only when
		// the handshake had completed.
		sesStatistic.shutdown();

		if( status.bIsConnected ) {	
			disconnect();
		}
		
		return true;
	}

	private boolean deviceDetached = false;

	public boolean connect(String connectStr) {
		boolean bResult = false;
		
		Log.i(TAG, "connect with " + connectStr);
		
		// deviceDetached is set by the detach callback and cleared by the next attach, so between
		// the two every connect is refused.
		if( deviceDetached == true ) {
			Log.w(TAG, "Device is detached");
		}
		else if( status.bIsConnected == true ) {
			Log.w(TAG, "connect method called, but already connected");
		}
		else if( status.bIsTryToConnect == true ) {
			Log.w(TAG, "connect method called, but already trying to connect");
		}
		else {
			// The connect string must name microcodeResId; a value that is not numeric makes
			// Integer.parseInt throw out of connect.
			ParamList paramList = new ParamList();
			paramList.assign(connectStr);
			
			String microcodeResIdStr = paramList.getString("microcodeResId");
			
			if( microcodeResIdStr == null || microcodeResIdStr.isEmpty() ) {
				Log.e(TAG, "microcodeResId is not specified in connection string.");
			}
			else {
				microcodeResId = Integer.parseInt(microcodeResIdStr);
				// Clearing usbConnected makes mainLoop open the USB streams again; true here means
				// only that the request was accepted, and the outcome arrives later as a
				// CONNECTION event.
				usbConnected = false;
				status.bIsTryToConnect = true;
				bResult = true;
			}
		}
		return bResult;
	}

	public boolean disconnect() {
		if( status.bIsConnected ) {
			Log.i(TAG, "Tune zero in disconnect");
			// Zeroing frequency and bandwidth stops onReceiveNoSignal from retrying once the
			// tune-zero packet is answered.
			frequency = 0; bandwidth = 0;
			addCommandPacket(CommandPacket.createRFTunePacket(0, 0));
			
			status.bIsTryToDisconnect = false;
			status.bIsConnected = false;
			
			usbReceiver.disconnect();
		}
		return true;
	}
	/**
	 * Does not advance pidRemoveSequence; onReceiveRemovePid does that when the device
	 * acknowledges. With currentPidCount 2, indexes 0 and 1 are sent one at a time, and index 2
	 * returns false.
	 */
	protected boolean removeNextPid() {
		boolean bResult = false;
		if( currentPidCount > pidRemoveSequence ) {
			Log.i(TAG, "Removing pid = " + totalPidList[pidRemoveSequence]);
			addCommandPacket(CommandPacket.createRemovePidPacket(totalPidList[pidRemoveSequence]));
			
			bResult = true;
		}		
		
		return bResult;
	}
	
	/**
	 * Leaves pidSequence on the PID it sent. Example: for {0, 100, 100}, index 0 is a preset PID,
	 * so 100 at index 1 is sent; after its ack, index 2 is already added, the loop runs to 3 and
	 * the call returns false.
	 */
	protected boolean addNextPid() {
		boolean bResult = false;
		
		if( pidSequence != pidList.length )
		{
			for( ;pidSequence < pidList.length; pidSequence++)
			{
				if( isPresetPID(pidList[pidSequence]) == false &&
					isAlreadyAddedPID(pidList[pidSequence]) == false )
				{
					Log.i(TAG, "adding addPid with " + pidList[pidSequence]);
					addCommandPacket(CommandPacket.createAddPidPacket(pidList[pidSequence]));
					bResult = true;
					break;
				}
			}
		}
		
		return bResult;
	}
	
	public boolean setPIDListToReceive(int[] pids) {
		boolean bResult = false;
		
		{
			String msg = "setPIDListToReceive ";
			for (int pid : pids) msg = msg + pid + ", ";
			Log.i(TAG, msg);
		}
		
		if( this.status.bIsConnected ) {
			bIsTryToSetPID = true;
			this.pidList = pids.clone();
			this.pidSequence = 0;
			this.pidRemoveSequence = 0;
			
			// Receiver의 모든 PID를 지운다 --> Preset PID는 예외
			boolean pending = removeNextPid() || addNextPid();
			
			// An empty list with nothing added yet completes at once with a SETPIDLIST_RESULT
			// event.
			if( pending == false ) {
				bIsTryToSetPID = false;
				pushEvent(T1Message.Receiver.SETPIDLIST_RESULT, 1, 0);
			}
			bResult = true;
		}
		else {
			Log.w(TAG, "setPIDLIst called but not connected");
		}
		return bResult;
	}

	public boolean tune(String channelString)
	{
        // A null argument retunes to the last string that was accepted while connected; before any
        // such tune the call returns false.
        if( channelString == null ) {
        	Log.w(TAG, "tuneStr is null");
            channelString = tuneString; // if channelString is null, then tune last tuneString
            if( channelString == null ){
                return false;
            }
        }
        
		ParamList paramList = new ParamList();

		Log.i(TAG, "tune with " + channelString);
		paramList.assign(channelString);

		String frequencyStr = paramList.getString("frequency");
		
		try {
			// A missing frequency also ends up here, because Integer.parseInt(null) throws
			// NumberFormatException.
			frequency = Integer.parseInt(frequencyStr);
		}
		catch( NumberFormatException e )
		{		
			Log.i(TAG, "frequency parameter is not a number");
			return false;
		}
		
		String bandwidthStr = paramList.getString("bandwidth");
		// A missing or non-numeric bandwidth falls back to 8000000.
		bandwidth = 8000000;
		try {
			bandwidth = Integer.parseInt(bandwidthStr);
		}
		catch( NumberFormatException e )
		{		
			Log.i(TAG, "bandwidth parameter is not a number, use 8Mhz");
		}
		
		// When not connected, nothing is sent, but the call still returns true after the PID slots
		// are reset.
		if( status.bIsConnected == true )
		{
			tuneRetryCounter = 0;
			
			status.bIsTryToTune = true;
			status.bIsTuned = false;
			
			// Tune RF
			Log.i(TAG, "adding selectChannelCommand with " + frequency);
			tuneString = channelString;
			// Clears data buffered from the previous channel before the new tune request is
			// queued.
			usbIn.clearBuffering();
			addCommandPacket(CommandPacket.createRFTunePacket(frequency, bandwidth));
		}
		
		for( int index = 0; index < totalPidList.length; index++ )
		{
			totalPidList[index] = -1;
		}		
		
		return true;
	}
	
	public boolean start() {
		status.bIsInReceive = true;
		// Each call replaces the one-second statistics task; finalize ends it.
		if( statisticTask != null ) statisticTask.cancel(false);
		// The first request is queued one second after start, then one every second.
		statisticTask = sesStatistic.scheduleAtFixedRate(new Runnable() { 
			public void run() {
				addCommandPacket(CommandPacket.createGetStatisticPacket());
			}}, 
			1, 1, TimeUnit.SECONDS);
		return true;
	}
	
	public boolean stop() {
		if( deviceDetached == true ) {
			status.bIsInReceive = false;
			status.bIsTuned = false;
			return true;
		}
		
		// Every added PID is removed before the tune-zero; when none is left, stop finishes here,
		// and otherwise onReceiveRemovePid finishes it after the last removal.
		if( status.bIsConnected )
		{
			status.bIsTryToStop = true;
			pidRemoveSequence = 0;
			if( removeNextPid() == false )
			{
				status.bIsTryToTune = false;
				status.bIsTryToReceive = false;
				status.bIsTryToStop = false;
				status.bIsInReceive = false;
				status.bIsTuned = false;
				usbIn.clearBuffering();
				
				pushEvent(T1Message.Receiver.TUNE, 0, 0);

				Log.i(TAG, "Tune zero in stop");
				frequency = 0; bandwidth = 0;
				addCommandPacket(CommandPacket.createRFTunePacket(0, 0));
			}
		}
		
		return true;
	}
	
	public Boolean newBoolean(boolean value){
		return Boolean.valueOf(value);
	}
	public Object newInteger(int value) {
		return new MutableInteger(value);
	}
	
	public boolean setParam(int key, byte[] value, Boolean returnVal){
		return false;
	}
	
	/**
	 * Writes intParam in little-endian order: 100 gives 0x64, 0, 0, 0, and -70 gives 0xBA, 0xFF,
	 * 0xFF, 0xFF. The returned length is always 4.
	 */
	public boolean getIntParam(int intParam, byte[] buffer, MutableInteger returnVal) {
		boolean bResult = false;
		
		if( buffer.length >= 4 ) {
			
			buffer[0] = (byte)(intParam & 0x00FF);
			buffer[1] = (byte)((intParam & 0xFF00) >> 8);
			buffer[2] = (byte)((intParam & 0xFF0000) >> 16);
			buffer[3] = (byte)((intParam & 0xFF000000) >> 24);
			returnVal.value = 4;
			bResult = true;
		}
		
		return bResult;
	}
	
	/**
	 * Uses the platform default charset and adds a 0 terminator. For "1.0.0" the buffer must be at
	 * least 7 long, and the returned length is 6.
	 */
	public boolean getStringParam(String stringParam, byte[] buffer, MutableInteger returnVal) {
		boolean bResult = false;
		
		byte[] tmpBuffer = stringParam.getBytes();
		if( buffer.length > stringParam.length() + 1 ) {
			
			System.arraycopy(tmpBuffer, 0, buffer, 0, tmpBuffer.length);
			buffer[tmpBuffer.length] = 0;
			returnVal.value = tmpBuffer.length + 1;
			bResult = true;
		}
		
		return bResult;
	}
	
	/**
	 * Every key casts returnVal to MutableInteger, so any other type throws ClassCastException.
	 */
	public boolean getParam(int key, byte[] buffer, Object returnVal) {
		boolean bResult = false;
		
		switch( key ) {
		case GET_TUNE_STRING:
			// tuneString stays null until a tune succeeds while connected; until then nothing is given.
			bResult = tuneString != null && getStringParam(tuneString, buffer, (MutableInteger)returnVal);
			break;
		case GET_FIRMWARE_VERSION:
			bResult = getStringParam("1.0.0", buffer, (MutableInteger)returnVal);
			break;
		case GET_HARDWARE_VERSION:
			bResult = getStringParam("1.0.0", buffer, (MutableInteger)returnVal);
			break;
		case GET_SIGNAL_STRENGTH:
		{
			int signalLevel;
			
			// BER is checked first: any BER above 0 caps the level at 60. Example: BER 0, SNR 8
			// and inbandPower -75 give 60, and the same values with inbandPower -60 give 80.
			if(   BER > 10 )
				signalLevel = 0;
			else if( BER > 5 )
				signalLevel = 20;
			else if( BER > 0 )
				signalLevel = 60;
			else
			if( SNR > 9 ) {
				if( inbandPower < -70 )
					signalLevel = 80;
				else
					signalLevel = 100;
			}
			else if( SNR >= 7 ){
				if( inbandPower < -70 )
					signalLevel = 60;
				else
					signalLevel = 80;
			}
			else {
				signalLevel = 40;
			}
			
			bResult = getIntParam(signalLevel, buffer, (MutableInteger)returnVal);
		}
			break;
		case GET_HAS_BATTERY:
			bResult = getIntParam(0, buffer, (MutableInteger)returnVal);
			break;
		case GET_HW_INBANDPOWER:
			bResult = getIntParam(inbandPower, buffer, (MutableInteger)returnVal);
			break;
		case GET_HW_SNR:
			bResult = getIntParam(SNR, buffer, (MutableInteger)returnVal);
			break;
		case GET_HW_BER:
			bResult = getIntParam(BER, buffer, (MutableInteger)returnVal);
			break;
		}
		
		return bResult;
	}
	
	public boolean getStatus(TStatus status) {
		status.bIsTryToConnect = this.status.bIsTryToConnect;
		status.bIsTryToDisconnect = this.status.bIsTryToDisconnect;
		status.bIsTryToTune = this.status.bIsTryToTune;
		status.bIsTryToReceive = this.status.bIsTryToReceive;
		status.bIsTryToStop = this.status.bIsTryToStop;

		status.bIsConnected = this.status.bIsConnected;
		status.bIsTuned = this.status.bIsTuned;
		status.bIsInReceive = this.status.bIsInReceive;
		
		status.signalPowerLevel = this.status.signalPowerLevel;
		status.batteryPowerLevel = this.status.batteryPowerLevel;
		
		return true;
	}
	
	protected boolean addCommandPacket(CommandPacket packet) {
		return listCommand.add(packet);
	}
	
	protected CommandPacket getCommandPacket() {
		return listCommand.poll();
	}

	/**
	 * microcodeSequence above 1 means the download has already run, so this init response
	 * completes the connection; otherwise the microcode is loaded and its first chunk is sent.
	 */
	protected boolean onReceiveInitDevice(CommandPacket recvPacket) {
		if( microcodeSequence > 1 ) {
			status.bIsTryToConnect = false;
			status.bIsConnected = true;
			pushEvent(T1Message.Receiver.CONNECTION, 2, 0);
		}
		else
		{
			InputStream is = applicationContext.getResources().openRawResource(microcodeResId);					
			ByteReader reader = new ByteReader(is);
			try {
				// The resource starts with three little-endian int32 values, signature, length and
				// address, followed by length bytes of microcode.
				int signature = (int)reader.readInt32LE();
				int length = (int)reader.readInt32LE();
				this.microcodeAddress = (int)reader.readInt32LE();
				
				this.microcodeData = new byte[length];
				reader.read(microcodeData);
				
				Log.i(TAG, "Read microcode header signature=" + signature + ", length=" + length + ", address=" + microcodeAddress);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "Cannot read the MICROCODE from the resource");
			} finally {
				try { is.close(); } catch (IOException e) { }
			}
			microcodeSequence = 1;
			microcodePacketSize = 240;
			addCommandPacket(CommandPacket.createDataDownloadPacket(this.microcodeAddress, this.microcodeData, 0, this.microcodePacketSize));
		}

		return true;
	}
	
	protected boolean onReceiveGetVersion(CommandPacket recvPacket) {	
		// Reads three bytes at payload offset 22 as text; "Rio" leads to the microcode path, and
		// any other value counts as connected at once.
		String verMain = 	new String(recvPacket.payload,22,3);
        Log.e(TAG, "GET VERSION = "+verMain);
		if(verMain.compareTo("Rio")==0)
			addCommandPacket(CommandPacket.createInitDevicePacket());
		else {
			status.bIsTryToConnect = false;
			status.bIsConnected = true;
			pushEvent(T1Message.Receiver.CONNECTION, 2, 0);
		}
		return true;
	}

	/**
	 * Chunk n starts at n * 240. For 500 bytes, the ack of chunk 0 sends 240..479, the next ack
	 * sends 480..499 (20 bytes), and the next gets -220, which ends the download with a validity
	 * request. A length that is a multiple of 240 sends one zero-length chunk first.
	 */
	protected boolean onReceiveDataDownload(CommandPacket recvPacket) {
		int chunkAddress = microcodeSequence * microcodePacketSize;
		int chunkLength = microcodePacketSize;
		
		if( chunkAddress + this.microcodePacketSize > this.microcodeData.length ) {
			chunkLength = this.microcodeData.length - chunkAddress;
		}
		
		if( chunkLength >= 0 ) {
			addCommandPacket(CommandPacket.createDataDownloadPacket(this.microcodeAddress + chunkAddress, this.microcodeData, chunkAddress, chunkLength));
			microcodeSequence++;
		}
		else {
			Log.i(TAG, "Data download completed");
			addCommandPacket(CommandPacket.createDataValidityPacket(this.microcodeAddress, this.microcodeData.length));
		}

		return true;
	}
	
	protected boolean onReceiveDataValidity(CommandPacket recvPacket) {
		Log.i(TAG, "DataValidity OK");
        // The chain continues: validity ack, then trigger, then an init request whose response
        // completes the connection because microcodeSequence is above 1 by then.
        addCommandPacket(CommandPacket.createSWDownloadTriggerPacket(this.microcodeAddress));
		return true;
	}
	
	protected boolean onReceiveSWDownloadTrigger(CommandPacket recvPacket) {
		Log.i(TAG, "SWDownloadTrigger OK");
	    addCommandPacket(CommandPacket.createInitDevicePacket());
		return true;
	}
	
	protected boolean onReceiveRFTune(CommandPacket recvPacket) {
		Log.i(TAG, "Tune sent");
		return true;
	}
	
	protected boolean onReceiveAddPid(CommandPacket recvPacket) {
		// The ack is credited to pidList[pidSequence], so pidSequence must still point at the PID
		// that addNextPid sent. This is why addNextPid breaks out of the loop before advancing.
		// totalPidList has 32 slots, so one list of more than 32 distinct PIDs overflows the array.
		totalPidList[currentPidCount++] = pidList[pidSequence];
		pidSequence++;
		if( addNextPid() == false ) {
			bIsTryToSetPID = false;

			pushEvent(T1Message.Receiver.SETPIDLIST_RESULT, 1, 0);
		}		
		return true;
	}
	
	protected boolean onReceiveRemovePid(CommandPacket recvPacket) {
		// The index advances only on acknowledgment, so removals go out strictly one at a time.
		pidRemoveSequence++;
		
		if( removeNextPid() == false ) {
			// A pending stop takes precedence over a pending PID list when removal finishes.
			if( status.bIsTryToStop ) {
				status.bIsTryToStop = false;
				status.bIsInReceive = false;
				status.bIsTuned = false;
				usbIn.clearBuffering();
				
				pushEvent(T1Message.Receiver.TUNE, 0, 0);

				Log.i(TAG, "Tune zero in stop");
				frequency = 0; bandwidth = 0;
				addCommandPacket(CommandPacket.createRFTunePacket(0, 0));
			}
			else
			if( bIsTryToSetPID == true ) {
				// every PID of the last list is off the device now, so none counts as added
				currentPidCount = 0;
				Arrays.fill(totalPidList, -1);
				if( addNextPid() == false )
				{
					bIsTryToSetPID = false;
					pushEvent(T1Message.Receiver.SETPIDLIST_RESULT, 1, 0);
				}
			}
		}		
		return true;
	}
	
	protected boolean onReceiveDabChannel(CommandPacket recvPacket) {
		// The first 504 bytes of the payload are skipped, and the rest goes to pushTSData.
		pushTSData(recvPacket.payload, recvPacket.payloadOffset + 504, recvPacket.payloadLength - 504);
		return true;
	}

	/**
	 * Declared native; the handlers call these from the mainLoop thread.
	 */
	public native int pushEvent(int eventType, int eventCode, int param);

	public native int pushTSData(byte[] data, int offset, int length);

	public native void setBatteryLevel(int level);

	public native void setEndOfStream(boolean endOfStream);

	public native void setSignalStrength(int strength);
	
	protected boolean onReceiveGetStatistic(CommandPacket recvPacket) {
		ByteArrayInputStream in = new ByteArrayInputStream(recvPacket.payload, recvPacket.payloadOffset, recvPacket.payloadLength);
		ByteReader reader = new ByteReader(in);
		try {
			// skip the fields before SNR
			reader.readInt32LE();
			reader.readInt32LE();
			reader.readInt32LE();
			reader.readInt32LE();
			reader.readInt32LE();
			SNR = (int)reader.readInt32LE();
			BER = (int)reader.readInt32LE();
			reader.readInt32LE();
			reader.readInt32LE();
			reader.readInt32LE();
			reader.readInt32LE();
			inbandPower = (int)reader.readInt32LE();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	protected boolean onReceiveSignalDetected(CommandPacket recvPacket) {
		// Counts only while a tune is pending, so repeated detections report TUNE once per tune
		// call.
		if( status.bIsTryToTune == true ) {
			status.bIsTryToTune = false;					
			status.bIsTuned = true;
			
			currentPidCount = 0;
			totalPidList = new int[32];
			for( int index = 0; index < totalPidList.length; index++ )
			{
				totalPidList[index] = -1;
			}		
			pushEvent(T1Message.Receiver.TUNE, 1, 0);
		}
		return true;
	}
	
	protected boolean onReceiveNoSignal(CommandPacket recvPacket) {
		// Ignored after a tune-zero, and also when no tune is pending.
		if( frequency != 0 || bandwidth != 0 ) {
			if( status.bIsTryToTune == true ) {
				// Each of the first two reports resends the tune request, and the third ends the
				// attempt with a TUNE event carrying code 0 and param -603.
				tuneRetryCounter++;
				if( tuneRetryCounter >= 3 ) {
					status.bIsTryToTune = false;
					status.bIsTuned = false;

					currentPidCount = 0;
					totalPidList = new int[32];
					for( int index = 0; index < totalPidList.length; index++ )
					{
						totalPidList[index] = -1;
					}		
					
					pushEvent(T1Message.Receiver.TUNE, 0, -603);
				}
				else {
					addCommandPacket(CommandPacket.createRFTunePacket(frequency, bandwidth));
				}
			}
		}
		return true;
	}
}
