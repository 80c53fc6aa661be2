/*
 * Builds and drives a tabbed list screen for a fragment: TV and radio channel lists plus a
 * recorded-file list, each inside a TabHost tab. The owning fragment forwards its lifecycle calls
 * here, and onCreateView inflates the layout, looks up resource ids and views, creates the tabs
 * and wires the click and tab-change listeners. Callers then attach adapters through the
 * build*List methods and switch the screen between plain tab mode, file edit mode, channel edit
 * mode and file-only mode. User actions are not handled here; they become Messages sent to a core
 * Handler found through InstanceBowl. DataManager's channel hide filters are read and changed in
 * place while channels are being edited.
 */
package com.fenlavo.T1Honeycomb.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;

import com.fenlavo.InstanceBowl;
import com.fenlavo.ResourceFinder;
import com.fenlavo.SLogger;
import com.fenlavo.SafeCall;

import java.util.List;

public class FunctionalTabFragmentCore {

    private static final String TAG = "T1Honeycomb.core";
    
    /**
     * These tags name the tabs in newTabSpec, are what setCurrentTabByTag selects, and are
     * compared case-insensitively in the tab-change listener to choose a mode message.
     */
    private static final String TAB_TV = "tv";
    private static final String TAB_RADIO = "radio";
    private static final String TAB_FILE = "file";
    
    /**
     * Obtained once, when the instance is built; it supplies the file-only mode flag and the TV
     * and radio hide-filter lists.
     */
    private DataManager dataManager = DataManager.getInstance();
    /**
     * Set in onAttach and used only as the context of the "apply failed" dialog, so onAttach must
     * run before the Apply button can be pressed.
     */
    private Activity parentActivity = null;
    
    /**
     * Raised only while a show*Tab method switches tabs in code, so the listener ignores that
     * switch and sends no mode-change message back to the core.
     */
    private boolean disableOnTabChange = false;
    /**
     * Only changeToChannelEditMode sets this to true, and the other change* modes set it back to
     * false; the channel item click listeners read it to choose between tuning a channel and
     * toggling its hidden flag.
     */
    private boolean channelEditMode = false;
    
    private View fragmentView = null;
    
    private TabHost tabhost = null;
    
    /**
     * onCreateView overwrites this with the handler stored under "core.CoreMessageHandler",
     * replacing any value passed earlier to setCoreMessageHandler.
     */
    private Handler coreMessageHandler = null;
    
    /**
     * Static, so every instance shares these ids. Each starts at 0 and is refilled by
     * retrieveResourceId on every onCreateView.
     */
    private static class ResourceId {
        public static int frag_tab_list = 0;
        public static int tabhost = 0;
        public static int list_TVChannel = 0;
        public static int list_RadioChannel = 0;
        public static int list_File = 0;
        public static int layLIN_TabListFileEditDoneBtn = 0;
        public static int btn_TabListFileEditDone = 0;
        public static int layLIN_TabListChannelEditApplyCancel = 0;
        public static int btn_TabListChannelEditApply = 0;
        public static int btn_TabListChannelEditCancel = 0;
        public static int fail_ch_edit_apply_title = 0;
        public static int fail_ch_edit_apply_message = 0;
        public static int fail_ch_edit_apply_ok_btn = 0;
        public static int custom_tab_indicator = 0;
    }
    
    private ListView list_TVChannel = null;
    private ListView list_RadioChannel = null;
    private ListView list_File = null;
    
    private LinearLayout layLIN_TabListFileEditDoneBtn = null;
    private Button btn_TabListFileEditDone = null;
    
    private LinearLayout layLIN_TabListChannelEditApplyCancel = null;
    private Button btn_TabListChannelEditApply = null;
    private Button btn_TabListChannelEditCancel = null;
    
    /**
     * Each of these stays null until the matching build*List call, or for good when that call
     * returns early in file-only mode; the edit-mode and notify helpers skip null cores.
     */
    private ChannelListAdapterCore adapterTVCore = null;
    private ChannelListAdapterCore adapterRadioCore = null;
    private FileListAdapterCore adapterFileCore = null;
    
    private Parameter param = null;
    
    /**
     * Settings the caller fills in before construction. The radio and file tabs are created only
     * when their flags are true, and the tab names become the indicator labels.
     */
    public static class Parameter {
        public Fragment fragment = null;
        public boolean useRadioTab = false;
        public boolean useFileTab = false;
        
        public String tabNameTV = null;
        public String tabNameRadio = null;
        public String tabNameFile = null;
    }
    
    /**
     * Rejects a null Parameter or a null fragment with a plain Exception. The reference is kept as
     * given, so later changes the caller makes to its fields will affect tab creation in
     * onCreateView.
     */
    public FunctionalTabFragmentCore (Parameter param) throws Exception {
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
    
    /**
     * Returns null until onCreateView has inflated the layout and retrieveUIObjRefs has looked up
     * the button.
     */
    public Button getEditDoneButton() {
        return btn_TabListFileEditDone;
    }
    
    public FileListAdapterCore getFileListAdapterCore() {
        return adapterFileCore;
    }
    
    /**
     * Set & register Core Message Handler which should be Core. 
     * UI emit message via this handler.
     * @param msgHandler 
     */
    public void setCoreMessageHandler(Handler msgHandler) {
        SLogger.FUNCTION_START(TAG);
        
        coreMessageHandler = msgHandler;
        
        // Only the channel adapter cores that build*List has already created receive the handler.
        // The file adapter core is never passed it here, and adapters built after this call do not
        // get it either.
        if (adapterTVCore != null) {
            adapterTVCore.setCoreMessageHandler(msgHandler);
        }
        
        if (adapterRadioCore != null) {
            adapterRadioCore.setCoreMessageHandler(msgHandler);
        }
        
        SLogger.FUNCTION_RETURN(TAG);
    }
    
    /**
     * Resolves every layout, view, string and drawable id by its resource type and name. The
     * result is stored in ResourceId, and the inflate and findViewById calls that follow depend on
     * it.
     */
    private void retrieveResourceId() {
        SLogger.FUNCTION_START(TAG);
        
        ResourceFinder resFinder = ResourceFinder.getInstance();
        
        //core layout
        ResourceId.frag_tab_list = resFinder.findResourceId("layout", "frag_tab_list");

        //layout items
        ResourceId.tabhost = resFinder.findResourceId("id", "tabhost");
        ResourceId.list_TVChannel = resFinder.findResourceId("id", "list_TVChannel");
        ResourceId.list_RadioChannel = resFinder.findResourceId("id", "list_RadioChannel");
        ResourceId.list_File = resFinder.findResourceId("id", "list_File");
        ResourceId.layLIN_TabListFileEditDoneBtn = resFinder.findResourceId("id", "layLIN_TabListFileEditDoneBtn");
        ResourceId.btn_TabListFileEditDone = resFinder.findResourceId("id", "btn_TabListFileEditDone");
        ResourceId.layLIN_TabListChannelEditApplyCancel = resFinder.findResourceId("id", "layLIN_TabListChannelEditApplyCancel");
        ResourceId.btn_TabListChannelEditApply = resFinder.findResourceId("id", "btn_TabListChannelEditApply");
        ResourceId.btn_TabListChannelEditCancel = resFinder.findResourceId("id", "btn_TabListChannelEditCancel");

        //resource other than layout
        ResourceId.fail_ch_edit_apply_title = resFinder.findResourceId("string", "fail_ch_edit_apply_title");
        ResourceId.fail_ch_edit_apply_message = resFinder.findResourceId("string", "fail_ch_edit_apply_message");
        ResourceId.fail_ch_edit_apply_ok_btn = resFinder.findResourceId("string", "fail_ch_edit_apply_ok_btn");
        
        //resource - optional
        ResourceId.custom_tab_indicator = resFinder.findResourceId("drawable", "custom_tab_indicator");
        SLogger.FUNCTION_RETURN(TAG);
    }
    
    /**
     * Needs fragmentView to be inflated first; each lookup uses an id that retrieveResourceId must
     * already have filled in.
     */
    private void retrieveUIObjRefs() {
        SLogger.FUNCTION_START(TAG);
        
        list_TVChannel = (ListView)fragmentView.findViewById(ResourceId.list_TVChannel);
        list_RadioChannel = (ListView)fragmentView.findViewById(ResourceId.list_RadioChannel);
        list_File = (ListView)fragmentView.findViewById(ResourceId.list_File);
        layLIN_TabListFileEditDoneBtn = (LinearLayout)fragmentView.findViewById(ResourceId.layLIN_TabListFileEditDoneBtn);
        btn_TabListFileEditDone = (Button)fragmentView.findViewById(ResourceId.btn_TabListFileEditDone);
        layLIN_TabListChannelEditApplyCancel = (LinearLayout)fragmentView.findViewById(ResourceId.layLIN_TabListChannelEditApplyCancel);
        btn_TabListChannelEditApply = (Button)fragmentView.findViewById(ResourceId.btn_TabListChannelEditApply);
        btn_TabListChannelEditCancel = (Button)fragmentView.findViewById(ResourceId.btn_TabListChannelEditCancel);
        
        SLogger.FUNCTION_RETURN(TAG);
    }
    
    /**
     * When the TabHost view is missing, this logs an error and leaves tabhost null.
     */
    private void createTabHost() {
        SLogger.FUNCTION_START(TAG);
        
        tabhost = (TabHost)fragmentView.findViewById(ResourceId.tabhost);
        
        if (tabhost == null) {
            SLogger.e(TAG, "tabhost is null");
            SLogger.FUNCTION_RETURN(TAG);
        } else {
            // setup() must run on a TabHost found through findViewById before any tab is added, so
            // this call has to come before createChannelTab and createFileTab.
            tabhost.setup();
        }
    }
    
    /**
     * The TV tab is always added, and the radio tab only when useRadioTab is set. Each tab's
     * content is the ListView whose id already exists in the inflated layout.
     */
    private void createChannelTab() {
        SLogger.FUNCTION_START(TAG);
        TabHost.TabSpec spec = tabhost.newTabSpec(TAB_TV);
        spec.setIndicator(param.tabNameTV);
        spec.setContent(ResourceId.list_TVChannel);
        tabhost.addTab(spec);
        
        if (param.useRadioTab) {
            spec = tabhost.newTabSpec(TAB_RADIO);
            spec.setIndicator(param.tabNameRadio);
            spec.setContent(ResourceId.list_RadioChannel);
            tabhost.addTab(spec);
        }
        
        SLogger.FUNCTION_RETURN(TAG);
    }
    
    private void createFileTab() {
        SLogger.FUNCTION_START(TAG);
        if (param.useFileTab) {
            TabHost.TabSpec spec = tabhost.newTabSpec(TAB_FILE);
            spec.setIndicator(param.tabNameFile);
            spec.setContent(ResourceId.list_File);
            tabhost.addTab(spec);
        }
        
        SLogger.FUNCTION_RETURN(TAG);
    }
    
    /**
     * Runs after every tab has been added, because it restyles only the indicator views present in
     * the tab widget at that moment.
     */
    private void applyTabIndicatorDrawable() {
        SLogger.FUNCTION_START(TAG);
        // A zero id is treated as "drawable not found", and the platform's default indicator
        // background is then kept.
        if (ResourceId.custom_tab_indicator != 0) {
            SLogger.i(TAG, "custom_tab_indicator founded. set to tab indicator");
            for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
                tabhost.getTabWidget().getChildAt(i).setBackgroundResource(ResourceId.custom_tab_indicator);
            }
        }
        SLogger.FUNCTION_RETURN(TAG);
    }
    
    /**
     * Counts the visible channels of the current channel tab for the Apply check: any tag other
     * than "tv", the file tab included, reads the radio hide filter.
     */
    private int getCurrentTabsShowCount() {
        List<Boolean> hideFilterList = null;
        
        if (tabhost.getCurrentTabTag().equalsIgnoreCase(TAB_TV)) {
            hideFilterList = dataManager.getChannelList().getTVListHideFilter();
        } else {
            hideFilterList = dataManager.getChannelList().getRadioListHideFilter();
        }
    
        // -1 marks "no filter to judge by" (a null or empty list), which is distinct from 0,
        // meaning every channel is hidden.
        int showCount = -1;
        
        if (hideFilterList == null || hideFilterList.size() == 0) {
            /**
             * uninitialized?
             */
        } else {
            //do calculation
            showCount = 0;
            // Example: a filter of [true, false, false] leaves showCount at 2, because only the
            // two entries that are not hidden are counted.
            for (Boolean isHide : hideFilterList) {
                if (isHide == false) {
                    ++showCount;
                }
            }
        }
        
        return showCount;
    }
    
    private void registerUIActionHandler() {
        // Registered after all tabs exist, so tab creation in onCreateView cannot reach this
        // listener; only later tab switches are seen.
        tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
            @Override
            public void onTabChanged(String tabId) {
                // Returns at once during a programmatic switch made by a show*Tab method, because
                // the platform calls this listener from inside setCurrentTabByTag.
                if (disableOnTabChange){
                    return;
                }
                
                //process tab change!
                if (tabId.equalsIgnoreCase(TAB_FILE)) {
                    // Other tab ids send nothing.
                    coreMessageHandler.sendEmptyMessage(CoreMessage.CHANGE_ENGINE_MODE_FILE);
                    
                } else if (tabId.equalsIgnoreCase(TAB_TV)) {
                    coreMessageHandler.sendEmptyMessage(CoreMessage.CHANGE_ENGINE_MODE_AIR_TV);
                    
                } else if (tabId.equalsIgnoreCase(TAB_RADIO)) {
                    coreMessageHandler.sendEmptyMessage(CoreMessage.CHANGE_ENGINE_MODE_AIR_RADIO);
                }
                
            }});
        
        // Only reports the Done click to the core as FILE_EDIT_DONE; the layout leaves file edit
        // mode when the core later calls a change* method.
        SafeCall.setOnClickListener(btn_TabListFileEditDone, new View.OnClickListener(){

            @Override
            public void onClick(View viewBtn) {
                // Record File Tab - apply button clicked!
                
                //emit event for core and finish file edit mode!
                coreMessageHandler.sendEmptyMessage(CoreMessage.FILE_EDIT_DONE);
                
            }});
        
        SafeCall.setOnClickListener(btn_TabListChannelEditApply, new View.OnClickListener(){

            @Override
            public void onClick(View viewBtn) {
                
                // Only the tab that is current decides. Example: in the TV tab with every TV
                // channel hidden, showCount is 0 and the dialog appears, even if radio channels
                // are still shown.
                int showCount = getCurrentTabsShowCount();
                // With no filter to check, the edit is cancelled instead of applied.
                if (showCount == -1) {
                    //TODO:: what can I do?
                    coreMessageHandler.sendEmptyMessage(CoreMessage.CHANNEL_EDIT_CANCEL);
                    
                } else if (showCount == 0) {
                    //all channel hidden!
                    //current tab's channel list has no channel!
                    //show dialog and stay in channel-edit-mode!
                    
                    AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(parentActivity);
                    // The dialog's button has no listener, so pressing it only dismisses the
                    // dialog and channelEditMode stays true.
                    dlgBuilder.setTitle(ResourceId.fail_ch_edit_apply_title);
                    dlgBuilder.setMessage(ResourceId.fail_ch_edit_apply_message);
                    dlgBuilder.setPositiveButton(ResourceId.fail_ch_edit_apply_ok_btn, null);
                    dlgBuilder.show();
                    
                } else {
                    //emit event for core and finish channel edit mode!
                    coreMessageHandler.sendEmptyMessage(CoreMessage.CHANNEL_EDIT_APPLY);
                }
            }});
        
        // Cancel always sends CHANNEL_EDIT_CANCEL without checking the filters; any restore of the
        // hidden flags has to come from the core's handling of that message.
        SafeCall.setOnClickListener(btn_TabListChannelEditCancel, new View.OnClickListener(){

            @Override
            public void onClick(View viewBtn) {
                //emit event for core and finish channel edit mode!
                coreMessageHandler.sendEmptyMessage(CoreMessage.CHANNEL_EDIT_CANCEL);
                
            }});
    }
    
    /**
     * Stores the host activity for later dialog use.
     */
    public void onAttach(Activity activity) {
        SLogger.FUNCTION_CALL(TAG);
        
        parentActivity = activity;
    }

    /**
     * Registers this instance under the key that onDestroy removes, so the two key strings must
     * stay identical.
     */
    public void onCreate(Bundle savedInstanceState) {
        SLogger.FUNCTION_CALL(TAG);
        
        //register this fragment to instancebowl
        InstanceBowl.getInstance().put("core.FunctionalTabFragmentCore", this);
    }
    
    /**
     * The order of steps matters: ids before inflating, the inflated view before the view lookups,
     * setup before adding tabs, every tab before the indicator styling, and the listeners last.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        SLogger.FUNCTION_START(TAG);

        retrieveResourceId();
        
        // Setup layout
        fragmentView = inflater.inflate(ResourceId.frag_tab_list, container, false);

        retrieveUIObjRefs();
        
        //tab - setup and create host
        createTabHost();
        
        //tab - create channel tab
        if (dataManager.isRecordFileOnlyMode() == false) {
            // In record-file-only mode no channel tabs are created, so only the file tab, if
            // enabled, appears.
            createChannelTab();
        }
        
        //tab - create file tab
        createFileTab();
        
        //tab - apply tab indicator drawable
        applyTabIndicatorDrawable();
        
        //register event handler ( onClick / onTabChange )
        registerUIActionHandler();
        
        // Fetched after the listeners are registered; this works only because the listeners read
        // the field when they fire, not when they are created.
        coreMessageHandler = (Handler)InstanceBowl.getInstance().find("core.CoreMessageHandler");
        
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
        // Removes the InstanceBowl entry made in onCreate.
        InstanceBowl.getInstance().remove("core.FunctionalTabFragmentCore");
    }
    
    /**
     * The three show*Tab methods bracket the switch with disableOnTabChange, so moving tabs in
     * code sends no engine-mode message.
     */
    public void showTVChannelListTab() {
        disableOnTabChange = true;
        tabhost.setCurrentTabByTag(TAB_TV);
        disableOnTabChange = false;
    }
    
    public void showRadioChannelListTab() {
        disableOnTabChange = true;
        tabhost.setCurrentTabByTag(TAB_RADIO);
        disableOnTabChange = false;
    }
    
    public void showFileListTab() {
        disableOnTabChange = true;
        tabhost.setCurrentTabByTag(TAB_FILE);
        disableOnTabChange = false;
    }
    
    /**
     * The adapter must implement CoreAccessible and return a ChannelListAdapterCore, or the cast
     * throws ClassCastException.
     */
    public void buildTVChannelList(ArrayAdapter<?> adapter) {
        SLogger.FUNCTION_START(TAG);
        // In file-only mode the TV list is hidden and adapterTVCore stays null, so the edit-mode
        // and notify helpers skip this list.
        if (dataManager.isRecordFileOnlyMode() == true) {
            SLogger.w(TAG, "Currently under fileplay only mode. ignore build tv channel list");
            SafeCall.setVisibility(list_TVChannel, View.GONE);
            return;
        }
        
        adapterTVCore = (ChannelListAdapterCore)((CoreAccessible)adapter).getCore();
        
        list_TVChannel.setAdapter(adapter);
        // A divider height of 0 draws the list rows without separator lines.
        list_TVChannel.setDividerHeight(0);
        
        list_TVChannel.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                SLogger.FUNCTION_START(TAG, "TV Channel List Item - onItemClick");
                
                // Outside edit mode a click tunes the channel. In edit mode the same click toggles
                // that channel's hidden flag instead.
                if (channelEditMode == false) {
                    SLogger.i(TAG, "%d index TV Channel Clicked", position);
                    
                    // arg1 0: tv channel list, arg2: channel index
                    Message msg = new Message();
                    msg.what = CoreMessage.CHANNEL_TUNE_REQUEST;
                    msg.arg1 = 0;
                    msg.arg2 = position;
                    coreMessageHandler.sendMessage(msg);
                    
                } else {
                    // adjust show-hide filter for tv channel and make list item checkbox to have correct status
                    List<Boolean> filterList = dataManager.getChannelList().getTVListHideFilter();

                    // The click position is used directly as an index into the TV hide filter, so
                    // the filter must have one entry per adapter row, in the same order.
                    filterList.set(position, !filterList.get(position)); //list's status will be changed when opposite method was called.
                    adapterTVCore.getParentAdapter().notifyDataSetChanged();
                }
                
                SLogger.FUNCTION_RETURN(TAG, "TV Channel List Item - onItemClick");
            }});
        
        
        SLogger.FUNCTION_RETURN(TAG);
    }
    
    /**
     * Mirrors buildTVChannelList, but uses the radio list, the radio hide filter and arg1 of 1 in
     * tune requests.
     */
    public void buildRadioChannelList(ArrayAdapter<?> adapter) {
        SLogger.FUNCTION_START(TAG);
        if (dataManager.isRecordFileOnlyMode() == true) {
            SLogger.w(TAG, "Currently under fileplay only mode. ignore build tv channel list");
            SafeCall.setVisibility(list_RadioChannel, View.GONE);
            return;
        }
        
        adapterRadioCore = (ChannelListAdapterCore)((CoreAccessible)adapter).getCore();
        
        list_RadioChannel.setAdapter(adapter);
        list_RadioChannel.setDividerHeight(0);
        
        list_RadioChannel.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                SLogger.FUNCTION_START(TAG, "Radio Channel List Item - onItemClick");
                
                if (channelEditMode==false) {
                    SLogger.i(TAG, "%d index Radio Channel Clicked", position);
                    
                    // arg1 1: radio channel list, arg2: channel index
                    Message msg = new Message();
                    msg.what = CoreMessage.CHANNEL_TUNE_REQUEST;
                    msg.arg1 = 1;
                    msg.arg2 = position;
                    coreMessageHandler.sendMessage(msg);
                    
                } else {
                    // adjust show-hide filter for Radio channel and make list item checkbox to have correct status
                    List<Boolean> filterList = dataManager.getChannelList().getRadioListHideFilter();

                    // As with the TV list, the radio hide filter must line up row-for-row with the
                    // adapter positions.
                    filterList.set(position, !filterList.get(position)); //list's status will be changed when opposite method was called.
                    adapterRadioCore.getParentAdapter().notifyDataSetChanged();
                }
                
                SLogger.FUNCTION_RETURN(TAG, "Radio Channel List Item - onItemClick");
            }});
        
        
        SLogger.FUNCTION_RETURN(TAG);
    }
    
    /**
     * Unlike the channel builders, this one has no file-only check and its click listener has no
     * edit-mode branch, so every row click sends a play request.
     */
    public void buildFileList(ArrayAdapter<?> adapter) {
        SLogger.FUNCTION_START(TAG);
        
        // The adapter's core must be a FileListAdapterCore; it is kept so that the edit-mode and
        // notify helpers can reach the file list.
        adapterFileCore = (FileListAdapterCore)((CoreAccessible)adapter).getCore();
        
        list_File.setAdapter(adapter);
        list_File.setDividerHeight(0);
        
        list_File.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                SLogger.FUNCTION_START(TAG, "File List Item - onItemClick");
                
                SLogger.i(TAG, "%d index File Clicked", position);
                
                Message msg = new Message();
                // arg1 carries the row position.
                msg.what = CoreMessage.PLAY_RECORDED_FILE;
                msg.arg1 = position;
                coreMessageHandler.sendMessage(msg);
                
                SLogger.FUNCTION_RETURN(TAG, "File List Item - onItemClick");
            }});
        
        SLogger.FUNCTION_RETURN(TAG);
    }
    
    /**
     * Hides or shows the whole inflated layout; the tab state and the adapters are left as they
     * are.
     */
    public void hide() {
        SLogger.FUNCTION_START(TAG);
        SafeCall.setVisibility(fragmentView, View.GONE);
        SLogger.FUNCTION_RETURN(TAG);
    }
    
    public void show() {
        SLogger.FUNCTION_START(TAG);
        SafeCall.setVisibility(fragmentView, View.VISIBLE);
        SLogger.FUNCTION_RETURN(TAG);
    }
    
    /**
     * Each helper is a no-op for a list whose adapter was never built. notifyDataSetChanged makes
     * the visible rows redraw in the new mode.
     */
    private void setTVCoreAdapterEditMode(boolean val) {
        if (adapterTVCore != null) {
            adapterTVCore.setEditMode(val);
            adapterTVCore.getParentAdapter().notifyDataSetChanged();
        }
    }
    private void setRadioCoreAdapterEditMode(boolean val) {
        if (adapterRadioCore != null) {
            adapterRadioCore.setEditMode(val);
            adapterRadioCore.getParentAdapter().notifyDataSetChanged();
        }
    }
    private void setFileCoreAdapterEditMode(boolean val) {
        if (adapterFileCore != null) {
            adapterFileCore.setEditMode(val);
            adapterFileCore.getParentAdapter().notifyDataSetChanged();
        }
    }
    
    /**
     * Returns from either edit mode to browsing: the tab widget is shown, both button bars are
     * hidden, and all three adapters leave edit mode.
     */
    public void changeToTabListMode() {
        channelEditMode = false;
        

        SafeCall.setVisibility(tabhost.getTabWidget(), View.VISIBLE);
        SafeCall.setVisibility(layLIN_TabListFileEditDoneBtn, View.GONE);
        SafeCall.setVisibility(layLIN_TabListChannelEditApplyCancel, View.GONE);
        
        setFileCoreAdapterEditMode(false);
        setTVCoreAdapterEditMode(false);
        setRadioCoreAdapterEditMode(false);
    }
    
    /**
     * Shows only the Done bar and puts only the file adapter into edit mode; the channel adapters'
     * edit state is not touched here.
     */
    public void changeToFileEditMode() {
        channelEditMode = false;
        
        SafeCall.setVisibility(tabhost.getTabWidget(), View.GONE);
        SafeCall.setVisibility(layLIN_TabListFileEditDoneBtn, View.VISIBLE);
        SafeCall.setVisibility(layLIN_TabListChannelEditApplyCancel, View.GONE);
        
        setFileCoreAdapterEditMode(true);
    }
    
    /**
     * Puts both channel adapters into edit mode together, so that rows of either list toggle
     * hidden flags when clicked.
     */
    public void changeToChannelEditMode() {
        channelEditMode = true;
        
        SafeCall.setVisibility(tabhost.getTabWidget(), View.GONE); //why gone? : caused by design-aspect. tv/radio change will be represented by check/hide
        SafeCall.setVisibility(layLIN_TabListFileEditDoneBtn, View.GONE);
        SafeCall.setVisibility(layLIN_TabListChannelEditApplyCancel, View.VISIBLE);

        setTVCoreAdapterEditMode(true);
        setRadioCoreAdapterEditMode(true);
    }
    
    /**
     * Asks every list with a built adapter to redraw, for example after DataManager's lists change
     * underneath them.
     */
    public void notifyDataChangedAll() {
        SLogger.FUNCTION_START(TAG);
        
        if (adapterTVCore != null) {
            adapterTVCore.getParentAdapter().notifyDataSetChanged();
        }
        
        if (adapterRadioCore != null) {
            adapterRadioCore.getParentAdapter().notifyDataSetChanged();
        }
        
        if (adapterFileCore != null) {
            adapterFileCore.getParentAdapter().notifyDataSetChanged();
        }
        
        SLogger.FUNCTION_RETURN(TAG);
    }
    
    
    public void changeToFileOnlyMode() {
        // This only takes effect when DataManager reports record-file-only mode; otherwise it logs
        // a warning and changes nothing.
        if (dataManager.isRecordFileOnlyMode() == false) {
            SLogger.w(TAG, "Currently not under fileplay only mode.");
            
        } else {
            SafeCall.setVisibility(tabhost.getTabWidget(), View.VISIBLE);
            SafeCall.setVisibility(layLIN_TabListFileEditDoneBtn, View.GONE);
            SafeCall.setVisibility(layLIN_TabListChannelEditApplyCancel, View.GONE);
            // Both channel lists are hidden in this mode, while the tab widget stays visible for
            // the file tab.
            SafeCall.setVisibility(list_TVChannel, View.GONE);
            SafeCall.setVisibility(list_RadioChannel, View.GONE);
            
            setFileCoreAdapterEditMode(false);
        }
    }
}
