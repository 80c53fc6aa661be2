/*
 * Adapts a channel list for a list view by handing all row building to a core object and then
 * applying skin styles. The constructor packs the context, list name, channels and hide filter
 * into the core's parameter object, with itself as the parent adapter. getView asks the core for
 * the row. It then uses the core's selection flag to choose the normal or the playing style set
 * for the row's five text fields.
 */
package jp.co.velbemex.android.DvbTUsb;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fenlavo.SLogger;
import com.fenlavo.T1Honeycomb.core.ChannelListAdapterCore;
import com.fenlavo.T1Honeycomb.core.CoreAccessible;
import com.fenlavo.t1data.Channel;

import java.util.List;

import jp.co.velbemex.android.DvbTUsb.skin.CustomStyleManager;

public class ChannelListAdapter extends ArrayAdapter<Channel> implements CoreAccessible{
	private final String TAG = "Logitec DVB-T";

	/**
	 * Exposed through getCore for callers that only see the CoreAccessible interface.
	 */
	private ChannelListAdapterCore core = null;

	protected ChannelListAdapter(Context context,String listname,List<Channel> channelList, List<Boolean> hideFilter){
		super(context , R.layout.channel_list_item,channelList);
		SLogger.FUNCTION_START(TAG);
		ChannelListAdapterCore.Parameter p=new ChannelListAdapterCore.Parameter();
		p.context=context;
		p.parentAdapter=this;
		p.channelList=channelList;
		p.hideFilter=hideFilter;
		p.listName=listname;
		core=new ChannelListAdapterCore(p);
		SLogger.FUNCTION_RETURN(TAG);
	}


	@Override
	public Object getCore(){
		return core;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChannelListAdapterCore.GetViewRes res=core.getView(position, convertView, parent);
		if(res==null){
			SLogger.e(TAG, "core getView() returns null");
			// After logging, a null row is passed straight back to the list view.
			return null;
		}
		// Apply the style depending on whether the item is selected
		if(res.isSelected==false){
			CustomStyleManager.ApplyChannelListChName(res.holder.text_ChListChannelName);
			CustomStyleManager.ApplyChannelListPresentTime(res.holder.text_ChListPresentEventStart);
			CustomStyleManager.ApplyChannelListPresent(res.holder.text_ChListPresentEvent);
			CustomStyleManager.ApplyChannelListFollowTime(res.holder.text_ChListFollowEventStart);
			CustomStyleManager.ApplyChannelListFollow(res.holder.text_ChListFollowEvent);
			
		}
		else{
			// Selected rows use the playing variants of the same five styles.
			CustomStyleManager.ApplyChannelListChNamePlaying(res.holder.text_ChListChannelName);
			CustomStyleManager.ApplyChannelListPresentTimePlaying(res.holder.text_ChListPresentEventStart);
			CustomStyleManager.ApplyChannelListPresentPlaying(res.holder.text_ChListPresentEvent);
			CustomStyleManager.ApplyChannelListFollowTimePlaying(res.holder.text_ChListFollowEventStart);
			CustomStyleManager.ApplyChannelListFollowPlaying(res.holder.text_ChListFollowEvent);
		}
		return res.viewListItem;
	}


}
