/*
 * Progress bar driven by a CountDownTimer that fills from 0 to 100, or drains from 100 to 0, in
 * steps of interval ms over millisInFuture ms. It shows a finished drawable and notifies a
 * FinishListener at the end. stopProgress cancels the timer, then hides the bar or removes it from
 * its parent, and reports whether the count had finished.
 */
package ir.sellario.cryptowake2.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import ir.sellario.cryptowake2.R;

import androidx.core.content.ContextCompat;

/**
 * This is special Progressbar thet can count up and down by milis , and you will receive a callback when counting finishes
 */
public class TimelyProgressBar extends ProgressBar {

	private CountDownTimer timer;
	FinishListener listener;
	private int progress = 0;
	private boolean finished = false;
	private boolean removeOnStop = false;
	private boolean countUp = false;
	private Context context;

	public TimelyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	public TimelyProgressBar(Context context, AttributeSet attrs, int style) {
		super(context, attrs,style);
		this.context=context;
	}


	public interface FinishListener
	{
		public void onFinish2();
	}
	
	/**
	 * Progress is tracked as a tick count, and the bar shows it as a percentage of millisInFuture
	 * / interval ticks. For example, 3000 ms at 500 ms gives 6 ticks, so tick 3 shows 50.
	 */
	public void startProgress(final int millisInFuture,final int interval,int maxProgress,boolean remove,boolean countUp)
	{

		// When remove is true, the current visibility is left unchanged.
		if(!remove)	this.setVisibility(VISIBLE);
		this.removeOnStop=remove;
		this.countUp=countUp;
		if(countUp)
		{
			progress = millisInFuture / interval;
			setProgress(100);
		}
		else {
			progress = 0;
			setProgress(0);
		}
		this.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.activator_progressbar));
		Log.v("TOUCH_PROGRESS", "START");
		finished=false;
		// Any earlier timer is cancelled so that only one countdown drives the bar at a time.
		if(timer!=null) timer.cancel();
		timer = new CountDownTimer(millisInFuture, interval)
		{
				@Override
				public void onFinish() {
						// The listener is called before the bar is set to its end value and
						// finished drawable.
						if(listener!=null) listener.onFinish2();
						if(countUp)
						{
							progress--;
							setProgress(0);
						}
						else
						{
							progress++;
							setProgress(100);
						}
						setProgressDrawable(ContextCompat.getDrawable(context,R.drawable.activator_progressbar_finished));
						finished=true;
				}

				@Override
				public void onTick(long millisUntilFinished) {
							if(countUp) progress--;
							else progress++;
							Log.v("Log_tag", "Tick of Progress:" + progress + " " + millisUntilFinished + " Progress:" + progress * 100 / (millisInFuture / interval));
							finished=false;
							setProgress((progress * 100 / (millisInFuture / interval)));
				}
		}.start();
	}

	/**
	 * Returns true only if the timer reached onFinish before this call, and false if it was
	 * stopped early.
	 */
	public boolean stopProgress()
	{
		if(timer!=null) {
				Log.v("TOUCH_PROGRESS", "STOP");
				timer.cancel();
				if(removeOnStop) ((ViewGroup)this.getParent()).removeView(this);
				else this.setVisibility(INVISIBLE);
			}
			else   Log.v("TOUCH_PROGRESS", "STOP NULL");
			return finished;
	}

	public void setFinishEventListener(FinishListener listener) {
		this.listener = listener;
	}
}
