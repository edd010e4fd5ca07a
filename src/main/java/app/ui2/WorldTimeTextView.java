/*
 * Renders one world-time entry as a single line: a small label, a large time and a small suffix.
 * refresh reads the type, stored value and DST flag at this view's index from the SettingsStore
 * lists, asks TimeFormatter for a two-part time, and sizes each part with a relative span.
 * setIndex must be called before refresh, and setup applies the shared font, the size in sp and
 * the colour.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.font.FontLoader;
import app.font.TimeFormatter;

import app.settings.SettingsStore;

import com.google.gson.Gson;

import ir.sellario.cryptowake2.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class WorldTimeTextView extends LinearLayout{
	private Context context;
	private TextView textView;
	public int index;
	private String tag;
	private TimeFormatter timeCalculator;
	private Gson helper;

	public WorldTimeTextView(Context context){
		super(context);initView(context);
	}

	private void initView(Context context){
		helper=new Gson();
		tag=this.getClass().getSimpleName();
		View view=inflate(context,R.layout.custom_worldtime_child,this);
		this.context=context;

		textView=view.findViewById(R.id.worldtime_text);
		timeCalculator=new TimeFormatter();
	}
	private static long getCurrentTimeMiliSeconds(){
		return System.currentTimeMillis();
	}
	public void setIndex(int index){
		this.index=index;
	}
	/**
	 * The font always comes from SettingsStore.worldTimeFont, and the size is applied in sp.
	 */
	public void setup(String text,int fontSize,int fontColor){
		try{
			List<String> assetsFonts=Arrays.asList(getResources().getAssets().list("fonts"));
			String assetsList=assetsFonts.toString();
		}catch(IOException e1){
			e1.printStackTrace();
		}
		setFont(SettingsStore.worldTimeFont);
		setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize);
		setColor(fontColor);
	}
	public void refresh(){
		// The index must be valid for all three lists. The stored value is a zone ID, an offset or
		// a city name, depending on the type.
		String type=SettingsStore.worldTimeTypes.get(index);
		String timeZone=SettingsStore.worldTimeValues.get(index);
		boolean isDST=SettingsStore.worldTimeValuesDst.get(index);
		String[] formattedTime;
		String[] cities=getResources().getStringArray(R.array.timezone_cities);
		String[] offsets=getResources().getStringArray(R.array.timezone_offsets);
		switch(type){
			case("TIMEZONE"):
				if(SettingsStore.worldTimeAmPmEnabled){
					formattedTime=timeCalculator.formatTimeAmPm(timeZone,SettingsStore.showClockSeconds);
					Log.d("TIMEE:","TZ 1)"+ formattedTime[0]+ " 2)"+ formattedTime[1]);
				}
				else formattedTime=timeCalculator.formatTime(timeZone,SettingsStore.showClockSeconds);
				break;
			case("OFFSET"):
				formattedTime=timeCalculator.convertTimeZoneOffset(timeZone,isDST,SettingsStore.worldTimeAmPmEnabled);
				break;
			case("CITY"):
				// "+0:00" is used when no city entry matches. Each cities entry is a comma list
				// checked with contains, so any entry containing the stored name matches. The last
				// match wins, and its offset is taken from the parallel offsets array at the same
				// index.
				String selectedOffset="+0:00";
				for(int cityC=0;cityC < cities.length;cityC++){
					String city=cities[cityC];
					if(city.contains(timeZone)){
						selectedOffset=offsets[cityC];
					}
				}
				formattedTime=timeCalculator.convertTimeZoneOffset(selectedOffset,isDST,SettingsStore.worldTimeAmPmEnabled);
				break;
			default:
				formattedTime=new String[2];
				break;
		}
		// If the label is "Tokyo" and the formatter returns "10:15" and "PM", the text is "Tokyo
		// 10:15 PM". The spans then cover 0–5 at 0.6, 6–11 at 1.2 and 12–14 at 0.6, skipping the
		// separating spaces.
		SpannableString spannableText=new SpannableString(timeZone+" "+ formattedTime[0]+ " "+ formattedTime[1]);
		int index1=0;
		int index2=index1+timeZone.length();
		int index3=index2+1;
		int index4=index3+formattedTime[0].length();
		int index5=index4+1;
		int index6=index5+formattedTime[1].length();
		spannableText.setSpan(new RelativeSizeSpan(0.6f),index1,index2,0);
		spannableText.setSpan(new RelativeSizeSpan(1.2f),index3,index4,0);
		spannableText.setSpan(new RelativeSizeSpan(0.6f),index5,index6,0);
		textView.setText(spannableText);
	}
	public void setTextSize(int type, int size){
		textView.setTextSize(type, size);
	}
	public void setColor(int color){ textView.setTextColor(color); }
	/**
	 * A new FontLoader builds the typeface from the given path on each call.
	 */
	public void setFont(String path){
		FontLoader fontLoader=new FontLoader();
		Typeface type=fontLoader.loadTypeface(context, path);
		textView.setTypeface(type);
	}
	public void setVal_Text(String text){
		textView.setText(text);
	}
	public void setViewVisibility(int visible){ textView.setVisibility(visible); }
}
