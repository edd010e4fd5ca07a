/*
 * Vertical cluster of WalletView rows under an optional title. It follows the same order of calls
 * as the other feed clusters: initItems builds the rows tagged "WALLET" plus a zero-based index
 * and sets the stale threshold. The tag-based updaters and syncItems then work on those rows.
 * syncItems and updatePauseStates read the FiveSignificantRatesSettings list by row position, so
 * the list must cover every row. The title-facing setters take effect only while
 * SettingsStore.feedsTitleEnabled is true.
 */
package ir.sellario.cryptowake2.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.sellario.cryptowake2.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.font.FontLoader;
import app.settings.SettingsStore;
import app.ui2.WalletView;
import app.feeds.FiveSignificantRatesSettings;

public class Custom_Wallet_View_Cluster extends LinearLayout
{
	private String logTag;

	/**
	 * This prefix makes the row tags ("WALLET0" …) and the default title " -- WALLET -- ".
	 */
	private static String tagPrefix="WALLET";
	private View rootView;	
	private TextView titleView;			
	private LinearLayout holder;
	private Context context;
	ArrayList<WalletView> items;
	/**
	 * Milliseconds after an entry's amount at which its row is treated as stale. It equals one and
	 * a half refresh periods.
	 */
	private int pauseThresholdMs;
	private int itemCount;

    public Custom_Wallet_View_Cluster (Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
	}	       

    private static long getCurrentTimeMiliSeconds()
    {
        return System.currentTimeMillis();
    }

    private void initView(Context context)
    {        
    	logTag=this.getClass().getSimpleName();
    	rootView= inflate(context, R.layout.custom_wallet_view_cluster,this);
    	holder=rootView.findViewById(R.id.custom_view_holder);
    	titleView=rootView.findViewById(R.id.feed_title);
    	this.context=context;    	    		    							
    }

	public void setClusterColor(int color) 
	{
		if(titleView!=null && SettingsStore.feedsTitleEnabled)
		{
			titleView.setTextColor(color);
		}
		
		if(items !=null)
		{
			for (WalletView ti : items)
					ti.setColor(color);
		}
	}
	
	public void setClusterFont(String fontName) 
	{
		if(titleView!=null && SettingsStore.feedsTitleEnabled)
		{
			FontLoader fontLoader = new FontLoader();
			Typeface tf = fontLoader.loadTypeface(context, fontName);							
			titleView.setTypeface(tf);
		}
		
		if(items !=null)
		{
			for (WalletView ti : items) 			
					ti.setFont(fontName);
		}
	}	
	
	public void setClusterTextSize(int textSize) 
	{
		if(titleView!=null && SettingsStore.feedsTitleEnabled)
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(2*textSize/3));
		if(items !=null)
		{
			for (WalletView ti : items)     			
					ti.setTextSizes(TypedValue.COMPLEX_UNIT_SP,textSize);					
		}
	}	
	
	public void updateItem(int idx, String id, String providerSite, String coinSign, String fiatSign, String symbol, String[] alternateKeys)
	{			
		// The cast is needed because findViewWithTag is typed by the caller's variable. The row
		// must exist, so initItems must already have run with more than idx rows.
		WalletView tv=(WalletView) rootView.findViewWithTag(tagPrefix + idx);
		{
				tv.setKeys(alternateKeys);
				tv.bind(idx,  id, providerSite, coinSign, fiatSign, symbol);
		}			
	}
	
	public void setItemValue(int idx,String title,boolean rotationActivated,String amount)
	{			
		WalletView tv=(WalletView) rootView.findViewWithTag(tagPrefix + idx);
		{
			tv.showValue(title,rotationActivated, amount);
		}			
	}
	
	
	public void initItems(int elemCount,String font,int textSize,int color,int refreshRateMinutes,int theme,boolean forceEnable,boolean onFire) 
    {
		itemCount=elemCount;
		// Example: a 4-minute refresh gives 240000 ms, and the threshold becomes 360000 ms.
		int thresholdBase=60*1000*refreshRateMinutes;
		pauseThresholdMs=thresholdBase+(thresholdBase/2); 
		if(SettingsStore.feedsTitleEnabled)
		{
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (2*textSize/3));					
			titleView.setTextColor(color);				
			titleView.setVisibility(VISIBLE);
			titleView.setText(" -- "+tagPrefix+" -- ");
			
			try {
				Arrays.asList(getResources().getAssets().list("fonts")).toString();
			} catch (IOException e) {
				e.printStackTrace();
			}					
			
			FontLoader fontLoader = new FontLoader();
			Typeface tf2 = fontLoader.loadTypeface(context,font);
			titleView.setTypeface(tf2);
		}
		else titleView.setVisibility(GONE);

		// The rows list is replaced, but views already in holder stay, so a second call adds rows
		// after the old ones.
		items = new ArrayList<WalletView>();

		        
		for (int i=0;i<itemCount;i++)
		{
			WalletView l_itemView = new WalletView(context);
			l_itemView.setStyle(font, textSize, color, forceEnable, onFire);
			l_itemView.index = i;
			l_itemView.setTag(tagPrefix+i);
			l_itemView.setClickable(true);
			((LinearLayout)holder).addView(l_itemView);
			items.add(l_itemView);
		}
    }    
	
	public void updatePauseStates(List<FiveSignificantRatesSettings> selectedEntries)
	{
		final long currentMillis=System.currentTimeMillis()+0;

		for(int idx=0; idx <= itemCount-1;idx++)
		{
			WalletView tv=(WalletView)rootView.findViewWithTag(tagPrefix + idx);

			// Already paused rows are left as they are. Only rows not yet paused are checked.
			boolean delayTH=tv.getPaused();
			if(!delayTH)
			{
				if(selectedEntries.get(idx).getAmount()!=null)
				{
						// A row pauses if its amount plus pauseThresholdMs is earlier than now, or
						// if its label reads "ERROR". Entries whose amount is null are skipped.
						delayTH=((selectedEntries.get(idx).getAmount() +pauseThresholdMs)<currentMillis) || selectedEntries.get(idx).getLabel().equals("ERROR");
						tv.setPaused(delayTH);
				}
			}
		}
	}

	public void resetTitle()
	{
		titleView.setText(" -- "+tagPrefix+" -- ");	
		
		if(items !=null)
		{
			for (WalletView ti : items) {
				ti.refreshKeyIcon();
			}
		}
	}
	
	public void setItemVisibility(int idx,int visibility)
	{
		// Counting starts at 1 before each comparison, so idx is one-based here, unlike the
		// zero-based tags.
		int j=0;
		for (WalletView ti : items)
		{
			j++;
			if(j==idx)
			ti.setVisibility(visibility);
		}
	}
	
	public void syncItems(List<FiveSignificantRatesSettings> selectedEntries, int syncTheshold, boolean force)
	{
		// All rows fetched in this pass share the timestamp taken once here.
		Long tmpMilis= Custom_Wallet_View_Cluster.getCurrentTimeMiliSeconds();
		int getRateFrequencyMilis=syncTheshold;
		int i=0;
		String timeStamp=String.valueOf(tmpMilis);
		
		for (WalletView ti : items)
		{
			if(selectedEntries.get(i).isEnabled()) 				
			 {									
				// Only enabled entries are considered. A fetch happens when forced, when the
				// amount is missing, or when the amount is more than syncTheshold ms in the past.
				if(force || selectedEntries.get(i).getAmount()==null || tmpMilis>selectedEntries.get(i).getAmount()+getRateFrequencyMilis)
				{
					Log.d(logTag, "@@@ **** GetValue_Wallet, Syncing.." + "Forced:" + force + " " + getRateFrequencyMilis / 1000 + "s **** ");
					ti.fetch(timeStamp,force);
				}
			 }
			i++;
		}
	}
	
	
	/**
	 * Always reports the click as handled after the default click handling.
	 */
	@Override
    public boolean performClick() {
        super.performClick();
        return true;
    }


	public void set_refresh_icon(int manual)
	{
		// Any value above 1 shows "MANUAL UPDATE" as the title, and every row receives the same
		// value for its refresh icon.
		if(manual>1) titleView.setText("MANUAL UPDATE");
		Log.d(logTag, "TOUCH:"+tagPrefix+manual);
		if(items !=null)
		{
			for (WalletView ti : items)
				ti.setRefreshIcon(manual);
		}	
	}
  
}
