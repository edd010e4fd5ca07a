/*
 * Draws an analog clock face from per-style drawables and rotates the hour, minute and second
 * hands about the view centre. setStyle takes the style's index, pulls each drawable from parallel
 * resource arrays at that index, and tints it with a multiply colour filter. updateTime stores the
 * current time as hand positions and requests a redraw. The dirty flag, set on style variant and
 * size changes, makes onDraw recompute drawable bounds. setStyle must run before updateTime,
 * onMeasure and onDraw, since the Time object and the drawables they use are created there.
 */
package app.ui2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RemoteViews;

import app.settings.SettingsStore;

import app.ui.attrs.StyleableIds;

import ir.sellario.cryptowake2.R;

import java.util.Arrays;

@RemoteViews.RemoteView
public class AnalogClockView extends View {
	Context context;
	//resource ids of the current style
	int dial1Id,dial2Id,hourId,minuteId,secondId;
	private int color;

	private Time time;
	private Drawable dialDrawable,hourDrawable,minuteDrawable,secondDrawable;

	private int dialWidth,dialHeight;

	/**
	 * Second-hand angle in degrees, 6 per second, so 45 s gives 270.
	 */
	float secondAngle=0.0f;
	/**
	 * Set by updateTime, setDialVariant and onSizeChanged, and cleared by onDraw, which then
	 * re-centres the dial and hour and minute hand bounds.
	 */
	private boolean dirty;
	private int viewWidth,viewHeight;
	private boolean showSeconds;
    private Resources resources;

	/**
	 * Set by updateTime and cleared by onDraw, which then recomputes the second hand's bounds.
	 */
	boolean updated=false;
	/**
	 * Minutes plus the seconds as a fraction: 30 min 30 s gives 30.5.
	 */
	private float minuteFraction;
	/**
	 * Hour of day (0–23) plus the minute fraction over 60: 14:30:30 gives about 14.508. The
	 * rotation wraps, so 14.5 and 2.5 both point the hand to 75°.
	 */
	private float hourPosition;

	public AnalogClockView(Context context,AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
		context.obtainStyledAttributes(attrs, StyleableIds.attrIdSet64,defStyle, 0).recycle();
		this.context=context;
		this.resources= context.getResources();
	}

	private int indexOfStyle(String style){
		// If the name is absent, indexOf yields -1 before the offset is subtracted. The result
		// indexes every style array in setStyle.
		return Arrays.asList(resources.getStringArray(R.array.style_clocks_name)).indexOf(style)-SettingsStore.styleOffset;
	}
	@SuppressLint("ResourceType")
	public void setStyle(String type, int dialColor, int fontColor){
		// The dial, hand and colorable arrays are parallel, so one position selects a single style
		// across all of them.
		color=dialColor;int position=indexOfStyle(type);
		final TypedArray a_Dial1_Id=getResources().obtainTypedArray(R.array.style_clocks_dial_1st_drawables);
		final TypedArray a_Dial2_Id=getResources().obtainTypedArray(R.array.style_clocks_dial_2nd_drawables);
		final TypedArray a_Hour_Id=getResources().obtainTypedArray(R.array.style_clocks_hour_drawables);
		final TypedArray a_Minute_Id=getResources().obtainTypedArray(R.array.style_clocks_minute_drawables);
		final TypedArray a_Second_Id=getResources().obtainTypedArray(R.array.style_clocks_second_drawables);
		String[] a_Colorable=getResources().getStringArray(R.array.style_clocks_colorable);
		// -1 is what getResourceId returns when the slot at this position holds no resource.
		dial1Id=a_Dial1_Id.getResourceId(position,-1);
		dial2Id=a_Dial2_Id.getResourceId(position,-1);
		hourId=a_Hour_Id.getResourceId(position,-1);
		minuteId=a_Minute_Id.getResourceId(position,-1);
		secondId=a_Second_Id.getResourceId(position,-1);
		String s_Colorable=a_Colorable[position];
		// Ids are copied into fields first, so the TypedArrays can be recycled here.
		a_Dial1_Id.recycle();
		a_Dial2_Id.recycle();
		a_Hour_Id.recycle();
		a_Minute_Id.recycle();
		a_Second_Id.recycle();
		// mutate gives each drawable its own state, so the colour filters below stay off other
		// users of the same resource.
		dialDrawable=resources.getDrawable(dial1Id).mutate();
		hourDrawable=resources.getDrawable(hourId).mutate();
		minuteDrawable=resources.getDrawable(minuteId).mutate();
		secondDrawable=resources.getDrawable(secondId).mutate();
		// MULTIPLY scales each pixel by the colour, so white parts of the artwork take the colour
		// exactly.
		dialDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
		hourDrawable.setColorFilter(new PorterDuffColorFilter(fontColor, PorterDuff.Mode.MULTIPLY));
		minuteDrawable.setColorFilter(new PorterDuffColorFilter(fontColor, PorterDuff.Mode.MULTIPLY));
		secondDrawable.setColorFilter(new PorterDuffColorFilter(fontColor, PorterDuff.Mode.MULTIPLY));
		time=new Time();
		// Cached for onMeasure, which sizes the view from the first dial's intrinsic size.
		dialWidth=dialDrawable.getIntrinsicWidth();
		dialHeight=dialDrawable.getIntrinsicHeight();
	}

	public void updateTime(){
		time.setToNow();
		int hour=time.hour;
		int minute=time.minute;
		int second=time.second;
		minuteFraction= minute+((float)second/60);
		hourPosition= hour + (minuteFraction)/60;
		dirty=true;
		// 60 seconds × 6° = 360°, one full turn per minute.
		secondAngle=second*6.0f;
		updated=true;
		invalidate();

	}
	/**
	 * A true show swaps in the second dial and honours showSeconds. Otherwise the first dial
	 * returns and the second hand is hidden. The new dial is tinted with the colour from setStyle
	 * and shows on the next draw.
	 */
	public void setDialVariant(boolean show,boolean showSeconds){
        if(show) {
	        this.showSeconds=showSeconds;
	        dialDrawable=resources.getDrawable(dial2Id).mutate();
        }
        else{
	        this.showSeconds=false;
            dialDrawable=resources.getDrawable(dial1Id).mutate();
        }
	    dialDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
	    dirty=true;
    }
	@Override protected void onDraw(Canvas canvas){super.onDraw(canvas);
		boolean changed=false;
		if(dirty){
			changed=true;
			dirty=false;
		}
		boolean secondChanged=false;
		if(updated){
			secondChanged=true;
			updated=false;
		}
		// The size comes from onSizeChanged, and half of it is the pivot for every rotation.
		int width=viewWidth;int height=viewHeight;
		int scaleX=width/2;int scaleY=height/2;
		Drawable dial=dialDrawable;
		int w=dial.getIntrinsicWidth();
		int h=dial.getIntrinsicHeight();
		int saveCount=canvas.getSaveCount();
		float scale=1.0f;
		// The clock is only scaled down, never up, and about the centre. A 400×400 dial in a
		// 300×200 view gives min(0.75, 0.5) = 0.5.
		if(width<w||height<h){
			scale=Math.min((float)width/w,(float)height/h);
			canvas.save();
			canvas.scale(scale,scale,scaleX,scaleY);
		}
		if(changed){
			// Bounds are centred on the pivot at intrinsic size. Odd sizes lose one pixel to the
			// integer halves.
			dial.setBounds(scaleX-(w/2),scaleY-(h/2),scaleX+(w/2),scaleY+(h/2));
		}
		dial.draw(canvas);
		canvas.save();
		// hourPosition 2.5 gives 2.5/12 × 360 = 75°. Each hand gets its own save/restore, so
		// rotations don't stack.
		canvas.rotate((this.hourPosition/12.0f)*360.0f,scaleX,scaleY);
		Drawable hand=hourDrawable;
		if (changed) {
			w=hand.getIntrinsicWidth();
			h=hand.getIntrinsicHeight();
			hand.setBounds(scaleX-(w/2),scaleY-(h/2),scaleX+(w/2),scaleY+(h/2));
		}
		hand.draw(canvas);
		canvas.restore();
		canvas.save();
		// minuteFraction 30.5 gives 30.5/60 × 360 = 183°.
		canvas.rotate((this.minuteFraction/60.0f)*360.0f,scaleX,scaleY);
		hand=minuteDrawable;
		if (changed) {
			w=hand.getIntrinsicWidth();
			h=hand.getIntrinsicHeight();
			hand.setBounds(scaleX-(w/2),scaleY-(h/2),scaleX+(w/2),scaleY+(h/2));
		}
		hand.draw(canvas);
		canvas.restore();
		canvas.save();
		canvas.rotate(secondAngle,scaleX,scaleY);
        if(showSeconds) {
            if(secondChanged) {
                h = secondDrawable.getIntrinsicHeight();
	            w = secondDrawable.getIntrinsicWidth();
                hand = secondDrawable;
                hand.setBounds(scaleX-(w / 2),scaleY-(h / 2),scaleX +(w / 2),scaleY+(h / 2));
            }
            secondDrawable.draw(canvas);
            canvas.restore();
        }
		// Unwinds every save still open, including the scale save and the second-hand save when
		// seconds are hidden.
		canvas.restoreToCount(saveCount);
	}

	/**
	 * Shrinks the dial's intrinsic size to fit bounded specs while keeping its aspect ratio. A
	 * 400×300 dial offered 200×300 gives ratios 0.5 and 1, so scale 0.5 and a request of 200×150,
	 * which resolveSize then fits to the spec.
	 */
	@Override protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
		int widthMode=MeasureSpec.getMode(widthMeasureSpec);int hMode=MeasureSpec.getMode(heightMeasureSpec);
		int width=MeasureSpec.getSize(widthMeasureSpec);int height=MeasureSpec.getSize(heightMeasureSpec);
		float w,h,h_ratio=1.0f,wRatio=h_ratio;
		if(widthMode!=MeasureSpec.UNSPECIFIED){
			w=width;
			if(w<dialWidth){
				wRatio=w/(float)dialWidth;
			}
		}
		if(hMode!=MeasureSpec.UNSPECIFIED){
			h=height;
			if(h<dialHeight){
				h_ratio=h/(float)dialHeight;
			}
		}
		/* Keep the item aspect ratio by applying the same scale to both dimensions */
		float scale=Math.min(wRatio,h_ratio);
		h=dialHeight*scale;
		setMeasuredDimension(
				resolveSize((int)(dialWidth *scale),widthMeasureSpec),resolveSize((int)h,heightMeasureSpec)
		);
	}

	@Override protected void onSizeChanged(int w,int h,int oldW,int oldH){
		super.onSizeChanged(w,h,oldW,oldH);
		dirty=true;
		// Stored for onDraw. Setting dirty makes the next draw re-centre the bounds for the new
		// size.
		viewHeight=h;viewWidth=w;
	}
}
