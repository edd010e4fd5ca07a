/*
 * Shows six forecast slots, each an icon, a title and a two-line max/min temperature text.
 * applyStyle must run before the setItem methods: it picks the unit suffix those methods append
 * and applies colour, size and font to all six slots. Each setItemN turns an icon code into a
 * drawable named w_ plus the code, looked up by name at runtime, then writes the title and the
 * max-over-min lines. The six slots use identical code and differ only in the fields they touch.
 */
package ir.sellario.cryptowake2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.font.FontLoader;

import ir.sellario.cryptowake2.R;

public class Custom_Forecast_View extends LinearLayout {

    private Context context;
    /**
     * Fields numbered 1 to 6 map to the item1 to item6 ids of the inflated layout.
     */
    private ImageView icon1,icon2,icon3,icon4,icon5,icon6;
    private TextView title1,title2,title3,title4,title5,title6;
    private TextView maxMin1,maxMin2,maxMin3,maxMin4,maxMin5,maxMin6;
    /**
     * Arrow marks appended after the max and the min value respectively.
     */
    private String upArrow="⇡";
    private String downArrow="⇣";
    /**
     * Temperature suffix chosen by applyStyle; it is null until that runs, and string
     * concatenation would then print null in the max/min text.
     */
    private String unit;


    public Custom_Forecast_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(final Context context) {
        // All eighteen child views are looked up once here, so the layout must provide every id.
        View v = inflate(context, R.layout.custom_forecast_view, this);

        this.context=context;

        icon1 = (ImageView) v.findViewById(R.id.item1_icon);
        icon2 = (ImageView) v.findViewById(R.id.item2_icon);
        icon3 = (ImageView) v.findViewById(R.id.item3_icon);
        icon4 = (ImageView) v.findViewById(R.id.item4_icon);
        icon5 = (ImageView) v.findViewById(R.id.item5_icon);
        icon6 = (ImageView) v.findViewById(R.id.item6_icon);
        title1 = (TextView) v.findViewById(R.id.item1_title);
        title2 = (TextView) v.findViewById(R.id.item2_title);
        title3 = (TextView) v.findViewById(R.id.item3_title);
       title4 = (TextView) v.findViewById(R.id.item4_title);
        title5 = (TextView) v.findViewById(R.id.item5_title);
        title6 = (TextView) v.findViewById(R.id.item6_title);
        maxMin1 = (TextView) v.findViewById(R.id.item1_maxmin);
        maxMin2 = (TextView) v.findViewById(R.id.item2_maxmin);
        maxMin3 = (TextView) v.findViewById(R.id.item3_maxmin);
        maxMin4 = (TextView) v.findViewById(R.id.item4_maxmin);
        maxMin5 = (TextView) v.findViewById(R.id.item5_maxmin);
        maxMin6 = (TextView) v.findViewById(R.id.item6_maxmin);
    }

    public void applyStyle(int color, int textSize, String font,String unitSymbol){
       // Maps the unit system to a suffix: metric gives °c, imperial °F, and standard or any other
       // string °K. unitSymbol must not be null, as a switch on a String throws on null.
       switch (unitSymbol) {
            case "metric":
                unit = "°c";
                break;
            case "imperial":
                unit = "°F";
                break;
            case "standard":
            default:
                unit = "°K";
               break;
        }

        // One loader serves all slots, but loadTypeface is still called separately for each text
        // view.
        FontLoader fontLoader = new FontLoader();

        icon1.setColorFilter(color);
        title1.setTextColor(color);
        maxMin1.setTextColor(color);
        title1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // The max/min text is one sp smaller than the title, e.g. textSize 14 gives 13 sp.
        maxMin1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize-1);
        title1.setTypeface(fontLoader.loadTypeface(context,font));
        maxMin1.setTypeface(fontLoader.loadTypeface(context,font));
        // Titles keep the loaded font and are drawn in bold.
        title1.setTypeface(title1.getTypeface(), Typeface.BOLD);

        // Slots 2 to 6 repeat slot 1's styling on their own fields.
        icon2.setColorFilter(color);
        title2.setTextColor(color);
        maxMin2.setTextColor(color);
        title2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        maxMin2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize-1);
        title2.setTypeface(fontLoader.loadTypeface(context,font));
        maxMin2.setTypeface(fontLoader.loadTypeface(context,font));
        title2.setTypeface(title2.getTypeface(), Typeface.BOLD);

        icon3.setColorFilter(color);
        title3.setTextColor(color);
        maxMin3.setTextColor(color);
        title3.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        maxMin3.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize-1);
        title3.setTypeface(fontLoader.loadTypeface(context,font));
        maxMin3.setTypeface(fontLoader.loadTypeface(context,font));
        title3.setTypeface(title3.getTypeface(), Typeface.BOLD);
        icon4.setColorFilter(color);
        title4.setTextColor(color);
        maxMin4.setTextColor(color);
        title4.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        maxMin4.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize-1);
        title4.setTypeface(fontLoader.loadTypeface(context,font));
        maxMin4.setTypeface(fontLoader.loadTypeface(context,font));
        title4.setTypeface(title4.getTypeface(), Typeface.BOLD);

        icon5.setColorFilter(color);
        title5.setTextColor(color);
        maxMin5.setTextColor(color);
        title5.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        maxMin5.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize-1);
        title5.setTypeface(fontLoader.loadTypeface(context,font));
        maxMin5.setTypeface(fontLoader.loadTypeface(context,font));
        title5.setTypeface(title5.getTypeface(), Typeface.BOLD);

        icon6.setColorFilter(color);
        title6.setTextColor(color);
        maxMin6.setTextColor(color);
        title6.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        maxMin6.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize-1);
        title6.setTypeface(fontLoader.loadTypeface(context,font));
        maxMin6.setTypeface(fontLoader.loadTypeface(context,font));
        title6.setTypeface(title6.getTypeface(), Typeface.BOLD);
    }
    public void setItem1(String iconCode,String item1title,String item1max,String item1min)
    {
        // The resource name is w_ followed by the code, e.g. code abc looks up drawable w_abc;
        // getIdentifier returns 0 when no such drawable exists.
        String icon = "w_" + iconCode;
        @SuppressLint("DiscouragedApi") int resourceId = context.getResources().getIdentifier(icon,"drawable",context.getPackageName());
        icon1.setImageResource(resourceId);
        title1.setText(item1title);
        // E.g. max 21, min 12 with metric gives 21°c⇡ on the first line and 12°c⇣ on the second.
        maxMin1.setText(item1max+unit+upArrow+"\n"+item1min+unit+downArrow);

    }
    /**
     * Same lookup and text layout as setItem1, written to slot 2.
     */
    public void setItem2(String iconCode,String item2title,String item2max,String item2min)
    {
        String icon = "w_" + iconCode;
        @SuppressLint("DiscouragedApi") int resourceId = context.getResources().getIdentifier(icon,"drawable",context.getPackageName());
        icon2.setImageResource(resourceId);
        title2.setText(item2title);
        maxMin2.setText(item2max+unit+upArrow+"\n"+item2min+unit+downArrow);

    }
    public void setItem3(String iconCode,String item3title,String item3max,String item3min)
    {
        String icon = "w_" + iconCode;
        @SuppressLint("DiscouragedApi") int resourceId = context.getResources().getIdentifier(icon,"drawable",context.getPackageName());
        icon3.setImageResource(resourceId);
        title3.setText(item3title);
        maxMin3.setText(item3max+unit+upArrow+"\n"+item3min+unit+downArrow);
    }
    public void setItem4(String iconCode,String item4title,String item4max,String item4min)
    {
        String icon = "w_" + iconCode;
        @SuppressLint("DiscouragedApi") int resourceId = context.getResources().getIdentifier(icon,"drawable",context.getPackageName());
        icon4.setImageResource(resourceId);
        title4.setText(item4title);
        maxMin4.setText(item4max+unit+upArrow+"\n"+item4min+unit+downArrow);
    }
    public void setItem5(String iconCode,String item5title,String item5max,String item5min)
    {
        String icon = "w_" + iconCode;
        @SuppressLint("DiscouragedApi") int resourceId = context.getResources().getIdentifier(icon,"drawable",context.getPackageName());
        icon5.setImageResource(resourceId);
        title5.setText(item5title);
        maxMin5.setText(item5max+unit+upArrow+"\n"+item5min+unit+downArrow);
    }
    public void setItem6(String iconCode,String item6title,String item6max,String item6min)
    {
        String icon = "w_" + iconCode;
        @SuppressLint("DiscouragedApi") int resourceId = context.getResources().getIdentifier(icon,"drawable",context.getPackageName());
        icon6.setImageResource(resourceId);
        title6.setText(item6title);
        maxMin6.setText(item6max+unit+upArrow+"\n"+item6min+unit+downArrow);
    }




    /**
     * Reports every click as handled.
     */
    @Override
    public boolean performClick() {
        // Calls the super implementation, which generates an AccessibilityEvent
        // and calls the onClick() listener on the view, if any
        super.performClick();

        return true;
    }



}
