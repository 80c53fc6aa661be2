/*
 * Plays 16-bit PCM audio through an AudioTrack in streaming mode, with its own thread running
 * run(). The constructor sizes the track buffer and the number of PCM buffers. run() then builds a
 * PCMBufferManager, starts an AudioReader on a second thread to fill it, and loops taking buffers
 * and writing them to the track. Other threads steer that loop through the volatile stopped,
 * paused and doReset flags. run() sets audioReader and thread, and stop() uses both, so run() must
 * have started before stop() is called.
 */
package com.melneza.demuxplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioRenderer implements Runnable{

	protected AudioReader audioReader;
	
	protected volatile boolean stopped;
	protected volatile boolean paused;
	protected volatile boolean doReset;
	protected Thread thread;
	
	/**
	 * Bytes written to the track since creation or the last reset; the half-buffer start rule
	 * compares it with bufferSizeInBytes.
	 */
	protected int writtenTotal=0;
	protected int bufferSizeInBytes;
	
	protected int theNumberOfBuffers=2;

	protected final boolean waitForBuffering=true;
	protected final int targetBufferTime=200; // 200 msec

	/**
	 * Largest audio frame in bytes, 8192, raised to 18432 for the DVBT profile; the track buffer
	 * is rounded up to a multiple of it.
	 */
	protected int maxBytesOfAudioFrame=2*1024*4;

	private boolean bravo=false;
	
	protected final int minBuffers=2;

	protected int sampleRate;
	protected int audioConfig; // 2mono 3 stereo
	protected int channels;
	public AudioRenderer(int sampleRate,int channels)
	{
		bravo=DemuxPlayerConfig.is_bravo();
		if(DemuxPlayerConfig.profile==DemuxPlayerConfig.DVBT) maxBytesOfAudioFrame=2*1024*9;
		
		this.sampleRate=sampleRate;
		this.channels=channels;
		// Only a channel count of exactly 1 gives mono; any other count is treated as stereo.
		audioConfig=(channels==1)?AudioFormat.CHANNEL_CONFIGURATION_MONO:AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		
		bufferSizeInBytes=AudioTrack.getMinBufferSize(sampleRate, audioConfig, AudioFormat.ENCODING_PCM_16BIT);
		if(DemuxPlayerConfig.debugLogEnabled)
			Logger.d("DemuxPlayer","AudioTrack.getMinBufferSize = "+bufferSizeInBytes);

		if(DemuxPlayerConfig.debugAudioTrackBiggerBuffer){
			bufferSizeInBytes*=16;
		}else{
			// round up to a multiple of the maximum audio frame size
			bufferSizeInBytes=maxBytesOfAudioFrame*((bufferSizeInBytes+maxBytesOfAudioFrame-1)/maxBytesOfAudioFrame);
		}
		
		// PCMBufferManager 数
		int n=sampleRate*channels*2*targetBufferTime/1000;
		// Ceiling division of 200 ms of PCM by the buffer size. Example at 44100 Hz stereo:
		// n=44100*2*2*200/1000=35280; a minimum size of 14144 rounds up to 16384;
		// (35280+16383)/16384 gives 3 buffers.
		theNumberOfBuffers=(n+bufferSizeInBytes-1)/bufferSizeInBytes;
		if(theNumberOfBuffers<minBuffers) theNumberOfBuffers=minBuffers;
		if(DemuxPlayerConfig.debugAudioTrackBiggerBuffer) theNumberOfBuffers*=4;
		
        if(DemuxPlayerConfig.debugLogEnabled)
			Logger.d("DemuxPlayer","AudioRenderer("+sampleRate+", "+channels+"): minBufferSize="+bufferSizeInBytes+", theNumberOfBuffers="+theNumberOfBuffers);
	}
	
	public void stop()
	{
		stopped=true;
		audioReader.stop();
		try{
			thread.join();
		}catch(Exception e){}
	}
	
	public void pause(boolean p)
	{
		paused=p;
	}
	
	public void reset(){
		doReset=true;
	}
	
	public void run() {
		
		PCMBufferManager pcmBufferManager=new PCMBufferManager(bufferSizeInBytes,theNumberOfBuffers);
		audioReader=new AudioReader(pcmBufferManager);

		thread=new Thread(audioReader);
		thread.setPriority(DemuxPlayerConfig.audioReaderThreadPriority);
		thread.start();
        
		AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, audioConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes, AudioTrack.MODE_STREAM);

		while(!stopped){
			// Pauses the track and polls every 50 ms until resumed or stopped; play() runs on
			// either exit.
			if(paused){
		        if(DemuxPlayerConfig.debugLogEnabled) Logger.d("DemuxPlayer","AudioTrack paused");
		        audioTrack.pause();
		        while(true){
		            try{
		            	Thread.sleep(50);
		            }catch(InterruptedException e){
		            }
		            if(stopped || !paused) break;
		        }
		        audioTrack.play();
		        if(DemuxPlayerConfig.debugLogEnabled) Logger.d("DemuxPlayer","AudioTrack resume");
			}
			
			// Null means nothing is queued yet, so the loop polls again after 50 ms.
			PCMBuffer pcmBuffer=pcmBufferManager.dequeue();
			if(pcmBuffer==null){
				try {
					Thread.sleep(50);
				} catch (InterruptedException e5) {
				}
				continue;
			}

			// debug: disable AudioTrack output
			if(DemuxPlayerConfig.debugDisableAudioTrack){
			    pcmBufferManager.release(pcmBuffer);
			    continue;
			}
			
			int offset=0;
			int count=pcmBuffer.count;
			// A negative count or a pending reset() stops the track and drops all queued buffers.
			// It also zeroes writtenTotal, so playback waits again for half a buffer before
			// restarting.
			if(!stopped && (count<0 || doReset)){
				doReset=false;
		    	if(DemuxPlayerConfig.debugLogEnabled) Logger.d("DemuxPlayer","### AudioTrack() reset");
			    
				audioTrack.stop();
				pcmBufferManager.clear();
				writtenTotal=0;

		    }else if(!stopped && count>0){
				// Repeats until the whole buffer is written; a nonzero offset means an earlier
				// write was partial, so it waits 50 ms first.
				do{
					if(offset!=0){
						if(DemuxPlayerConfig.debugLogEnabled) Logger.d("DemuxPlayer","too fast for playback, sleeping...");
						try{
							Thread.sleep(50);
						}catch(InterruptedException e){}
					}
					int n=audioTrack.write(pcmBuffer.data, offset, count);
	
					// A negative result is an error, and the rest of this buffer is dropped.
					if(n<0){
						if(DemuxPlayerConfig.debugLogEnabled) Logger.e("DemuxPlayer","error in playback feed: "+n);
						break;
					}else if(n==0){
						if(DemuxPlayerConfig.debugLogEnabled) Logger.d("DemuxPlayer","AudioTrack blocked");
						try{
							Thread.sleep(10);
						}catch(InterruptedException e){}
					}else{
						writtenTotal+=n;
	
						// start playback only once half of the buffer has been filled
						if(audioTrack.getPlayState()==AudioTrack.PLAYSTATE_STOPPED){
							// With a 16384-byte track buffer, play() is called once writtenTotal
							// reaches 8192, after a further 200 ms sleep.
							if(!waitForBuffering|| writtenTotal*2>=bufferSizeInBytes){
								if(DemuxPlayerConfig.debugLogEnabled) Logger.d("DemuxPlayer","start of AudioTrack - buffered " + writtenTotal + " samples");
								
								try{
									Thread.sleep(200);
								}catch(InterruptedException e){}
								
								audioTrack.play();
							}else{
								if(DemuxPlayerConfig.debugLogEnabled) Logger.d("DemuxPlayer","buffer not filled enough - AudioTrack not started yet");
							}
						}
						offset+=n;
						count-=n;
					}
				}while(count>0);
			}
		    // Every dequeued buffer, including a reset marker or a dropped one, goes back to the
		    // manager.
		    pcmBufferManager.release(pcmBuffer);
		}
		// Teardown after stop: the track is stopped only if playing, then flushed and released.
		if(audioTrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING){
			audioTrack.stop();
		}
		audioTrack.flush();
		audioTrack.release();
	}
}
