/*
 * Builds a form for adding one world-time entry: a type spinner shows either a city, a time-zone
 * or an offset input row, and validate checks the visible input against known lists, colouring a
 * status text. initView inflates the layout, fills adapters from resource string arrays and the
 * platform time-zone IDs, and wires text watchers and selection listeners that all call validate.
 * typeEntries (shown) and typeValues (the CITY/TIMEZONE/OFFSET keys) are parallel arrays, and the
 * getters and setters translate between them by index. A cover view sized over the form frame and
 * a buy button both open the purchase list with FULL_PACK selected.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.in_app_billing.PurchaseListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

public class WorldTimeAddView extends LinearLayout implements View.OnClickListener{
	private Context context;
	private String[] cityData,cityNames;
	private String[] typeEntries,typeValues,timeZoneIds,offsetValues;
	private LinearLayout addFrame,addFrameCover,cityLayout,timeZoneLayout,offsetLayout;
	private AutoCompleteTextView cityEdit,timeZoneEdit;
	private Spinner typeSpinner,offsetSpinner;
	private CheckBox cityDst,offsetDst;
	private TextView statusText;
	private String tag;
	private ChartEnabledListener listener;
	private ArrayList<String>pendingItems=new ArrayList<>();

	public WorldTimeAddView(Context context){
		super(context);initView(context);
	}

	private void initView(Context context){
		PreferenceManager.getDefaultSharedPreferences(getContext());
		Gson h=new Gson();
		tag=this.getClass().getSimpleName();
		typeEntries=getResources().getStringArray(R.array.timezone_types_entry);
		typeValues=getResources().getStringArray(R.array.timezone_types_value);
		cityData=getResources().getStringArray(R.array.timezone_cities);
		offsetValues=getResources().getStringArray(R.array.timezone_offsets);
		View view=inflate(context,R.layout.custom_worldtime_add_child,this);
		this.context=context;

		addFrame=view.findViewById(R.id.custom_add_frame);
		addFrameCover=view.findViewById(R.id.custom_add_frame_cover);
		Button btnBuy=view.findViewById(R.id.btn_buy);
		cityLayout=view.findViewById(R.id.line_city);
		timeZoneLayout=view.findViewById(R.id.line_timezone);
		offsetLayout=view.findViewById(R.id.line_offset);
		statusText=view.findViewById(R.id.text_status);
		typeSpinner=view.findViewById(R.id.spinner_type);
		cityEdit=view.findViewById(R.id.edittext_city);
		timeZoneEdit=view.findViewById(R.id.edittext_timezone);
		offsetSpinner=view.findViewById(R.id.spinner_offset);
		cityDst=view.findViewById(R.id.chk_city_dst);
		offsetDst=view.findViewById(R.id.chk_offset_dst);

		// Both spinners show the resource strings directly, so an offset spinner item text equals
		// its offsetValues entry.
		ArrayAdapter<String> typeSpinnerAdapter=new ArrayAdapter<>(this.context,R.layout.spinner_item, typeEntries);
		ArrayAdapter<String> offsetSpinnerAdapter=new ArrayAdapter<>(this.context,R.layout.spinner_item, offsetValues);
		setSpinner_Types_Adapter(typeSpinnerAdapter);
		setSpinner_Offsets_Adapter(offsetSpinnerAdapter);

		// Each timezone_cities entry holds comma-separated names. They are flattened in order, so
		// ["A,B", "C"] becomes [A, B, C], the list validate checks cities against.
		List<String> allCityList=new ArrayList<>();
		for(String cities:cityData){
			String[] citiesList=cities.split(",");
			allCityList.addAll(Arrays.asList(citiesList));
		}
		cityNames=allCityList.toArray(new String[allCityList.size()]);
		ArrayAdapter<String> cityAdapter=new ArrayAdapter<>(this.context,android.R.layout.select_dialog_item, cityNames);
		cityEdit.setAdapter(cityAdapter);
		// Suggestions start after one typed character.
		cityEdit.setThreshold(1);

		// Time-zone choices and validation both use the IDs the runtime knows.
		timeZoneIds=TimeZone.getAvailableIDs();
		ArrayAdapter<String> timeZoneAdapter=new ArrayAdapter<>(this.context,android.R.layout.select_dialog_item, timeZoneIds);
		timeZoneEdit.setAdapter(timeZoneAdapter);
		timeZoneEdit.setThreshold(1);

		// A one-shot layout listener: it removes itself first, then copies the frame's laid-out
		// size onto the cover so the cover spans the frame.
		ViewTreeObserver addFrameTreeObserver=addFrame.getViewTreeObserver();
		if(addFrameTreeObserver.isAlive()){
			addFrameTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
				@Override public void onGlobalLayout(){
					addFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					addFrameCover.getLayoutParams().height=addFrame.getHeight();
					addFrameCover.getLayoutParams().width=addFrame.getWidth();
				}
			});
		}

		// Both handlers open the same purchase screen with the FULL_PACK extra.
		btnBuy.setOnClickListener(this::onBuyClick);
		addFrameCover.setOnClickListener(this::onCoverClick);

		cityEdit.addTextChangedListener(new TextWatcher(){
			@Override public void beforeTextChanged(CharSequence s,int start,int count,int after){}
			@Override public void onTextChanged(CharSequence s,int start,int before,int count){validate();}
			@Override public void afterTextChanged(Editable s){}
		});
		timeZoneEdit.addTextChangedListener(new TextWatcher(){
			@Override public void beforeTextChanged(CharSequence s,int start,int count,int after){}
			@Override public void onTextChanged(CharSequence s,int start,int before,int count){validate();}
			@Override public void afterTextChanged(Editable s){}
		});
		typeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
			// The position indexes typeValues because the spinner shows typeEntries in the same
			// order. All rows are hidden first, so a value outside the three cases leaves none
			// visible. validate reruns because the check depends on the type.
			@Override public void onItemSelected(AdapterView<?> parent,View view,int position,long id){
				String selectedType=typeValues[position];
				Log.e(tag,"Spinner_Type.setOnItemSelectedListener Position:"+ position);
				cityLayout.setVisibility(GONE);timeZoneLayout.setVisibility(GONE);offsetLayout.setVisibility(GONE);
				switch(selectedType){
					case("CITY"):
						cityLayout.setVisibility(VISIBLE);break;
					case("TIMEZONE"):
						timeZoneLayout.setVisibility(VISIBLE);break;
					case("OFFSET"):
						offsetLayout.setVisibility(VISIBLE);break;
				}
				validate();
			}
			@Override public void onNothingSelected(AdapterView<?> parent){}
		});
		offsetSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
			// Revalidates because the OFFSET check reads the selected offset text.
			@Override public void onItemSelected(AdapterView<?> parent,View view,int position,long id){validate();}
			@Override public void onNothingSelected(AdapterView<?> parent){}
		});
	}
	private void onBuyClick(View view){
		Intent purchaseIntent=new Intent(context,PurchaseListActivity.class);
		purchaseIntent.putExtra("SELECTED","FULL_PACK");
		context.startActivity(purchaseIntent);
	}
	private void onCoverClick(View view){
		Intent purchaseIntent=new Intent(context,PurchaseListActivity.class);
		purchaseIntent.putExtra("SELECTED","FULL_PACK");
		context.startActivity(purchaseIntent);
	}

	@Override
	public void onClick(View view){
	}

	public void setChartEnabledEventListener(ChartEnabledListener listener){
		this.listener=listener;
	}

	public interface ChartEnabledListener{
	}

	/**
	 * Disables only the frame's direct children. Views nested deeper keep their enabled state.
	 */
	public void disableChildren(){
		for(int fC=0;fC < addFrame.getChildCount();fC++){
			View child=addFrame.getChildAt(fC);
			child.setEnabled(false);
		}
	}

	/**
	 * Replaces only the suggestions. validate still compares against cityNames built in initView.
	 */
	public void setCities_Array(String[] cityData){
		cityEdit.setAdapter(new ArrayAdapter<>(context,android.R.layout.simple_dropdown_item_1line,cityData));
	}

	public void setTimeZones_Array(String[] timeZoneData){
		timeZoneEdit.setAdapter(new ArrayAdapter<>(context,android.R.layout.simple_dropdown_item_1line,timeZoneData));
	}

	public void setOffset_DST(boolean b){
		offsetDst.setChecked(b);
	}

	public boolean getOffset_DST(){
		return offsetDst.isChecked();
	}

	public void setCity_DST(boolean b){
		cityDst.setChecked(b);
	}

	public boolean getCity_DST(){
		return cityDst.isChecked();
	}

	public void setSpinner_Offsets_Adapter(SpinnerAdapter adapter){
		offsetSpinner.setAdapter(adapter);
	}

	/**
	 * The entry is mapped to its position in offsetValues. indexOf gives -1 for a string not in
	 * that array.
	 */
	public void setSpinner_Offsets_Value(String entry){
		List<String> labelList=Arrays.asList(offsetValues);
		int s=labelList.indexOf(entry);
		offsetSpinner.setSelection(s);
	}

	public String getSpinner_Offsets_Text(){
		return offsetSpinner.getSelectedItem().toString();
	}

	public void setSpinner_Types_Adapter(SpinnerAdapter adapter){
		typeSpinner.setAdapter(adapter);
	}

	/**
	 * setText also fires the text watcher, so validate runs once from the watcher and once here.
	 */
	public void setEdittext_City_Text(String text){
		cityEdit.setText(text);
		Log.d("CORRECT","edittext_city "+ text);
		validate();
	}

	public String getCity_Text(){
		return cityEdit.getText().toString();
	}

	public void setEdittext_TimeZone_Text(String text){
		timeZoneEdit.setText(text);
		Log.d("CORRECT","edittext_timezone "+ text);
		validate();
	}

	public String getTimeZone_Text(){
		return timeZoneEdit.getText().toString();
	}

	/**
	 * Maps a key such as "CITY" to its position in typeValues. A changed selection then fires the
	 * type listener, which swaps the visible row.
	 */
	public void setSpinner_Types_Value(String value){
		List<String> labelList=Arrays.asList(typeValues);
		int s=labelList.indexOf(value);
		typeSpinner.setSelection(s);
	}

	public String getSpinner_Types_Entry(){
		return typeSpinner.getSelectedItem().toString();
	}

	/**
	 * Reverse lookup by label: scans typeEntries and returns the typeValues entry at the matching
	 * index. The last match wins, and it returns "" when nothing matches, which validate treats as
	 * invalid.
	 */
	public String getSpinner_Types_Value(){
		String entryName=typeSpinner.getSelectedItem().toString();
		String entryValue="";
		for(int entryC=0;entryC < typeEntries.length;entryC++){
			if(entryName.equals(typeEntries[entryC])){
				entryValue=typeValues[entryC];
			}
		}
		return entryValue;
	}

	// Checks the input of the selected type against the known values and shows the result
	public boolean validate(){
		// Only the flag for the selected type can turn true. Entering "X" under CITY when "X" is
		// not in cityNames leaves all three false, so the status turns orange.
		boolean cityIsCorrect=false;
		boolean timeZoneIsCorrect=false;
		boolean offsetIsCorrect=false;
		String selectedType=getSpinner_Types_Value();
		String enteredCity=cityEdit.getText().toString();
		String enteredTime=timeZoneEdit.getText().toString();
		String selectedOffset=getSpinner_Offsets_Text();
		switch(selectedType){
			case("CITY"):
				for(String city:cityNames){
					if(city.equals(enteredCity))cityIsCorrect=true;
				}break;
			case("TIMEZONE"):
				for(String time:timeZoneIds){
					if(time.equals(enteredTime))timeZoneIsCorrect=true;
				}break;
			case("OFFSET"):
				// Passes whenever the offset adapter is the one built from offsetValues, since
				// every item it offers is in that array.
				for(String offset:offsetValues){
					if(offset.equals(selectedOffset))offsetIsCorrect=true;
				}
		}
		if(cityIsCorrect || timeZoneIsCorrect || offsetIsCorrect){
			statusText.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimaryDark3));
			statusText.setText(R.string.txt_correct);
			return true;
		}
		else {
			statusText.setBackgroundColor(ContextCompat.getColor(context,R.color.colorValAdd_Orange));
			statusText.setText(R.string.txt_false);
			return false;
		}
	}
}
