/*
 * Backs a player fragment. It inflates the player layout, gathers its views into a ViewHolder,
 * turns touch gestures into CoreMessage codes sent to a caller-supplied Handler, and switches the
 * video, caption, audio and file layers for each playback mode. The fragment must forward
 * onAttach, onCreate and onCreateView in that order, and onCreate must run before onDestroy.
 * onCreate registers this object and takes a BREngine reference, and onDestroy releases both. The
 * video frame is sized to fit srcWidth/srcHeight inside the size-reference frame whenever that
 * frame's layout changes. The recording clock is derived from recStartAt and an air time that
 * callers supply.
 */
package com.fenlavo.T1Honeycomb.core;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavo.InstanceBowl;
import com.fenlavo.ResourceFinder;
import com.fenlavo.SLogger;
import com.fenlavo.SafeCall;
import com.fenlavo.Util;
import com.fenlavo.brengine.BREngine;
import com.fenlavo.t1data.Channel;
import com.fenlavo.t1data.Program;

public class PlayerFragmentCore {
    private static final String TAG = "T1Honeycomb.core";

    /**
     * Tag given to the engine with the caption frame and then used by findViewWithTag to find the
     * caption TextView. It is built from the runtime class name.
     */
    private final String captionScreenTag = getClass().getName() + "-captionScreenTag";

    /**
     * Filled by retriveUIObjRefs during onCreateView and stored as the fragment view's tag.
     * text_CaptionArea is filled later, only by registerVideoScreen.
     */
    public static class ViewHolder {
        public FrameLayout layFRM_TouchScreen;
        public FrameLayout layFRM_VideoScreenParent;
        public FrameLayout layFRM_VideoScreenSizeRef;
        public FrameLayout layFRM_VideoScreen;
        public LinearLayout layLIN_RecordingStatus;
        public TextView text_RecordingTime;
        public ImageView img_PausedMark;
        public FrameLayout layFRM_AudioBackground;
        public FrameLayout layFRM_FileBackground;
        public FrameLayout layFRM_CaptionScreen;
        public FrameLayout layFRM_PlayerNotificationRoot;
        public TextView text_PlayerNotiChannelName;
        public TextView text_PlayerNotiProgramNameOrEtc;
        public ImageView  pgr_PlayerNotiSpin;
        public TextView text_CaptionArea;
    }

    /**
     * Static ids shared by every instance, looked up by type and name on each onCreateView. They
     * hold 0 until the first lookup.
     */
    private static  class ResourceId {
        public static int frag_player;
        public static int msg_week_signal;
        public static int msg_no_channel_avil;
        public static int spinning_wheel_animation;
    }
    /**
     * Set in onAttach and used as the context for starting the spinner animation.
     */
    private Activity parentActivity;
    private Handler coreMessageHandler;

    /**
     * Default-display size and rotation, captured once per onCreateView.
     */
    private int screenWidth;
    private int screenHeight;
    private int screenOrientation;

    /**
     * Source video size read by relocateVideoScreen. Zero in either dimension makes the video
     * frame fill the whole reference area.
     */
    private int srcWidth;
    private int srcHeight;

    public static class Parameter{
        public Fragment fragment;
    }

    private View fragmentView;

    /**
     * Air time at which recording started. Zero or less means no recording clock, so
     * updateRecordingStatus leaves the text alone.
     */
    private long recStartAt = 0L;
    private ViewHolder views = null;

    private SplitScreenParams splitScreenParams = new SplitScreenParams();
    private BREngine engine;

    private Parameter param;

    /**
     * Rejects a null param or a null fragment up front, because the fragment is later needed to
     * reach the activity's window service.
     */
    public PlayerFragmentCore(Parameter param) throws Exception{
        SLogger.FUNCTION_CALL(TAG, param);
        if(param == null){
            throw new Exception("param is null");
        }
        if(param.fragment == null){
            throw new Exception("param.fragment is null");
        }

        this.param = param;

    }
    /**
     * Returns null until onCreateView has run.
     */
    public ViewHolder getViewHolder()
    {
        return views;
    }

    public void setCoreMessageHandler(Handler msgHandler)
    {
        coreMessageHandler = msgHandler;
    }


    public int getSrcWidth() {
        return srcWidth;
    }

    public int getSrcHeight() {
        return srcHeight;
    }

    public void setSrcWidth(int srcWidth) {
        this.srcWidth = srcWidth;
    }

    public void setSrcHeight(int srcHeight) {
        this.srcHeight = srcHeight;
    }

    /**
     * Only stores the size. The frame changes on the next relocateVideoScreen call or the next
     * qualifying layout change.
     */
    public void setSrcSize(int srcWidth, int srcHeight)
    {
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
    }

    /**
     * Must run before inflation in onCreateView, since the inflate call needs frag_player. The
     * string ids are passed on to SafeCall.setText as resource ids.
     */
    private void retrieveResourceId()
    {
        SLogger.FUNCTION_START(TAG);
        ResourceFinder resFinder = ResourceFinder.getInstance();
        ResourceId.frag_player          = resFinder.findResourceId("layout",    "frag_player");
        ResourceId.msg_week_signal      = resFinder.findResourceId("string",    "msg_week_signal");
        ResourceId.msg_no_channel_avil  = resFinder.findResourceId("string",    "msg_no_channel_avil");
        ResourceId.spinning_wheel_animation = resFinder.findResourceId("anim",  "spinning_wheel_animation");
        SLogger.FUNCTION_RETURN(TAG);
    }

    /**
     * Requires fragmentView to be inflated. Each view is found by name and cast, so a layout view
     * of another type makes its cast throw ClassCastException.
     */
    private void retriveUIObjRefs()
	{
		SLogger.FUNCTION_CALL(TAG);

		ResourceFinder resFinder = ResourceFinder.getInstance();
		views = new ViewHolder();

        views.layFRM_TouchScreen                        = (FrameLayout)		resFinder.findView(fragmentView,  "layFRM_TouchScreen");

		views.layFRM_VideoScreenParent                  = (FrameLayout)		resFinder.findView(fragmentView,  "layFRM_VideoScreenParent");
		views.layFRM_VideoScreenSizeRef                 = (FrameLayout)		resFinder.findView(fragmentView,  "layFRM_VideoScreenSizeRef");
		views.layFRM_VideoScreen                        = (FrameLayout)		resFinder.findView(fragmentView,  "layFRM_VideoScreen");
		views.layLIN_RecordingStatus                    = (LinearLayout)	resFinder.findView(fragmentView,  "layLIN_RecordingStatus");
		views.text_RecordingTime                        = (TextView)		resFinder.findView(fragmentView,  "text_RecordingTime");
		views.img_PausedMark                            = (ImageView)		resFinder.findView(fragmentView,  "img_PausedMark");
		views.layFRM_AudioBackground                    = (FrameLayout)		resFinder.findView(fragmentView,  "layFRM_AudioBackground");
		views.layFRM_FileBackground                     = (FrameLayout)		resFinder.findView(fragmentView,  "layFRM_FileBackground");
		views.layFRM_CaptionScreen                      = (FrameLayout)		resFinder.findView(fragmentView,  "layFRM_CaptionScreen");


        views.layFRM_PlayerNotificationRoot             = (FrameLayout)		resFinder.findView(fragmentView,  "layFRM_PlayerNotificationRoot");
        views.text_PlayerNotiChannelName                = (TextView)		resFinder.findView(fragmentView,  "text_PlayerNotiChannelName");
        views.text_PlayerNotiProgramNameOrEtc           = (TextView)		resFinder.findView(fragmentView,  "text_PlayerNotiProgramNameOrEtc");
        views.pgr_PlayerNotiSpin                        = (ImageView)		resFinder.findView(fragmentView,  "pgr_PlayerNotiSpin");
    }

    /**
     * Lets code that only holds the fragment view get the holder through getTag.
     */
    private void attachViewHolder() {
        fragmentView.setTag(views);
    }

    /**
     * Needs the fragment to be attached, because getActivity supplies the window service. Width
     * and height are those of the current rotation.
     */
    private void retriveScreenStatus() {
        SLogger.FUNCTION_CALL(TAG);
        Display display = ((WindowManager) param.fragment.getActivity().getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay();
        this.screenWidth = display.getWidth();
        this.screenHeight = display.getHeight();
        this.screenOrientation = display.getRotation();
    }


    /**
     * Keeps the same LayoutParams objects the views hold. resizeVideoScreen edits the video
     * frame's object in place, so videoScreen here reflects those sizes.
     */
    private void retiveSplitScreenParams()
	{
		SLogger.FUNCTION_CALL(TAG);
		this.splitScreenParams.videoParent		= views.layFRM_VideoScreenParent.getLayoutParams();
		this.splitScreenParams.videoScreen		= views.layFRM_VideoScreen.getLayoutParams();
    }

	private class SplitScreenParams {
		public ViewGroup.LayoutParams	videoParent, videoScreen;
		public ViewGroup.LayoutParams	landLeft;
    }

	//------------------------------------------------------------------------------------------------------
    //  Fragment LifeCycle Events
    //------------------------------------------------------------------------------------------------------
    public void onAttach(Activity activity) {
        SLogger.FUNCTION_CALL(TAG, activity);
        this.parentActivity = activity;
    }

    /**
     * Registers this instance under a fixed key so other code can fetch it from InstanceBowl.
     */
    public void onCreate(Bundle savedInstanceState) {
        SLogger.FUNCTION_CALL(TAG, savedInstanceState);
        InstanceBowl.getInstance().put("core.PlayerFragmentCore", this);
        engine = BREngine.getInstance();
        // Balanced by decRefCount in onDestroy, so the engine stays held across view re-creation.
        engine.incRefCount();
    }

    /**
     * The order matters: ids before inflate, inflate before view lookup, and view lookup before
     * every step that touches views. The recording display starts reset to 00:00:00 and hidden.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SLogger.FUNCTION_CALL(TAG, inflater, container, savedInstanceState);
        retrieveResourceId();
        fragmentView = inflater.inflate(ResourceId.frag_player, container, false);
        retriveUIObjRefs();
        retriveScreenStatus();
        retiveSplitScreenParams();
        registerUIActionHandler();
        clearRecordingStatus();
        hideRecordingStatus();
        attachViewHolder();
        setScreenLayoutChangeListener();

        return fragmentView;
    }

    public void onPause() {
        SLogger.FUNCTION_CALL(TAG);
    }

    public void onStop() {
        SLogger.FUNCTION_CALL(TAG);
    }

    public void onDestroyView() {
        SLogger.FUNCTION_CALL(TAG);
    }

	/**
	 * Uses engine without a null check, so onCreate must have run first. It removes the key that
	 * onCreate registered.
	 */
	public void onDestroy() {
		SLogger.FUNCTION_CALL(TAG);
		engine.decRefCount();
        InstanceBowl.getInstance().remove("core.PlayerFragmentCore");
	}


	//------------------------------------------------------------------------------------------------------
	//  Functionalities
	//------------------------------------------------------------------------------------------------------
    private void registerUIActionHandler() {
        // A single tap and a slow fling both toggle fullscreen. A fast horizontal fling asks for
        // the next or previous channel. Gesture callbacks send to coreMessageHandler without a
        // null check, so setCoreMessageHandler must come before the first touch.
        SLogger.FUNCTION_CALL(TAG);
        GestureDetector gestureDetector  = new GestureDetector(new GestureDetector.OnGestureListener() {
            public boolean onSingleTapUp(MotionEvent e) {
                SLogger.FUNCTION_CALL(TAG, "VideoScreen Gesture - onSingleTapUp", e);
                coreMessageHandler.sendEmptyMessage(CoreMessage.NOTIFY_FULLSCREEN_TOGGLE);
                return false;
            }

            public void onShowPress(MotionEvent e) {
                SLogger.FUNCTION_CALL(TAG, "VideoScreen Gesture");
            }

            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                SLogger.FUNCTION_CALL(TAG, "VideoScreen Gesture");
                return false;
            }

            public void onLongPress(MotionEvent e) {
                SLogger.FUNCTION_CALL(TAG, "VideoScreen Gesture");
            }

            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                SLogger.FUNCTION_CALL(TAG, "VideoScreen Gesture - onFling", e1, e2, velocityX, velocityY);

                // a slow fling counts as a tap, a fast one switches direction by its sign
                if (Math.abs(velocityX) < 500) {
                    coreMessageHandler.sendEmptyMessage(CoreMessage.NOTIFY_FULLSCREEN_TOGGLE);
                }else{
                    Message msg = new Message();
                    // arg1 is always 0 for swipe requests from this path.
                    msg.arg1 = 0;
                    if(velocityX<0) {
                        msg.what = CoreMessage.CHANNEL_SWIPE_NEXT_TUNE_REQUEST;
                    }
                    else{
                        msg.what = CoreMessage.CHANNEL_SWIPE_PREVIOUS_TUNE_REQUEST;
                    }
                    coreMessageHandler.sendMessage(msg);
                }

                return false;
            }

            public boolean onDown(MotionEvent e) {
                SLogger.FUNCTION_CALL(TAG, "VideoScreen Gesture");
                return false;
            }
        });

        views.layFRM_TouchScreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SLogger.FUNCTION_CALL(TAG, "views.layFRM_VideoScreen.setOnTouchListener");
                // Every event goes to the detector, and returning true consumes it. The view
                // therefore keeps receiving the rest of each gesture even though onDown returns
                // false.
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Gives the engine the video frame. If the layout has a caption frame, it gives that frame
     * with captionScreenTag and then looks up the TextView carrying the tag. If no view carries
     * it, text_CaptionArea stays null and setCaptionVisibility does nothing.
     */
    public void registerVideoScreen() {
        SLogger.FUNCTION_CALL(TAG);
        engine.setVideoView(views.layFRM_VideoScreen);

        if(views.layFRM_CaptionScreen != null) {
            SLogger.i(TAG, "registerVideoScreen()-caption");
            engine.setView(views.layFRM_CaptionScreen, BREngine.VT_Caption, captionScreenTag);
            views.text_CaptionArea = (TextView)fragmentView.findViewWithTag(captionScreenTag);
        }

    }

    /**
     * Clears both engine registrations. text_CaptionArea keeps its last reference.
     */
    public void unregisterVideoScreen() {
        SLogger.FUNCTION_CALL(TAG);
        engine.setVideoView(null);
        if(views.layFRM_CaptionScreen != null) {
            SLogger.i(TAG, "unregisterVideoScreen()-caption");
            engine.setView(null, BREngine.VT_Caption, null);
        }
    }

    /**
     * Returns early when there is no caption frame or no caption TextView. INVISIBLE hides the
     * text but keeps its layout space.
     */
    public void setCaptionVisibility(boolean visibility){
        SLogger.FUNCTION_START(TAG, visibility);
        if( views.layFRM_CaptionScreen == null || views.text_CaptionArea == null) return;

        if(visibility) {
            SafeCall.setVisibility(views.text_CaptionArea, View.VISIBLE);
        } else{
            SafeCall.setVisibility(views.text_CaptionArea, View.INVISIBLE);
        }
        SLogger.FUNCTION_RETURN(TAG);
    }


    public void hideRecordingStatus() {
        SLogger.FUNCTION_START(TAG);
        SafeCall.setVisibility(views.layLIN_RecordingStatus, View.GONE);
        SLogger.FUNCTION_RETURN(TAG);
    }

    public void showRecordingStatus() {
        SLogger.FUNCTION_START(TAG);
        SafeCall.setVisibility(views.layLIN_RecordingStatus, View.VISIBLE);
        SLogger.FUNCTION_RETURN(TAG);
    }

    /**
     * Shows the time elapsed since recStartAt. For example, recStartAt 10000 and currentAirTime
     * 75000 give a duration of 65000, which Util.getDurationHMSString formats. A duration of zero
     * or less leaves the last text in place.
     */
    public void updateRecordingStatus(long currentAirTime) {
        SLogger.FUNCTION_START(TAG, currentAirTime);

        if (recStartAt <= 0) {
            SLogger.FUNCTION_RETURN(TAG);
            return;
        }

        long duration = currentAirTime - recStartAt;
        if (0 < duration) {
            SafeCall.setText(views.text_RecordingTime, Util.getDurationHMSString(duration));
        }
        SLogger.FUNCTION_RETURN(TAG);
    }

    /**
     * Resets both the start time and the displayed clock, so later updates stay silent until
     * setRecordingStartAirTime is called again.
     */
    public void clearRecordingStatus() {
        SLogger.FUNCTION_CALL(TAG);
        recStartAt = 0;
        SafeCall.setText(views.text_RecordingTime, "00:00:00");
    }

    /**
     * Only arms the clock. showRecordingStatus is a separate call.
     */
    public void setRecordingStartAirTime(long startAtAirTime) {
        SLogger.FUNCTION_CALL(TAG, startAtAirTime);
        recStartAt = startAtAirTime;
    }

    /**
     * Shows the mark and queues a hide 1000 ms later. Each call queues its own hide, so after
     * overlapping calls the mark disappears 1000 ms after the first one.
     */
    public void showPausedNotifyMark() {
        SLogger.FUNCTION_CALL(TAG);
        SafeCall.setVisibility(views.img_PausedMark, View.VISIBLE);
        handler_PausedNotifyEraser.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Created with the no-argument Handler constructor when this object is constructed, so it is
     * bound to the Looper of that thread.
     */
    private Handler handler_PausedNotifyEraser = new Handler() {
        public void handleMessage(Message msg) {
            SafeCall.setVisibility(views.img_PausedMark, View.GONE);
        }
    };


    /**
     * Does nothing for a null channel. Otherwise it shows the channel name and the program airing
     * at DataManager's current air time, or a single space when none is found. It starts the
     * spinner and shows the notification root.
     */
    public void showChannelTuneNotification(Channel ch){
        SLogger.FUNCTION_START(TAG, ch);
        if(ch == null) {
            SLogger.FUNCTION_RETURN(TAG, "ch is null");
            return;
        }
        SafeCall.setText(views.text_PlayerNotiChannelName, ch.getName()) ;
        Program current = ch.getProgramList().getCurrentProgram(DataManager.getInstance().getAirTimeMilli()) ;

        if(current != null) {
            SafeCall.setText(views.text_PlayerNotiProgramNameOrEtc, current.getName());
        } else {
            SafeCall.setText(views.text_PlayerNotiProgramNameOrEtc, " ") ;
        }

        SafeCall.setVisibility(views.text_PlayerNotiChannelName, View.VISIBLE) ;
        SafeCall.setVisibility(views.text_PlayerNotiProgramNameOrEtc, View.VISIBLE) ;
        SafeCall.startImageViewAnimation(parentActivity, views.pgr_PlayerNotiSpin, ResourceId.spinning_wheel_animation);
        SafeCall.setVisibility(views.layFRM_PlayerNotificationRoot, View.VISIBLE) ;
        SLogger.FUNCTION_RETURN(TAG);
    }
    /**
     * Hides the channel name with INVISIBLE, so its space stays. It shows the weak-signal string
     * resource in the second line and stops the spinner.
     */
    public void showWeekSignalNotification(){
        SLogger.FUNCTION_START(TAG);
        SafeCall.setText(views.text_PlayerNotiProgramNameOrEtc, ResourceId.msg_week_signal);
        SafeCall.setVisibility(views.text_PlayerNotiChannelName, View.INVISIBLE) ;
        SafeCall.setVisibility(views.text_PlayerNotiProgramNameOrEtc, View.VISIBLE) ;
        SafeCall.stopImageViewAnimation(views.pgr_PlayerNotiSpin) ;
        SafeCall.setVisibility(views.layFRM_PlayerNotificationRoot, View.VISIBLE) ;
        SLogger.FUNCTION_RETURN(TAG);
    }

    /**
     * Same layout as the weak-signal case but with the no-channel string resource.
     */
    public void showNoChannelNotification(){
        SLogger.FUNCTION_START(TAG);

        SafeCall.setText(views.text_PlayerNotiProgramNameOrEtc, ResourceId.msg_no_channel_avil);
        SafeCall.setVisibility(views.text_PlayerNotiChannelName, View.INVISIBLE) ;
        SafeCall.setVisibility(views.text_PlayerNotiProgramNameOrEtc, View.VISIBLE) ;
        SafeCall.stopImageViewAnimation(views.pgr_PlayerNotiSpin) ;
        SafeCall.setVisibility(views.layFRM_PlayerNotificationRoot, View.VISIBLE) ;
        SLogger.FUNCTION_RETURN(TAG);
    }

    /**
     * Stops the spinner before hiding the root, so the animation does not keep running on a hidden
     * view.
     */
    public void clearNotification(){
        SLogger.FUNCTION_START(TAG);
        SafeCall.stopImageViewAnimation(views.pgr_PlayerNotiSpin) ;
        SafeCall.setVisibility(views.layFRM_PlayerNotificationRoot, View.GONE);
        SLogger.FUNCTION_RETURN(TAG);
    }



    /**
     * TV mode: the video parent, video frame and caption frame are visible, and both backgrounds
     * are gone.
     */
    public void changeToTVOnAirMode(){
        SLogger.FUNCTION_START(TAG);
        SafeCall.setVisibility(views.layFRM_VideoScreenParent, View.VISIBLE);
        SafeCall.setVisibility(views.layFRM_VideoScreen, View.VISIBLE);
        SafeCall.setVisibility(views.layFRM_CaptionScreen, View.VISIBLE);
        SafeCall.setVisibility(views.layFRM_AudioBackground, View.GONE);
        SafeCall.setVisibility(views.layFRM_FileBackground, View.GONE);

        SLogger.FUNCTION_RETURN(TAG);
    }

    /**
     * Radio mode: the parent stays visible while the video and caption frames are gone, so only
     * the audio background shows.
     */
    public void changeToRadioOnAirMode(){
        SLogger.FUNCTION_START(TAG);
        SafeCall.setVisibility(views.layFRM_VideoScreenParent, View.VISIBLE);
        SafeCall.setVisibility(views.layFRM_VideoScreen, View.GONE);
        SafeCall.setVisibility(views.layFRM_CaptionScreen, View.GONE);
        SafeCall.setVisibility(views.layFRM_AudioBackground, View.VISIBLE);
        SafeCall.setVisibility(views.layFRM_FileBackground, View.GONE);
        SLogger.FUNCTION_RETURN(TAG);
    }

    /**
     * File mode hides any notification. It sets the video frame visible inside a gone parent, so
     * no video shows until setVisibileFileModeVideoScreen(true) shows the parent, and the file
     * background shows meanwhile.
     */
    public void changeToFileMode(){
        SLogger.FUNCTION_START(TAG);
        clearNotification(); // hide
        SafeCall.setVisibility(views.layFRM_VideoScreenParent, View.GONE);
        SafeCall.setVisibility(views.layFRM_VideoScreen, View.VISIBLE);
        SafeCall.setVisibility(views.layFRM_CaptionScreen, View.GONE);
        SafeCall.setVisibility(views.layFRM_AudioBackground, View.GONE);
        SafeCall.setVisibility(views.layFRM_FileBackground, View.VISIBLE);
        SLogger.FUNCTION_RETURN(TAG);
    }

    /**
     * Within file mode, true shows the video parent and captions in place of the file background.
     * false does the reverse. The audio background stays gone in both cases.
     */
    public void setVisibileFileModeVideoScreen(boolean val) {
        SLogger.FUNCTION_START(TAG);
        if(val) {
            SafeCall.setVisibility(views.layFRM_VideoScreenParent, View.VISIBLE);
            SafeCall.setVisibility(views.layFRM_CaptionScreen, View.VISIBLE);
            SafeCall.setVisibility(views.layFRM_FileBackground, View.GONE);
            SafeCall.setVisibility(views.layFRM_AudioBackground, View.GONE);
        }else{
            SafeCall.setVisibility(views.layFRM_VideoScreenParent, View.GONE);
            SafeCall.setVisibility(views.layFRM_CaptionScreen, View.GONE);
            SafeCall.setVisibility(views.layFRM_FileBackground, View.VISIBLE);
            SafeCall.setVisibility(views.layFRM_AudioBackground, View.GONE);
        }
        SLogger.FUNCTION_RETURN(TAG);
    }

    /**
     * true shows only the audio background. false gives the same state as
     * setVisibileFileModeVideoScreen(false).
     */
    public void setVisibileFileModeRadioIndicatorScreen(boolean val){
        SLogger.FUNCTION_START(TAG);
        if(val) {
            SafeCall.setVisibility(views.layFRM_VideoScreenParent, View.GONE);
            SafeCall.setVisibility(views.layFRM_CaptionScreen, View.GONE);
            SafeCall.setVisibility(views.layFRM_FileBackground, View.GONE);
            SafeCall.setVisibility(views.layFRM_AudioBackground, View.VISIBLE);
        }else{
            SafeCall.setVisibility(views.layFRM_VideoScreenParent, View.GONE);
            SafeCall.setVisibility(views.layFRM_CaptionScreen, View.GONE);
            SafeCall.setVisibility(views.layFRM_FileBackground, View.VISIBLE);
            SafeCall.setVisibility(views.layFRM_AudioBackground, View.GONE);
        }
        SLogger.FUNCTION_RETURN(TAG);
    }


    private void setScreenLayoutChangeListener(){
        // The resize is posted to a handler rather than done here, so the new layout params are
        // applied after the current layout pass. It runs when the reference frame's bounds move or
        // when the video frame is 0x0.
        views.layFRM_VideoScreenSizeRef.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if(isLayoutSizeChanged(left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) || isVideoScreenShrinked())
                    {
                        handler_VideoScreenResize.sendEmptyMessage(0);
                    }
            }
        });
    }

    /**
     * True if any edge differs from its old value, which includes a pure move with the same size.
     */
    private boolean isLayoutSizeChanged(int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if(((left != oldLeft) || (right != oldRight)) || ((top != oldTop) || (bottom != oldBottom))){
            return true;
        }else{
            return false;
        }
    }

    /**
     * True after shrinkVideoScreen, so the next layout of the reference frame restores the video
     * frame even when its bounds did not change.
     */
    private boolean isVideoScreenShrinked() {
        if( (views.layFRM_VideoScreen.getWidth() == 0) && (views.layFRM_VideoScreen.getHeight() == 0) ){
            return true;
        } else {
            return false;
        }
    }

    private Handler handler_VideoScreenResize = new Handler() {
        public void handleMessage(Message msg) {
            relocateVideoScreen();
        }
    };

    /**
     * The cast requires the video frame's parent to be a FrameLayout. Setting the params back
     * makes the view lay itself out again.
     */
    private void resizeVideoScreen(int width, int height){
        FrameLayout.LayoutParams params =(FrameLayout.LayoutParams) views.layFRM_VideoScreen.getLayoutParams();
        params.width = width;
        params.height = height;
        views.layFRM_VideoScreen.setLayoutParams(params);

    }

    public void shrinkVideoScreen(){
       resizeVideoScreen(0, 0);
    }

    // fits the source size into the size reference area, keeping its aspect ratio
    public void relocateVideoScreen() {
        double resizeRatio, tempRatioWidth, tempRatioHeight;
        int videoScreenWidth, videoScreenHeight;
        int screenMaxWidth, screenMaxHeight;

        screenMaxWidth = views.layFRM_VideoScreenSizeRef.getWidth();
        screenMaxHeight = views.layFRM_VideoScreenSizeRef.getHeight();

        // An unknown source size fills the reference area instead of dividing by zero.
        if ((srcWidth == 0) || (srcHeight == 0)) {
            resizeVideoScreen(screenMaxWidth, screenMaxHeight);
            return;
        }

        tempRatioWidth = ((double) screenMaxWidth / srcWidth);
        tempRatioHeight = ((double) screenMaxHeight / srcHeight);

        if (tempRatioWidth > tempRatioHeight) {
            resizeRatio = tempRatioHeight;
        }else{
            resizeRatio = tempRatioWidth;
        }


        // The int casts truncate, so the result can be up to one pixel short of the reference
        // edge.
        videoScreenWidth = (int) (srcWidth * resizeRatio);
        videoScreenHeight = (int) (srcHeight * resizeRatio);

        SLogger.i(TAG, "resizeRatio:%f ", resizeRatio);
        SLogger.i(TAG, "srcWith:%d    srcHeight:%d ", srcWidth, srcHeight);
        SLogger.i(TAG, "Changed to - videoSceenWidth:%d    videoScreenHeight:%d ", videoScreenWidth, videoScreenHeight);

        resizeVideoScreen(videoScreenWidth, videoScreenHeight);
    }



}
