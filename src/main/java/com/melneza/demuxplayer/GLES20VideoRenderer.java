/*
 * Draws decoded YUV frames into a GLSurfaceView with OpenGL ES 2.0, using drawing and viewport
 * code inherited from MgGLYUVShader. Subclasses supply the YUVReader through createReader();
 * start() creates it once, and stop() and onDestroy() drop it. On the GL thread, onDrawFrame reads
 * from the reader every 10 ms until the frame serial changes, then draws under NDKlockYUV. The
 * inner frame class answers size, aspect and plane queries through acquire()/release() on this
 * renderer, falling back to 0, null or 16:9 when there is no reader.
 */
package com.melneza.demuxplayer;

import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

abstract class GLES20VideoRenderer extends MgGLYUVShader implements GLSurfaceView.Renderer,YUVReaderOwner{
	
	
	protected YUVReader mReader;
	private Object mReaderLock=new Object();
	
	protected int surfaceWidth=0,surfaceHeight=0;
	/**
	 * Aspect returned by the frame when no reader exists.
	 */
	private float defaultAspectW=16.0F,defaultAspectH=9.0F; // 16:9
	
	
	public abstract YUVReader createReader();
	/**
	 * Starts at -1 so the first serial seen counts as a new frame unless it is also -1.
	 */
	private int lastSerial=-1;
	
	private volatile boolean stopped=false;
	
	public GLES20VideoRenderer()
	{
		super();
		
		if(DemuxPlayerConfig.debugLogEnabled) Logger.d("DemuxPlayer","Thread "+Thread.currentThread().getId()+", GLES20VideoRenderer");
	}

	private boolean useReaderLock=false;
	/**
	 * With useReaderLock false this just returns mReader. In lock mode it waits for a release()
	 * notify, but only while a reader exists, and returns null if interrupted.
	 */
	public YUVReader acquire()
	{
		YUVReader r=null;
		if(!useReaderLock){
			r=mReader;
		}else{
			try{
				synchronized(mReaderLock){
					if(mReader!=null){
						mReaderLock.wait();
						r=mReader;
					}
				}
			}catch(InterruptedException e){
				e.printStackTrace();
			}
		}
		return r;
	}
	
	public void release()
	{
		if(useReaderLock){
			synchronized(mReaderLock){
				mReaderLock.notify();
			}
		}
	}
	
	/**
	 * Keeps an existing reader, clears stopped, and in lock mode wakes one waiter in acquire().
	 */
	public void start()
	{
		if(mReader==null){
			mReader=createReader();
		}
		stopped=false;
		release();
	}
	
	/**
	 * Setting stopped first lets a waiting onDrawFrame loop exit; the reader is then cleared
	 * between acquire() and release().
	 */
	public void stop(){
		stopped=true;
		
		acquire();
		mReader=null;
		release();
	}
	
	public void onSurfaceCreated(GL10 unused,EGLConfig eglConfig) {
		super.onSurfaceCreated(unused,eglConfig);
	}
	
	public void updateViewport(){
		if(yuv!=null){
			super.updateViewport(yuv);
		}
	}
	/**
	 * Under the native YUV lock, reads the newest frame, records the surface size and recomputes
	 * the viewport.
	 */
	public void onSurfaceChanged(GL10 unused,int width,int height){
		
		NDKlockYUV(true);
		YUVReader r=acquire();
		if(r!=null){
			r.read();
			release();
		}
		
		surfaceWidth=width;
		surfaceHeight=height;
		
		if(DemuxPlayerConfig.debugLogEnabled) Logger.d("DemuxPlayer","Thread "+Thread.currentThread().getId()+", GLES20VideoRenderer.onSurfaceChanged: width="+width+", height="+height);

		updateViewport();

		NDKlockYUV(false);
	}
	
	public void onDrawFrame_XXX(GL10 unused){
		int serial=yuv.getSerial();
		if(lastSerial!=serial){
			lastSerial=serial;
			
			updateViewport();
			super.drawFrame(yuv);
		}	
	}
	
	/**
	 * Same wait-and-draw loop as onDrawFrame, but it draws even before a surface size is known.
	 */
	public void onDrawFrame_ok(GL10 unused){
		// 新しいフレームデータが届くまでイベントを待つ
		while(!stopped){
			YUVReader r=acquire();
			if(r!=null){
				r.read();
				release();
			}
			int serial=yuv.getSerial();
			if(lastSerial!=serial){
				lastSerial=serial;
				break;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
		if(!stopped){
			drawFrame();
		}
	}//void onDrawFrame_ok(GL10 unused)
	
	/**
	 * Blocks the GL thread until the serial changes or stop() is called. It draws only after
	 * onSurfaceChanged has set a nonzero size, since both sizes start at 0.
	 */
	public void onDrawFrame(GL10 unused){
		// 新しいフレームデータが届くまでイベントを待つ
		while(!stopped){
			YUVReader r=acquire();
			if(r!=null){
				r.read();
				release();
			}

			int serial=yuv.getSerial();
			if(lastSerial!=serial){
				lastSerial=serial;
				break;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
		if(!stopped && surfaceWidth!=0 && surfaceHeight!=0){
			drawFrame();
		}
	}//void onDrawFrame(GL10 unused)

	/**
	 * Holds the native YUV lock across the viewport update and the draw, so the frame data stays
	 * the same between them.
	 */
	void drawFrame()
	{
			if(yuv!=null){
				NDKlockYUV(true);
				
				updateViewport();
				super.drawFrame(yuv);
	
				NDKlockYUV(false);
			}
	}//drawFrame
	
	public void onDestroy()
	{
		if(DemuxPlayerConfig.debugLogEnabled) Logger.d("DemuxPlayer","Thread "+Thread.currentThread().getId()+", GLES20VideoRenderer.onDestroy()");
		stop();
		if(DemuxPlayerConfig.debugLogEnabled) Logger.d("DemuxPlayer","Thread "+Thread.currentThread().getId()+", GLES20VideoRenderer.onDestroy() done");
	}
	
	class GLES20VYUVVideoFrame extends YUVVideoFrame{
		YUVReaderOwner yuvOwner;
		GLES20VYUVVideoFrame(YUVReaderOwner yuvOwner){
			super();
			this.yuvOwner=yuvOwner;
		}
		/**
		 * Returns 0 when there is no reader, so a frame with serial 0 would not count as new once
		 * lastSerial is 0.
		 */
		@Override int getSerial(){
			int s=0;
			YUVReader r=yuvOwner.acquire();
			if(r!=null){s=r.getSerial();yuvOwner.release();}
			return s;
		}
		@Override int getVideoWidth(){
			int v=0;
			YUVReader r=yuvOwner.acquire();
			if(r!=null){v=r.getWidth();yuvOwner.release();}
			return v;
		}
		@Override int getVideoHeight(){
			int v=0;
			YUVReader r=yuvOwner.acquire();
			if(r!=null){v=r.getHeight();yuvOwner.release();}
			return v;
		}
		/**
		 * Surface sizes come straight from the outer renderer's fields, without acquire().
		 */
		@Override int getSurfaceWidth(){
			return surfaceWidth;
		}
		@Override int getSurfaceHeight(){
			return surfaceHeight;
		}
		@Override float getAspectW(){
			float v=defaultAspectW;
			YUVReader r=yuvOwner.acquire();
			if(r!=null){v=r.getAspectW();yuvOwner.release();}
			return v;
		}
		@Override float getAspectH(){
			float v=defaultAspectH;
			YUVReader r=yuvOwner.acquire();
			if(r!=null){v=r.getAspectH();yuvOwner.release();}
			return v;
		}
		@Override ByteBuffer getYBuffer(){
			ByteBuffer b=null;
			YUVReader r=yuvOwner.acquire();
			if(r!=null){b=r.getYBuffer();yuvOwner.release();}
			return b;
		}
		@Override ByteBuffer getUBuffer(){
			ByteBuffer b=null;
			YUVReader r=yuvOwner.acquire();
			if(r!=null){b=r.getUBuffer();yuvOwner.release();}
			return b;
		}
		@Override ByteBuffer getVBuffer(){
			ByteBuffer b=null;
			YUVReader r=yuvOwner.acquire();
			if(r!=null){b=r.getVBuffer();yuvOwner.release();}
			return b;
		}
	}
	/**
	 * The frame used by every draw and viewport call, with this renderer as its reader owner.
	 */
	private GLES20VYUVVideoFrame yuv=new GLES20VYUVVideoFrame(this);
}
