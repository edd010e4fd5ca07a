/*
 * Vertical cluster of WorldTimeTextView rows with no title. createItems rebuilds the rows, and the
 * color, font and size setters apply to every row once rows exist. refreshItems asks each row to
 * redraw its time.
 */
package ir.sellario.cryptowake2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import ir.sellario.cryptowake2.R;

import java.util.ArrayList;

import app.ui2.WorldTimeTextView;

public class Custom_WorldTime_View_Cluster extends LinearLayout
{
		private String logTag;

		private View rootView;
		private LinearLayout holder;
		private Context context;
		ArrayList<WorldTimeTextView> items;
		private int count;

		public Custom_WorldTime_View_Cluster(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			initView(context);
		}

		private void initView(Context context)
		{
			logTag = this.getClass().getSimpleName();
			rootView = inflate(context, R.layout.custom_worldtime_view_cluster, this);
			holder = rootView.findViewById(R.id.custom_view_holder);
			this.context = context;
		}

		private static long getCurrentTimeMiliSeconds()
		{return System.currentTimeMillis();}

		/**
		 * This setter, like the font and size setters below, does nothing until createItems has
		 * run, because items is still null.
		 */
		public void setClusterColor(int color)
	{
		if(items !=null)
		{
			for (WorldTimeTextView ti : items)
					ti.setColor(color);
		}
	}

	public void setClusterFont(String fontName)
	{
		if(items !=null)
		{
			for (WorldTimeTextView ti : items)
					ti.setFont(fontName);
		}
	}

	public void setClusterTextSize(int textSize)
	{
		if(items !=null)
		{
			for (WorldTimeTextView ti : items)
					ti.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		}
	}

	public void createItems(int elemCount,String font,int textSize,int color)
	{
		count=elemCount;
		// The holder is cleared first, so calling createItems again replaces the rows instead of
		// adding to them.
		holder.removeAllViews();
		items = new ArrayList<WorldTimeTextView>();

		// Rows are numbered from 1, so the tags run "WORLDTIME1" to "WORLDTIME" plus elemCount.
		for (int i=1;i<=count;i++)
        {
			WorldTimeTextView item = new WorldTimeTextView(context);
			item.setIndex(i);
			item.setup(font, textSize, color);
			item.setTag("WORLDTIME"+i);
			((LinearLayout)holder).addView(item);
			items.add(item);
        }
		
    }

	/**
	 * There is no null check on items, so this must only be called after createItems.
	 */
	public void refreshItems()
	{
		for (WorldTimeTextView ti : items)
			ti.refresh();
	}
	
	@Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

	}
