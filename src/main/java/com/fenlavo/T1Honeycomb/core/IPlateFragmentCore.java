/*
 * Backs a fragment's info plate by inflating its layout, binding its views by resource name and
 * showing either on-air channel and program details or the state of a recorded file being played.
 * Button clicks and seek-bar drags are not handled here; each is turned into a CoreMessage code
 * and sent to the Handler given through setCoreMessageHandler. The filePlayMode flag splits the
 * public setters into two groups: setChannel, setProgram and updateProgramProgress return early
 * while it is true, and the file-play methods that check it return early while it is false. The
 * lifecycle methods must run through onCreateView before any setter, since those read the view
 * fields that it fills.
 */
package com.fenlavo.T1Honeycomb.core;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlavo.InstanceBowl;
import com.fenlavo.ResourceFinder;
import com.fenlavo.SLogger;
import com.fenlavo.SafeCall;
import com.fenlavo.Util;
import com.fenlavo.t1data.Channel;
import com.fenlavo.t1data.FileProgram;
import com.fenlavo.t1data.Program;

public class IPlateFragmentCore {
    private static final String TAG = "T1Honeycomb.core";
    private static final String LogPrefix = "IPlateFragmentCore-";
    private Parameter param = null;
    private Activity parentActivity = null;
    private View fragmentView = null;

    private TextView text_IPlateChName;

    private TextView text_IPlateProgram;
    private TextView text_IPlateStartTime;
    private TextView text_IPlateEndTime;
    /**
     * Program now shown in air mode, or null. setProgram compares its id to skip redrawing, and
     * updateProgramProgress measures elapsed time from its start.
     */
    private Program currentProgram = null;

    private ProgressBar pgr_IPlateCurrEventProgress;
    private SeekBar seek_IPlateCurrFilePosition;

    private ImageButton btn_IPlateRec;
    private ImageButton btn_IPlateStop;
    private ImageButton btn_IPlatePlay;
    private ImageButton btn_IPlatePause;
    /**
     * Recorded file now shown, or null. The play click asks it whether playback is paused, and
     * notifyFileStopped reads its duration.
     */
    private FileProgram currentFileProgram = null;

    private TextView text_IPlateSynopsis;

    private ScrollView scr_IPlateInfoArea;
    /**
     * Chooses which group of setters has effect. It starts false, so a new instance behaves as air
     * mode, and it changes only in the three changeTo methods.
     */
    private boolean filePlayMode = false;

    private Channel currentChannel = null;

    private DataManager dataManager = null;

    /**
     * Receives every UI action. The listeners use it without a null check, so it must be set
     * before the user can press anything.
     */
    private Handler coreMessageHandler;

    public TextView getStartTimeTextView() {
        return text_IPlateStartTime;
    }
    public ProgressBar getCurrEventProgress() {
        return pgr_IPlateCurrEventProgress;
    }
    public SeekBar getCurrFilePosition() {
        return seek_IPlateCurrFilePosition;
    }
    public TextView getEndTimeTextView() {
        return text_IPlateEndTime;
    }
    public ScrollView getInfoAreaScrollView() {
        return scr_IPlateInfoArea;
    }
    public TextView getChNameTextView() {
        return text_IPlateChName;
    }
    public TextView getProgramTextView() {
        return text_IPlateProgram;
    }
    public TextView getSynopsisTextView() {
        return text_IPlateSynopsis;
    }

    /**
     * Only checks and stores the parameter and touches no view. A null param or a null
     * param.fragment throws a plain Exception, so a half-built instance is never returned.
     */
    public IPlateFragmentCore(Parameter param)  throws Exception {
        SLogger.FUNCTION_START(TAG);
        if (param == null) {
            throw new Exception("param is null");
        }

        if (param.fragment == null) {
            throw new Exception("pairFragment is null");
        }

        this.param = param;

        SLogger.FUNCTION_RETURN(TAG);
    }



    public void setCoreMessageHandler(Handler msgHandler) {
        coreMessageHandler = msgHandler;
    }

    /**
     * Resolves the layout id by name at run time into the static ResourceId field, which holds 0
     * until this runs. onCreateView calls it directly before inflating.
     */
    private void retrieveResourceId() {
        SLogger.FUNCTION_START(TAG);
        ResourceId.frag_iplate = ResourceFinder.getInstance().findResourceId("layout", "frag_iplate");
        SLogger.FUNCTION_RETURN(TAG);
    }

    /**
     * Each lookup searches fragmentView by id name, so this must follow inflation. The casts
     * assume the layout declares these view types under these names.
     */
    private void retrieveUIObjRefs() {
        SLogger.FUNCTION_START(TAG);
        ResourceFinder resFinder = ResourceFinder.getInstance();
        text_IPlateStartTime = (TextView)resFinder.findView(fragmentView, "text_IPlateStartTime");
        pgr_IPlateCurrEventProgress = (ProgressBar)resFinder.findView(fragmentView, "pgr_IPlateCurrEventProgress");
        seek_IPlateCurrFilePosition = (SeekBar)resFinder.findView(fragmentView, "seek_IPlateCurrFilePosition");
        text_IPlateEndTime = (TextView)resFinder.findView(fragmentView, "text_IPlateEndTime");
        btn_IPlateRec = (ImageButton)resFinder.findView(fragmentView, "btn_IPlateRec");
        btn_IPlateStop = (ImageButton)resFinder.findView(fragmentView, "btn_IPlateStop");
        btn_IPlatePlay = (ImageButton)resFinder.findView(fragmentView, "btn_IPlatePlay");
        btn_IPlatePause = (ImageButton)resFinder.findView(fragmentView, "btn_IPlatePause");
        scr_IPlateInfoArea = (ScrollView)resFinder.findView(fragmentView, "scr_IPlateInfoArea");

        text_IPlateChName = (TextView)resFinder.findView(fragmentView, "text_IPlateChName");

        text_IPlateProgram = (TextView)resFinder.findView(fragmentView, "text_IPlateProgram");
        text_IPlateSynopsis = (TextView)resFinder.findView(fragmentView, "text_IPlateSynopsis");
        SLogger.FUNCTION_RETURN(TAG);
    }

    /**
     * The four buttons are wired through SafeCall, but the seek-bar listener is set directly, so
     * the seek bar must exist in the layout.
     */
    private void registerUIActionHandler() {
        SLogger.FUNCTION_START(TAG);

        SafeCall.setOnClickListener(btn_IPlateRec, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SLogger.FUNCTION_CALL(TAG, "Record Button Click");
                coreMessageHandler.sendEmptyMessage(CoreMessage.REC_START_REQUEST);
            }
        });

        SafeCall.setOnClickListener(btn_IPlateStop, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SLogger.FUNCTION_CALL(TAG, "RecordStop Button Click");
                coreMessageHandler.sendEmptyMessage(CoreMessage.REC_STOP_REQUEST);
            }
        });

        SafeCall.setOnClickListener(btn_IPlatePlay, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SLogger.FUNCTION_CALL(TAG, "Play Button Click");

                // resume when paused, otherwise play from the start
                if (currentFileProgram.isPaused())
                    coreMessageHandler.sendEmptyMessage(CoreMessage.RESUME_RECORDED_FILE);
                else
                    coreMessageHandler.sendEmptyMessage(CoreMessage.REPLAY_RECORDED_FILE);
            }
        });

        SafeCall.setOnClickListener(btn_IPlatePause, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SLogger.FUNCTION_CALL(TAG, "Pause Button Click");

                coreMessageHandler.sendEmptyMessage(CoreMessage.PAUSE_RECORDED_FILE);
            }
        });

        seek_IPlateCurrFilePosition.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SLogger.FUNCTION_CALL(TAG, "FilePos SeekBar", seekBar);
                // A full Message is built, not an empty one, because the release position has to
                // travel in arg1.
                Message msg = new Message();
                msg.what = CoreMessage.JUMP_TO_RECORDED_FILE;
                // The jump target is where the thumb was released.
                msg.arg1 = seekBar.getProgress();
                coreMessageHandler.sendMessage(msg);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                SLogger.FUNCTION_CALL(TAG, "FilePos SeekBar", seekBar);
                // Touching the seek bar sends the same message as the pause button, so playback
                // halts while the thumb is dragged, and release sends the jump with the new
                // position.
                coreMessageHandler.sendEmptyMessage(CoreMessage.PAUSE_RECORDED_FILE);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This only logs. Programmatic setProgress calls from updateFileProgramProgress
                // also arrive here, with fromUser false.
                SLogger.FUNCTION_CALL(TAG, "FilePos SeekBar", seekBar, progress, fromUser);
            }
        });



        SLogger.FUNCTION_RETURN(TAG);
    }

    /**
     * Blanks only the channel name, program title and synopsis. The times and progress are left
     * for setProgram to reset.
     */
    private void clearUIContents() {
        SLogger.FUNCTION_CALL(TAG);
        SafeCall.setText(text_IPlateChName, " ");
        SafeCall.setText(text_IPlateProgram, " ");
        SafeCall.setText(text_IPlateSynopsis, " ");
    }

    public void onAttach(Activity activity) {
        SLogger.FUNCTION_CALL(TAG, activity);
        parentActivity = activity;
    }

    /**
     * Publishes this instance under a fixed key so other code can fetch it. onDestroy removes the
     * same key, so the two strings must stay identical.
     */
    public void onCreate(Bundle savedInstanceState) {
        SLogger.FUNCTION_CALL(TAG, savedInstanceState);
        InstanceBowl.getInstance().put("core.IPlateFragmentCore", this);
    }

    /**
     * The order is fixed: resolve the id, inflate, look up the views, attach listeners, then clear
     * text. Each step needs the one before it. attachToRoot is false, so the container does not
     * get the view here; the returned view is handed back to the caller.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SLogger.FUNCTION_START(TAG, inflater, container, savedInstanceState);
        retrieveResourceId();
        fragmentView = inflater.inflate(ResourceId.frag_iplate, container, false);
        retrieveUIObjRefs();
        registerUIActionHandler();
        clearUIContents();

        dataManager = DataManager.getInstance();

        SLogger.FUNCTION_RETURN(TAG, fragmentView);
        return fragmentView;
    }

    public void onPause() {
        SLogger.FUNCTION_CALL(TAG);
    }

    public void onDestroyView() {
        SLogger.FUNCTION_CALL(TAG);
    }

    public void onDestroy() {
        SLogger.FUNCTION_CALL(TAG);
        InstanceBowl.getInstance().remove("core.IPlateFragmentCore");
    }

    /**
     * A non-null channel has its current program picked from its program list at airTimeMilli, and
     * that program is passed to setProgram. A null channel blanks the name and clears the program.
     * In file mode even currentChannel stays untouched.
     */
    public void setChannel(Channel toSet, long airTimeMilli) {
        SLogger.FUNCTION_START(TAG, toSet, airTimeMilli);
        if (filePlayMode) {
            SLogger.e(TAG, "IPlate currently under file play mode ignore it");
            SLogger.FUNCTION_RETURN(TAG);
            return;
        }
        if (toSet != null) {
            currentChannel = toSet;
            SafeCall.setText(text_IPlateChName, toSet.getName());
            setProgram(toSet.getProgramList().getCurrentProgram(airTimeMilli));
        }
        else {
            SafeCall.setText(text_IPlateChName, " ");
            setProgram(null);
        }
        SLogger.FUNCTION_RETURN(TAG);
    }

    /**
     * A program with id 0 is treated like null: the times show "00:00" and the progress bar max is
     * 0. A program whose id matches currentProgram is not redrawn, so repeated calls with the same
     * program do not snap the progress back to 0. A new program sets the max to its duration in
     * ms; a 60-minute program gives 3600000.
     */
    public void setProgram(Program program) {
        SLogger.FUNCTION_START(TAG, program);
        if (filePlayMode) {
            SLogger.e(TAG, "IPlate currently under file play mode ignore it");
            SLogger.FUNCTION_RETURN(TAG);
            return;
        }
        if ((program == null) || (program.getId() == 0)) {
            SLogger.i(TAG, "IPlateFragmentCore-setProgram() null or invalid id");

            SafeCall.setText(text_IPlateStartTime, "00:00");
            SafeCall.setText(text_IPlateEndTime, "00:00");
            SafeCall.setText(text_IPlateProgram, " ");
            SafeCall.setText(text_IPlateSynopsis, " ");

            SafeCall.setMax(pgr_IPlateCurrEventProgress, 0);
            SafeCall.setProgress(pgr_IPlateCurrEventProgress, 0);

            currentProgram = null;
            currentFileProgram = null;
        }
        else{
            // This branch also clears currentFileProgram, so the air and file references are never
            // both set after a new program is drawn.
            if ((currentProgram == null) || (currentProgram.getId() != program.getId())) {
                SLogger.i(TAG, "setProgram() %d", program.getId());
                SafeCall.setText(text_IPlateStartTime, program.getStartTimeHHMMStr());
                SafeCall.setText(text_IPlateEndTime, program.getEndTimeHHMMStr());
                SafeCall.setText(text_IPlateProgram, program.getName());
                SafeCall.setText(text_IPlateSynopsis, program.getDescription());

                SafeCall.setMax(pgr_IPlateCurrEventProgress, (int)program.getDurationInMilli());
                SafeCall.setProgress(pgr_IPlateCurrEventProgress, 0);

                currentProgram = program;
                currentFileProgram = null;
            }
        }

        // Runs in every branch, including the unchanged-id case, so each call returns the synopsis
        // area to its top.
        scr_IPlateInfoArea.scrollTo(0, 0);
        SLogger.FUNCTION_RETURN(TAG);
    }

    /**
     * The progress is the air time minus the program start, in ms. With a 20:00 start and an air
     * time of 20:15 it is 900000 out of a 3600000 max. Nothing happens until setProgram has stored
     * a program.
     */
    public void updateProgramProgress(long airTimeMilli) {
        if (filePlayMode) {
            SLogger.e(TAG, "IPlate currently under file play mode ignore it");
            SLogger.FUNCTION_RETURN(TAG);
            return;
        }
        if (currentProgram == null) {
            SLogger.w(TAG, "updateProgramProgress() - currentProgram is null");
            SLogger.FUNCTION_RETURN(TAG);
            return;
        }

        SafeCall.setProgress(pgr_IPlateCurrEventProgress, (int)(airTimeMilli - currentProgram.getStartTimeInMilli()));
        SLogger.FUNCTION_RETURN(TAG);
    }

    /**
     * Works only in file mode. A null file resets the plate to a disabled seek bar and a visible
     * but disabled play button. A real file fills the channel name, the title and the end time
     * from its record duration, and sets the seek bar max to the duration in ms. It shows pause in
     * place of play because playback is treated as started. currentProgram is cleared, so the next
     * setProgram redraws even for the same id.
     */
    public void setFileProgramStart(FileProgram fileProgram) {
        SLogger.FUNCTION_START(TAG, fileProgram);
        if (!filePlayMode) {
            SLogger.e(TAG, "IPlate currently under air play mode ignore it");
            SLogger.FUNCTION_RETURN(TAG);
            return;
        }

        if (fileProgram == null) {
            SLogger.i(TAG, "setFileProgram() null or invalid id");

            SafeCall.setText(text_IPlateChName, " ");
            SafeCall.setText(text_IPlateStartTime, "00:00:00");
            SafeCall.setText(text_IPlateEndTime, "00:00:00");
            SafeCall.setText(text_IPlateProgram, " ");
            SafeCall.setText(text_IPlateSynopsis, " ");

            SafeCall.setEnabled(seek_IPlateCurrFilePosition, false);
            SafeCall.setMax(seek_IPlateCurrFilePosition, 0);
            SafeCall.setProgress(seek_IPlateCurrFilePosition, 0);

            currentProgram = null;
            currentFileProgram = null;

            SafeCall.setVisibility(btn_IPlatePlay, View.VISIBLE);
            SafeCall.setEnabled(btn_IPlatePlay, false);
            SafeCall.setVisibility(btn_IPlatePause, View.GONE);
        }
        else {

            SLogger.i(TAG, "setFileProgram() %s", fileProgram.getProgramName());
            SafeCall.setText(text_IPlateChName, fileProgram.getChannelName());
            SafeCall.setText(text_IPlateStartTime, "00:00:00");
            SafeCall.setText(text_IPlateEndTime, fileProgram.getRecordDurationHHMMStr());
            SafeCall.setText(text_IPlateProgram, fileProgram.getProgramName());
            SafeCall.setText(text_IPlateSynopsis, " ");

            SafeCall.setEnabled(seek_IPlateCurrFilePosition, true);
            SafeCall.setMax(seek_IPlateCurrFilePosition, (int)fileProgram.getRecordDurationMilli());
            SafeCall.setProgress(seek_IPlateCurrFilePosition, 0);

            currentProgram = null;
            currentFileProgram = fileProgram;

            SafeCall.setVisibility(btn_IPlatePlay, View.GONE);
            SafeCall.setVisibility(btn_IPlatePause, View.VISIBLE);
        }
        SLogger.FUNCTION_RETURN(TAG);
    }

    /**
     * INVISIBLE keeps the plate's layout space, unlike GONE. fragmentView exists only after
     * onCreateView, and the same holds for show.
     */
    public void hide() {
        SLogger.FUNCTION_CALL(TAG);

        fragmentView.setVisibility(View.INVISIBLE);
    }

    public void show() {
        SLogger.FUNCTION_CALL(TAG);

        fragmentView.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the thumb to the play position and reuses the start-time label to show elapsed time as
     * hours, minutes and seconds. A file must have been set by setFileProgramStart first, or the
     * call only logs a warning.
     */
    public void updateFileProgramProgress(long positionMilli) {
        if (!filePlayMode) {
            SLogger.e(TAG, "IPlate currently under air play mode ignore it");
            SLogger.FUNCTION_RETURN(TAG);
            return;
        }
        if (currentFileProgram == null) {
            SLogger.w(TAG, "updateFileProgramProgress() - currentFileProgram is null");
            SLogger.FUNCTION_RETURN(TAG);
            return;
        }

        SafeCall.setProgress(seek_IPlateCurrFilePosition, (int)positionMilli);
        SafeCall.setText(text_IPlateStartTime, Util.getDurationHMSString(positionMilli));
    }

    public void setEnabledRecordButton(boolean val) {
        SafeCall.setEnabled(btn_IPlateRec, val);
    }

    /**
     * The progress is reset to 0, but currentProgram is kept, so the next updateProgramProgress
     * restores the right value. This mode shows Rec and hides Stop.
     */
    public void changeToAirPlayMode() {
        SLogger.FUNCTION_CALL(TAG);

        filePlayMode = false;

        SafeCall.setProgress(pgr_IPlateCurrEventProgress, 0);
        SafeCall.setVisibility(pgr_IPlateCurrEventProgress, View.VISIBLE);
        SafeCall.setVisibility(seek_IPlateCurrFilePosition, View.GONE);
        SafeCall.setVisibility(btn_IPlateRec, View.VISIBLE);
        SafeCall.setVisibility(btn_IPlateStop, View.GONE);
        SafeCall.setVisibility(btn_IPlatePlay, View.GONE);
        SafeCall.setVisibility(btn_IPlatePause, View.GONE);
    }

    /**
     * Differs from air play only in showing Stop in place of Rec. It leaves the event progress
     * value as it is.
     */
    public void changeToAirRecMode() {
        SLogger.FUNCTION_CALL(TAG);

        filePlayMode = false;

        SafeCall.setVisibility(pgr_IPlateCurrEventProgress, View.VISIBLE);
        SafeCall.setVisibility(seek_IPlateCurrFilePosition, View.GONE);
        SafeCall.setVisibility(btn_IPlateRec, View.GONE);
        SafeCall.setVisibility(btn_IPlateStop, View.VISIBLE);
        SafeCall.setVisibility(btn_IPlatePlay, View.GONE);
        SafeCall.setVisibility(btn_IPlatePause, View.GONE);
    }

    /**
     * setChannel(null, 0) must run while filePlayMode is still false; otherwise its own guard
     * would skip the clear. The clear goes through setProgram(null), which nulls both
     * currentProgram and currentFileProgram. Play is shown but disabled until setFileProgramStart
     * or a notify call changes it.
     */
    public void changeToFielPlayMode() {
        SLogger.FUNCTION_CALL(TAG);

        //clear air play infos
        setChannel(null, 0);

        filePlayMode = true;

        //reset progressbars
        SafeCall.setProgress(seek_IPlateCurrFilePosition, 0);
        SafeCall.setText(text_IPlateStartTime, "00:00:00");
        SafeCall.setText(text_IPlateEndTime, "00:00:00");

        //set visibilities
        SafeCall.setVisibility(pgr_IPlateCurrEventProgress, View.GONE);
        SafeCall.setVisibility(seek_IPlateCurrFilePosition, View.VISIBLE);
        SafeCall.setEnabled(seek_IPlateCurrFilePosition, false);
        SafeCall.setVisibility(btn_IPlateRec, View.GONE);
        SafeCall.setVisibility(btn_IPlateStop, View.GONE);
        SafeCall.setVisibility(btn_IPlatePlay, View.VISIBLE);
        SafeCall.setEnabled(btn_IPlatePlay, false);
        SafeCall.setVisibility(btn_IPlatePause, View.GONE);

    }

    /**
     * Enables dragging the seek bar, which changeToFielPlayMode left disabled, and swaps play for
     * pause.
     */
    public void notifyFilePlayStart() {
        SLogger.FUNCTION_CALL(TAG);

        if (!filePlayMode) {
            SLogger.e(TAG, "IPlate currently under air play mode ignore it");
            SLogger.FUNCTION_RETURN(TAG);
            return;
        }

        SafeCall.setEnabled(seek_IPlateCurrFilePosition, true);
        SafeCall.setVisibility(btn_IPlateRec, View.GONE);
        SafeCall.setVisibility(btn_IPlateStop, View.GONE);
        SafeCall.setVisibility(btn_IPlatePlay, View.GONE);
        SafeCall.setVisibility(btn_IPlatePause, View.VISIBLE);
    }

    /**
     * Swaps pause for an enabled play button. The play click then sends RESUME_RECORDED_FILE if
     * the file reports itself paused. The seek bar is left enabled.
     */
    public void notifyFilePaused() {
        SLogger.FUNCTION_CALL(TAG);

        if (!filePlayMode) {
            SLogger.e(TAG, "IPlate currently under air play mode ignore it");
            SLogger.FUNCTION_RETURN(TAG);
            return;
        }

        SafeCall.setVisibility(btn_IPlateRec, View.GONE);
        SafeCall.setVisibility(btn_IPlateStop, View.GONE);
        SafeCall.setVisibility(btn_IPlatePlay, View.VISIBLE);
        SafeCall.setEnabled(btn_IPlatePlay, true);
        SafeCall.setVisibility(btn_IPlatePause, View.GONE);

    }

    /**
     * Disables the seek bar and clears its pressed state, so the thumb no longer responds or shows
     * a press. Play is re-enabled so the file can be started again.
     */
    public void notifyFileStopped() {
        SLogger.FUNCTION_CALL(TAG);

        if (!filePlayMode) {
            SLogger.e(TAG, "IPlate currently under air play mode ignore it");
            SLogger.FUNCTION_RETURN(TAG);
            return;
        }

        // Puts the thumb at the end of the file when playback stops, if setFileProgramStart gave
        // one.
        if (currentFileProgram != null)
            SafeCall.setProgress(seek_IPlateCurrFilePosition, (int)currentFileProgram.getRecordDurationMilli());
        SafeCall.setEnabled(seek_IPlateCurrFilePosition, false);
        SafeCall.setPressed(seek_IPlateCurrFilePosition, false);

        SafeCall.setVisibility(btn_IPlateRec, View.GONE);
        SafeCall.setVisibility(btn_IPlateStop, View.GONE);
        SafeCall.setVisibility(btn_IPlatePlay, View.VISIBLE);
        SafeCall.setEnabled(btn_IPlatePlay, true);
        SafeCall.setVisibility(btn_IPlatePause, View.GONE);

    }

    public static class Parameter {
        public Fragment fragment;   //인스턴스를 생성한 fragment의 instance
    }

    /**
     * A static holder shared by all instances. Its value is the layout id that retrieveResourceId
     * stores, and it stays 0 until then.
     */
    private static class ResourceId {
        public static int frag_iplate = 0;
    }
}
