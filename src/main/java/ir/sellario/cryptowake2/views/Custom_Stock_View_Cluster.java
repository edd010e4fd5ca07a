/*
 * Vertical cluster of StockPairView rows under an optional title. initItems must run first: it
 * creates one row per entry, tags each "STOCK" plus its zero-based index, and derives the pause
 * threshold from the refresh rate. After that, updateItem, setItemValue and updatePauseStates find
 * rows by tag, and syncItems walks the rows in order. Rows and the RatesSettings list are matched
 * by position, so the list needs at least as many entries as there are rows. Color, font and size
 * setters reach the title only while SettingsStore.feedsTitleEnabled is set.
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
import app.ui2.StockPairView;
import app.feeds.RatesSettings;

public class Custom_Stock_View_Cluster extends LinearLayout
{
    private String logTag;

	/**
	 * Used both to build the row tags ("STOCK0", "STOCK1", …) and to build the default title text.
	 */
	private static String tagPrefix="STOCK";
	private View rootView;	
	private TextView titleView;			
	private LinearLayout holder;
	private Context context;
	ArrayList<StockPairView> items;
	/**
	 * Age limit, in ms, after which a row's last value counts as stale. It is set in initItems to
	 * 1.5 times the refresh period.
	 */
	private int pauseThresholdMs;
	private int itemCount;

    public Custom_Stock_View_Cluster (Context context, AttributeSet attrs)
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
    	rootView= inflate(context, R.layout.custom_stock_view_cluster,this);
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
			for (StockPairView ti : items)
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
			for (StockPairView ti : items) 			
					ti.setFont(fontName);
		}
	}	
	
	public void setClusterTextSize(int textSize) 
	{
		// The title is two thirds of the row text size, in integer arithmetic. For example, 18 sp
		// rows get a 12 sp title.
		if(titleView!=null && SettingsStore.feedsTitleEnabled)
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(2*textSize/3));
		if(items !=null)
		{
			for (StockPairView ti : items)     			
					ti.setTextSizes(TypedValue.COMPLEX_UNIT_SP,textSize);					
		}
	}	
	
	public void updateItem(int idx,String icon,String icon2,String mainKey,String secondKey,boolean rotatingAllowed,String[] alternateKeys)
	{			
		// Finds the row tagged in initItems, so idx is zero-based and initItems must already have
		// run.
		StockPairView tv=rootView.findViewWithTag(tagPrefix + idx);
		{
				tv.setKeys(alternateKeys);
				tv.bind(idx, icon, icon2, mainKey, secondKey,rotatingAllowed, SettingsStore.feedsProviderEnabled);
		}			
	}
	
	public void setItemValue(int idx,String title,boolean rotationActivated,String amount)
	{			
		StockPairView tv=rootView.findViewWithTag(tagPrefix + idx);
		{
			tv.showValue(title,rotationActivated, amount);
		}			
	}
	
	
	public void initItems(int elemCount,String typeFace,int textSize,int color,int refreshRateMinutes,int theme,boolean forceEnable,boolean onFire) 
    {
		itemCount=elemCount;
		// Example: a 2-minute refresh gives 120000 ms, so pauseThresholdMs is 120000 + 60000 =
		// 180000 ms.
		int thresholdBase=1000*60*refreshRateMinutes;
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
			Typeface tf2 = fontLoader.loadTypeface(context,typeFace);
			titleView.setTypeface(tf2);
		}
		else titleView.setVisibility(GONE);

		// New rows are appended to holder without removing existing children.
		items = new ArrayList<StockPairView>();

		        
		for (int i=0;i<itemCount;i++)
        {
			StockPairView stockSymbolView = new StockPairView(context);    				
			stockSymbolView.setStyle(typeFace, textSize, color, forceEnable, onFire);
			stockSymbolView.index = i;
			stockSymbolView.setTag(tagPrefix+i);
			stockSymbolView.setClickable(true);
			((LinearLayout)holder).addView(stockSymbolView);
			items.add(stockSymbolView);				     					
        }
    }    
	
	public void updatePauseStates(List<RatesSettings> selectedEntries)
	{
		final long currentMillis=System.currentTimeMillis()+0;

		for(int idx=0; idx <= itemCount-1;idx++)
		{
			StockPairView tv=rootView.findViewWithTag(tagPrefix + idx);

			// Once a row is paused, it is skipped here, so this method never unpauses it.
			boolean delayTH=tv.getPaused();
			if(!delayTH)
			{
				// Entries with no amount yet leave the row's pause state unchanged.
				if(selectedEntries.get(idx).getAmount()!=null)
				{
						// A row pauses when its entry's amount, compared as ms against the current
						// time, is more than pauseThresholdMs old, or when its label is "ERROR".
						// With amount 1000000 and a 180000 threshold, any time after 1180000
						// pauses it.
						delayTH=((selectedEntries.get(idx).getAmount()+pauseThresholdMs)<currentMillis) || selectedEntries.get(idx).getLabel().equals("ERROR");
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
			for (StockPairView ti : items) {
				ti.refreshKeyIcon();
			}
		}
	}
	
	public void setItemVisibility(int idx,int visibility)
	{
		// The counter is incremented before the comparison, so idx 1 targets the first row (tag
		// STOCK0) and idx 0 matches no row.
		int j=0;
		for (StockPairView ti : items)
		{
			j++;
			if(j==idx)
			ti.setVisibility(visibility);
		}
	}
	
	public void syncItems(List<RatesSettings> selectedEntries,int syncTheshold,boolean force)
	{
		// One timestamp is taken per pass, so every row fetched in the same call gets the same
		// timeStamp string.
		Long tmpMilis= Custom_Stock_View_Cluster.getCurrentTimeMiliSeconds();
		int getStockFrequencyMilis=syncTheshold;
		int i=0;
		String timeStamp=String.valueOf(tmpMilis);
		
		for (StockPairView ti : items)
		{
			if(selectedEntries.get(i).isEnabled()) 				
			 {									
				// Disabled entries are never fetched. An enabled one is fetched when forced, when
				// it has no amount, or once more than syncTheshold ms have passed. For example,
				// with amount 1000000 and a 60000 threshold, a time of 1070000 triggers a fetch.
				if(force || selectedEntries.get(i).getAmount()==null || (tmpMilis>selectedEntries.get(i).getAmount()+getStockFrequencyMilis))
				{
					Log.d(logTag, "@@@ **** GetValue_Stock, Syncing.." + "Forced:" + force + " " + getStockFrequencyMilis / 1000 + "s **** ");
					ti.fetch(timeStamp,force);
				}
			 }
			i++;
		}
	}
	
	
	/**
	 * Calls super so accessibility click handling still runs, and always reports the click as
	 * handled.
	 */
	@Override
    public boolean performClick() {
        super.performClick();
        return true;
    }


	public void set_refresh_icon(int manual)
	{
		Log.d(logTag, "TOUCH:"+tagPrefix+manual);
		// Values above 1 replace the title with "MANUAL UPDATE" until resetTitle restores the
		// default text.
		if(manual>1) titleView.setText("MANUAL UPDATE");		
		if(items !=null)
		{
			for (StockPairView ti : items)
				ti.setRefreshIcon(manual);
		}	
	}
  
}
