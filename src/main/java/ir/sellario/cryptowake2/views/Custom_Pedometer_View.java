/*
 * Compound view that shows a step count beside a step icon and a reset icon, and lets the host set
 * the count's text, size, color, font and visibility, and mark it paused. After the first layout
 * pass, both icons are resized to match the height of the count text. The last text shown is kept
 * so that only a real change of the count swaps the step icon. Tapping reset can also play a flash
 * animation on the whole view.
 */
package ir.sellario.cryptowake2.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import ir.sellario.cryptowake2.R;

import app.font.FontLoader;
import app.settings.SettingsStore;

/**
 * Compound view with a step count, a step icon that alternates whenever the count text changes,
 * and a reset icon that sets SettingsStore.stepCount to 0.
 */
public class Custom_Pedometer_View extends LinearLayout implements View.OnClickListener
{
	private Context context;
	private ConstraintLayout frameLayout;
	private TextView countsView;	
	private ImageView iconView,resetIconView;
	/**
	 * Chooses the next step drawable: false shows white_steps_b next and true shows white_steps_a.
	 * toggleIcon flips it on each call.
	 */
	private boolean iconToggled=false;
	/**
	 * The last count passed to setPedometer_Text. It starts as "0", so a first update of "0"
	 * leaves the icon unchanged.
	 */
	private String text="0";
		
    public Custom_Pedometer_View (Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
	}

    private void init(Context context)
    {
    	View view=inflate(context, R.layout.custom_pedometer_view,this);
    	this.context=context;    	

    	frameLayout=view.findViewById(R.id.aod_pedometer_custom_frame);   	
    	iconView=view.findViewById(R.id.aod_pedometer_icon);    	    	    		
    	countsView=view.findViewById(R.id.aod_pedometer_counts);
    	resetIconView=view.findViewById(R.id.aod_pedometer_reset_icon);    	    	    	    		
    	              	
    	resetIconView.setOnClickListener(this);

		// Icon sizing must wait for layout, because countsView.getHeight() is 0 until the view has
		// been measured.
		final ViewTreeObserver countsViewTreeObserver1 = countsView.getViewTreeObserver();
		if (countsViewTreeObserver1.isAlive())
		{
			countsViewTreeObserver1.addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener()
					{
						@Override
						public void onGlobalLayout()
						{
							// The listener removes itself on its first call, so the icons are
							// sized only once. Later changes to the text size do not resize them.
							countsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	
							// Both icons become squares 10 px smaller than the text height. For
							// example, a count 60 px tall gives 50x50 px icons.
							iconView.getLayoutParams().height = countsView.getHeight() - 10;
							iconView.getLayoutParams().width = countsView.getHeight()  - 10;
							iconView.requestLayout();
							
							resetIconView.getLayoutParams().height = countsView.getHeight() - 10;
							resetIconView.requestLayout();
							resetIconView.getLayoutParams().width = countsView.getHeight()  - 10;								
						}
					});
		}    	    	
    }

    public void setPedometer_TextSize(int Unit, int size)
	{
		countsView.setTextSize(Unit,size);
		// The icons are only redrawn here. Their sizes stay as they were set at the first layout.
		resetIconView.invalidate();
		iconView.invalidate();
	}

	@Override
	public void onClick(View view)
	{
		// The reset icon is the only view registered with this listener.
		switch (view.getId()) {
			case R.id.aod_pedometer_reset_icon:
				SettingsStore.stepCount=0;
				// Resetting shows a third step drawable. The next count change goes back to the
				// toggleIcon alternation, which keeps its previous state.
				iconView.setImageDrawable(getResources().getDrawable(R.drawable.white_steps_c));
				// The 700 ms flash plays on the whole compound view, and only when animations are
				// enabled in SettingsStore.
				if(SettingsStore.animationsEnabled)
					YoYo.with(Techniques.Flash).duration(700).playOn(this);
				break;
			}
	}
	
	public void toggleIcon()
	{
		if(iconToggled)
		{
			iconView.setImageDrawable(getResources().getDrawable(R.drawable.white_steps_a));
		}
		else
		{
			iconView.setImageDrawable(getResources().getDrawable(R.drawable.white_steps_b));
		}
		
		iconToggled = !iconToggled;
	}
	
	@Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

	public void setPedometer_Color(int color) {
		countsView.setTextColor(color);
		resetIconView.setColorFilter(color);
		iconView.setColorFilter(color);
	}	
		
	public void setPedometer_Font(String fontName)
	{
		FontLoader fontLoader = new FontLoader();
		Typeface tf = fontLoader.loadTypeface(context, fontName);
		countsView.setTypeface(tf);
	}
	
	public void setPedometer_Icon_Resource(Drawable drawable)
	{	
			iconView.setImageDrawable(drawable);				
	}

	public void setPedometer_Icon_Visibility(int Visibility)
	{
		resetIconView.setVisibility(Visibility);				
	}

	public void setPedometer_Paused(boolean paused)
	{
		// The strike-through flag is set with OR and cleared with an AND mask, so the other paint
		// flags on the count text are kept.
		if (paused)
				countsView.setPaintFlags(countsView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		else
				countsView.setPaintFlags(countsView.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
	}

	public void setPedometer_Text(String text)
	{ 
		// The icon toggles only when the string differs from the last one, so refreshing the same
		// count does not animate.
		if(!this.text.equals(text))
		{
			toggleIcon();
			this.text=text;
		}
		countsView.setText(text);
	}

	/**
	 * The step icon's own visibility is not set here. Only the frame, the count text and the reset
	 * icon are changed.
	 */
	public void setPedometer_Visibility(int visibility) {
		frameLayout.setVisibility(visibility);
		countsView.setVisibility(visibility);
		resetIconView.setVisibility(visibility);
	}
}
