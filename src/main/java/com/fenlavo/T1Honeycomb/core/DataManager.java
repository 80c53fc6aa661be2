/*
 * Keeps a single shared store of the tuner channel list, the recorded-file list and an offset
 * between the device clock and the broadcast air time. initializeChannelInfo must run first,
 * because it sets the engine and standard that every retrieval uses. It then loads channels from
 * the engine page by page, and each successful load fetches every channel's program guide. Guide
 * fetching needs a nonzero air time from getAirTimeMilli, which caches the clock offset and posts
 * a refresh message to the handler once the offset is known. initializeRecordFileInfo must run
 * before any recorded-file method, since it sets the directory that all file paths are built from.
 */
package com.fenlavo.T1Honeycomb.core;

import android.os.Handler;

import com.fenlavo.SLogger;
import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.channellist.T1ChannelListRetriever;
import com.fenlavo.brengine.epg.T1EpgListRetriever;
import com.fenlavo.t1data.Channel;
import com.fenlavo.t1data.ChannelList;
import com.fenlavo.t1data.FileProgram;
import com.fenlavo.t1data.FileProgramList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Iterator;

public class DataManager {
	
	private static final String TAG = "T1Honeycomb.core";
	/**
	 * Created eagerly, and the constructor is private, so getInstance always returns this one
	 * object.
	 */
	private static final DataManager instance = new DataManager();


	/**
	 * Stays null until initializeChannelInfo runs, so any engine-calling method used before then
	 * throws NullPointerException.
	 */
	protected BREngine engine; 
	protected ChannelList channelList = new ChannelList();
	protected FileProgramList recordFileList;
	protected int channelStandard;
		
	/**
	 * Receives REFRESH_ALL_CHANNEL_EPG_INFO when getAirTimeMilli first gets a valid offset; may be
	 * null, in which case nothing is posted.
	 */
	protected Handler coreMessageHandler;
	
	private String recordingMetadataFilename;
	private File recordFileLocation;
	private boolean airTimeDiffObtained = false;
	/**
	 * Signed milliseconds added to device time to get air time; 0 is read everywhere as "air time
	 * unknown".
	 */
	private long airTimeDiff = 0;
	private long airTimeShiftMilli = 0;

	/**
	 * initializeRecordFileInfo resets this to false; otherwise only the setter changes it.
	 */
	private boolean recordFileOnlyMode = false;
	
	public ChannelList getChannelList() {
		
		return channelList;
	}
	
	public FileProgramList getRecordFileList() {
		return recordFileList;
	}

	public boolean isRecordFileOnlyMode() {
		return recordFileOnlyMode;
	}
	public void setRecordFileOnlyMode(boolean val) {
		recordFileOnlyMode = val;
	}

	public static DataManager getInstance(){
		return instance;
	}
	

	

	private DataManager() {
		
	}
	
	public Channel getCurrentChannel() {
		
		return channelList.getCurrentChannel();
	}

	public int getChannelCount(){
		
		return (channelList == null)? 0 : channelList.size();
	}
	


	private void clearChannelLists() {
		SLogger.FUNCTION_START(TAG);
		if(channelList != null)
			channelList.clear();
		SLogger.FUNCTION_RETURN(TAG);
	}



	/**
	 * Fetches channels in pages of 10 with a first/next/end sequence and finishes once remain
	 * reaches 0. It keeps the previously selected channel selected if its unique identifier
	 * reappears, then replaces the list contents and fetches all guides. On any failure or an
	 * empty result it returns false and leaves the current list untouched.
	 */
	public boolean retrieveChannelList()
	{
		SLogger.FUNCTION_START(TAG);
		SLogger.i(TAG, "trying retrieve channellist from BREngine");

		T1ChannelListRetriever listRetriever = new T1ChannelListRetriever();
		listRetriever.standard = channelStandard;
		listRetriever.count = 10;
		
		if (engine.getChannelListFirst(listRetriever)) {
			do {
				// remain is checked before calling next, so a first page that already holds
				// everything finishes without a getChannelListNext call.
				if (listRetriever.remain == 0) { // if finished?
					if(engine.getChannelListEnd(listRetriever)) {
						SLogger.i(TAG, "@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@");
						SLogger.i(TAG, "Total %d Channels from Engine", listRetriever.getChannelList().size());
						SLogger.i(TAG, "@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@");
						SLogger.i(TAG, "trying convert for APP level using");
						ChannelList newChList = new ChannelList(listRetriever.getChannelList());
						
						// An empty result is rejected only after getChannelListEnd has already
						// closed the sequence.
						if(newChList == null || newChList.size() <= 0) {
							SLogger.w(TAG, "Retrieved channel list was empty. keep previous channels.");
							return false;
						}

						//save previous selected channel info
						if(channelList.size() > 0) {
							Channel prevCurrent = channelList.getCurrentChannel();

							if(prevCurrent != null) {
								Iterator<Channel> iterator = newChList.iterator();
								boolean found = false;
								while(iterator.hasNext() && !found) {
									Channel ch = iterator.next();
									if(ch.getUniqueIdentifier().equalsIgnoreCase(prevCurrent.getUniqueIdentifier())) {
										ch.setSelected(true);
										found = true;
									}
								}
							}
						}

						// The contents are replaced through copyFrom rather than by reassigning
						// the field, so getChannelList keeps returning the same object.
						channelList.copyFrom(newChList);
				
						SLogger.i(TAG, "%d TVChannels found.", this.channelList.getTVListAll().size());
						SLogger.i(TAG, "%d Filtered TVChannels found.", this.channelList.getTVListHandle().size());
						SLogger.i(TAG, "%d RadioChannels found.", this.channelList.getRadioListAll().size());
						SLogger.i(TAG, "%d Filtered RadioChannels found.", this.channelList.getRadioListHandle().size());
						SLogger.i(TAG, "%d TotalChannels found.", this.channelList.size());

						SLogger.i(TAG, "successfully done.");
						// Its count is ignored; it returns early without engine EPG calls when the
						// air time is unknown.
						retrieveEpgInfoAll();
						SLogger.FUNCTION_RETURN(TAG, "true");
						return true;
					} else {
						SLogger.w(TAG, "Error during getChannelListEnd. keep previous channel List.");
						return false;
					}
				}
			} while (engine.getChannelListNext(listRetriever));
		} else {
			SLogger.w(TAG, "Error during getChannListFirst. keep previous channel List.");
			return false;
		}
		// Reached only when getChannelListNext fails before remain hits 0; the end call still
		// closes the sequence, but its result is ignored.
		SLogger.w(TAG, "Error during getChannelListNext. keep previous channel List.");
		engine.getChannelListEnd(listRetriever);
		return false;
	}



	/**
	 * Sends every channel's engine-side info back in one update, with count set to the list size;
	 * an empty list sends nothing, and a failure is only logged.
	 */
	public void saveChannelListToEngine(){
		if(channelList == null || channelList.size() == 0) {
			return;
		}
		T1ChannelListRetriever t1ChList = new T1ChannelListRetriever();
		t1ChList.standard = channelStandard;
		for(Channel ch : channelList) {
			t1ChList.addChannelInfo(ch.getT1ChannelInfo());
		}
		t1ChList.count = channelList.size();
		if(!engine.setChannelList(BREngine.SCOM_UpdateItems, t1ChList)) {
			SLogger.e(TAG, "Fail to save channel list to BREngine");
		}
	}
	

	/**
	 * Sums the event counts of retrieveEpgInfo over all channels, returning 0 when the air time is
	 * unknown or there are no channels.
	 */
	public int retrieveEpgInfoAll()
	{
		int totalEventCount = 0 ;
		
		SLogger.FUNCTION_START(TAG);
		if(getAirTimeMilli() == 0) {
			SLogger.w(TAG, "Air time was not detected. skip epg retrieving.");
			SLogger.FUNCTION_RETURN(TAG, totalEventCount);
			return totalEventCount;
		}
		if(channelList == null || channelList.size() <= 0) {
			SLogger.w(TAG, "ChannelList blanked.. skip retrieve EPG info.");
			SLogger.FUNCTION_RETURN(TAG, totalEventCount);
			return totalEventCount;
		}

		for(Channel ch : channelList) {
			totalEventCount += retrieveEpgInfo(ch);
		}

		SLogger.i(TAG, "Sucessfully done. Total %d event exists.", totalEventCount);
		SLogger.FUNCTION_RETURN(TAG, totalEventCount);
		
		return totalEventCount;
	}
	

	/**
	 * Fetches one channel's events in pages of 50, keyed by its tune string, and replaces its
	 * program list once the end call succeeds, returning the new list's size. Failures of next or
	 * end keep the old program list and return 0.
	 */
	public int retrieveEpgInfo(Channel channel)
	{
		SLogger.FUNCTION_START(TAG);
		
		if(channel == null) {
			SLogger.e(TAG, "arg channel is null.");
			SLogger.FUNCTION_RETURN(TAG, 0);
			return 0;
		}
		if(getAirTimeMilli() == 0) {
			SLogger.w(TAG, "Air time was not detected. skip epg retrieving.");
			SLogger.FUNCTION_RETURN(TAG, 0);
			return 0;
		}


		SLogger.i(TAG, "Channel:%s Start EPG retrieving.", channel.getName());

		T1EpgListRetriever listRetriever = new T1EpgListRetriever();
		listRetriever.standard = channelStandard;
		listRetriever.count = 50;
		
		if (engine.getEpgListFirst(channel.getKey().toTuneString(), listRetriever)) {

			do{

				if(listRetriever.remain == 0) {

					if(engine.getEpgListEnd(listRetriever)) {
						
						SLogger.i(TAG, "%d Event exists", listRetriever.count);
						channel.setProgramList(listRetriever.getEventList());
						SLogger.FUNCTION_RETURN(TAG, channel.getProgramList().size());
						return channel.getProgramList().size();
						
					} else {
						SLogger.w(TAG, "Error during getEpgListEnd(). keep previous program list");
						SLogger.FUNCTION_RETURN(TAG, 0);
						return 0;
					}
				}
			}while (engine.getEpgListNext(listRetriever));
			
			SLogger.w(TAG, "Error during getEpgListNext(). keep previous program list");
			engine.getEpgListEnd(listRetriever);
			SLogger.FUNCTION_RETURN(TAG, 0);
			return 0;
		} else {
			// Only a failed first call clears the existing program list; the other failures keep
			// it.
			channel.getProgramList().clear();
		}
		
		return 0;
	}
	
	public int retrieveCurrentChannelEpgInfo() {
		SLogger.FUNCTION_START(TAG);
		int res = retrieveEpgInfo(getCurrentChannel());
		SLogger.FUNCTION_RETURN(TAG, res);
		return res;
	}
	
	/**
	 * Stores the standard and handler before retrieval because the retrievers read them. It then
	 * resets the clock offset so the next air-time query asks the engine again, and reloads the
	 * channels, ignoring the result.
	 */
	public void initializeChannelInfo(int standard, Handler handler) {
		
		SLogger.FUNCTION_START(TAG, standard, handler);
		
		this.channelStandard = standard;
		this.coreMessageHandler = handler;
		
		airTimeShiftMilli = Constant.airTimeShiftMilli;
		
		engine = BREngine.getInstance(); 
		
		clearChannelLists();

		//clear airTimeDiff value
		airTimeDiff = 0;
		clearAirTimeDiffObtainFlag();

		SLogger.i(TAG, "Retrive ChannelList.");
		retrieveChannelList();
		
		SLogger.FUNCTION_RETURN(TAG);
		
	}

	
	/**
	 * Resets file-only mode and creates the directory if it is missing, ignoring the result of
	 * mkdir. It then rebuilds the recorded list from the metadata file and the directory contents.
	 */
	public void initializeRecordFileInfo(File fileLocation, String metadataFilename) {

		recordFileOnlyMode = false;

		recordFileList = null;
		this.recordFileLocation = fileLocation;
		this.recordingMetadataFilename = metadataFilename;
		
		//retrieve recorded file list
		if(!recordFileLocation.exists()) {
			recordFileLocation.mkdir();
		}
		loadRecordFileList();
	}


	
	/**
	 * Makes the next getAirTimeMilli call query the engine again, though the old airTimeDiff is
	 * still used if that query is rejected.
	 */
	public void clearAirTimeDiffObtainFlag() {
		SLogger.FUNCTION_CALL(TAG);
		this.airTimeDiffObtained = false;
	}


	
	/**
	 * Converts the engine's seconds to milliseconds and rejects values under 31,536,000,000 ms
	 * (365 days) as unset, then stores air minus device time. For example, device
	 * 1,700,000,005,000 ms and engine 1,700,000,000 s give a diff of -5,000, so the call returns
	 * device time minus 5 s.
	 */
	public long getAirTimeMilli() {
		
		Date now = new Date();
		
		if(!airTimeDiffObtained) {
			long engineAirTimeMilli = engine.getAirTime() * 1000L;
			
			SLogger.i(TAG, "getAirTime() from Engine in milli - %d", engineAirTimeMilli);
			
			if(engineAirTimeMilli < 31536000000L) { //1year
				SLogger.w(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$ BREngine told me airTime is less 1 year....  ignore it $$$$$$$$$$$$$$$$$$$$$$$$$$");
				engineAirTimeMilli = 0;
			}
			
			if(0L < engineAirTimeMilli) {
				SLogger.i(TAG, "current airTimeDiff - %d", airTimeDiff);
				// Both branches compute engine time minus device time; the split only spells out
				// the sign.
				if(now.getTime() > engineAirTimeMilli) {
					airTimeDiff = (now.getTime() - engineAirTimeMilli) * -1L;
				} else {
					airTimeDiff = engineAirTimeMilli - now.getTime();
				}
				Date airTimeDate = new Date(engineAirTimeMilli);
				SLogger.i(TAG, "airTimeDiff - %d, engineAirTime - %s" , airTimeDiff,  airTimeDate.toLocaleString());
				// Set only for an accepted engine time, so a rejected value leaves the flag false
				// and the next call asks the engine again.
				airTimeDiffObtained = true;
				if(coreMessageHandler != null) {
					// Sent only on the first successful offset after the flag was cleared, after
					// 10 ms.
					coreMessageHandler.sendEmptyMessageDelayed(CoreMessage.REFRESH_ALL_CHANNEL_EPG_INFO, 10L);
				}
				
			}
		}
		long res = airTimeDiff;
		// A diff of exactly 0 also returns 0, which the guide methods treat as unknown air time.
		if(res == 0L) {
			SLogger.i(TAG, "airTimeDiff is still 0");
		} else {
			res = now.getTime() + airTimeDiff;
			
			// The configured shift is applied only when positive, and only on top of a known
			// offset.
			if(0L < airTimeShiftMilli) {
				res = res + airTimeShiftMilli;
				Date shiftedAirTime = new Date(res);
				SLogger.i(TAG, "AirTime willbe shifted %d, to (%d)%s ", airTimeShiftMilli, res, shiftedAirTime.toLocaleString());
			}

		}
		
		return res;
	}
	
	
	/**
	 * Lets each channel drop programs before the given air time and returns the total number
	 * removed.
	 */
	public int cleanUpPastProgram(long airTimeMilli) {
		int eraseCount = 0;
		
		for(Channel ch : channelList) {
			eraseCount += ch.getProgramList().cleanUpPastProgram(airTimeMilli);
		}
		if(eraseCount > 0) {
			SLogger.i(TAG, "### cleanUpPastProgram(%d) - Total %d Program erased.", airTimeMilli, eraseCount);
		}
		return eraseCount;
	}
	

	private String composeRecordingMetadataFilepath() {
		return recordFileLocation.getAbsolutePath() + File.separator + recordingMetadataFilename;
	}
	private String composeRecordingFilepath(FileProgram pgm) {
		return String.format("%s%s%s", recordFileLocation.getAbsolutePath(), File.separator, pgm.getFilename());
	}

	/**
	 * Returns an empty string when there is no current channel. Audio channels get isAudioOnly=1,
	 * and the current channel's tune string is appended.
	 */
	public String composeRecordingFilePrepareString(FileProgram pgm) {
		Channel curr = getCurrentChannel();
		if(curr == null) {
			return "";
		} else {
			if(curr.isAudioChannel()) {
				return String.format("file=%s; isAudioOnly=1; %s", composeRecordingFilepath(pgm), curr.getKey().toTuneString());
			} else {
				return String.format("file=%s; %s", composeRecordingFilepath(pgm), curr.getKey().toTuneString());
			}
		}
	}
	public String composeRecordingFilePlayString(FileProgram pgm) {
		return String.format("file=%s", composeRecordingFilepath(pgm));
	}

	/**
	 * Needs a current channel, or it throws NullPointerException; the program is whichever one the
	 * guide places at the given air time.
	 */
	public FileProgram buildNewFileProgram(long currentAirTimeMilli) {
		Channel currCh = getCurrentChannel();
		FileProgram res = new FileProgram(currCh, currCh.getProgramList().getCurrentProgram(currentAirTimeMilli));
		res.setRecordAtAirtimeMilli(currentAirTimeMilli);
		return res;
	}

	/**
	 * Serializes the whole list to the metadata file; errors are logged, not thrown, and both
	 * streams are closed either way.
	 */
	public void saveRecordFileList() {
		FileOutputStream fileOut = null;
		ObjectOutputStream objOut = null;
		
		try {
			
			fileOut = new FileOutputStream(composeRecordingMetadataFilepath());
			objOut = new ObjectOutputStream(fileOut);
			objOut.writeObject(recordFileList);
			
		} catch (Exception ex) {
			ex.printStackTrace();
			SLogger.e(TAG, "Exception catched during saving recording metadata - %s", ex.getMessage());
		} finally {
			
			if(objOut != null) try { objOut.close(); } catch (Exception ex2) {}
			if(fileOut != null) try { fileOut.close(); } catch (Exception ex2) {}
		}
	}
	
	/**
	 * Keeps only loaded entries whose file is still in the directory, then adds a bare entry for
	 * each unlisted .ts file. For example, metadata a.ts and b.ts with directory files a.ts and
	 * c.ts gives a.ts and c.ts. Any exception, including a missing metadata file, leaves an empty
	 * list.
	 */
	private void loadRecordFileList() {
		FileInputStream fileIn = null;
		ObjectInputStream objIn = null;
		
		
		try {
			fileIn = new FileInputStream(composeRecordingMetadataFilepath());
			objIn = new ObjectInputStream(fileIn);
			
			recordFileList = new FileProgramList();
			
			FileProgramList loadedList = (FileProgramList)objIn.readObject();
			
			// list() returns null for a missing or unreadable directory; the resulting
			// NullPointerException lands in the catch and yields an empty list.
			String[] filesOnDevice = recordFileLocation.getAbsoluteFile().list();
			// Parallel to filesOnDevice by index, marking files already claimed by a metadata
			// entry.
			boolean filesOnDeviceExistFlag[] = new boolean[filesOnDevice.length];
			
			for(FileProgram pgm : loadedList) {
				for(int i = 0 ; i < filesOnDevice.length; i++) {
					if(pgm.getFilename().equals(filesOnDevice[i])) {
						recordFileList.add(pgm);
						filesOnDeviceExistFlag[i] = true; 
						break;
					}
				}
			}
			
			for(int i=0; i < filesOnDeviceExistFlag.length ; i++) {
				if(!filesOnDeviceExistFlag[i] && filesOnDevice[i].endsWith(".ts")) {
					recordFileList.add(new FileProgram(filesOnDevice[i]));
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			recordFileList = new FileProgramList();
		} finally {
			
			if(objIn != null) try { objIn.close(); } catch (IOException ex2) {}
			if(fileIn != null) try { fileIn.close(); } catch (IOException ex2) {}
		}
		
		SLogger.i(TAG, "RECORDED FILE LIST LOADED : %s", recordFileList);
	}
	
	/**
	 * Removes the entry even if the file delete fails; the metadata file is not rewritten here, so
	 * saveRecordFileList must be called to keep the change.
	 */
	public void deleteRecordedFile(FileProgram program) {
		SLogger.FUNCTION_START(TAG, program);
		SLogger.i(TAG, "Delete file : %s" , composeRecordingFilepath(program));
		File deleteTarget = new File(composeRecordingFilepath(program));
		deleteTarget.delete();
		recordFileList.remove(program);
		SLogger.i(TAG, "Delete done");
		SLogger.FUNCTION_RETURN(TAG);
	}
	
	
}
