// Stand-in for AppIntro's AppIntro2 (com.github.paolorotolo.appintro, the AndroidX line): the
// members Get_Permissions calls. The served AppIntro (4.1.0) is built on the old support library
// (android.support.v4 Fragment, support AppCompatActivity), so it cannot take AndroidX fragments.
// A ViewPager of the added slides with skip/next/done buttons, swipe locks, slide-change callbacks
// and background colour transitions, as the library's intro does.
package com.github.paolorotolo.appintro;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro2 extends AppCompatActivity {

    protected View nextButton;
    protected View doneButton;
    protected View skipButton;
    protected boolean skipButtonEnabled = true;

    private final List<Fragment> fragments = new ArrayList<>();
    private LockableViewPager pager;
    private FragmentPagerAdapter adapter;
    private boolean progressButtonEnabled = true;
    private boolean vibrate;
    private boolean colorTransitionsEnabled;
    private int currentPosition = -1;

    /** A pager whose swiping can be switched off, or off towards the next page only. */
    private static class LockableViewPager extends ViewPager {
        boolean pagingEnabled = true;
        boolean nextPagingEnabled = true;
        private float downX;

        LockableViewPager(Context context) {
            super(context);
        }

        private boolean allowed(MotionEvent event) {
            if (!pagingEnabled) return false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) downX = event.getX();
            // a drag to the left asks for the next page
            return nextPagingEnabled || event.getX() >= downX;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return allowed(event) && super.onInterceptTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return allowed(event) && super.onTouchEvent(event);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = new LockableViewPager(this);
        pager.setId(View.generateViewId());
        adapter = new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                blendColors(position, offset);
            }

            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }
        });

        // The bar holds plain text buttons and no slide indicator; AppIntro2 shows icon buttons
        // and a row of dots, one per slide.
        skipButton = button("SKIP", v -> onSkipPressed(current()));
        nextButton = button("NEXT", v -> {
            if (onCanRequestNextPage()) pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            else onIllegallyRequestedNextPage();
        });
        doneButton = button("DONE", v -> onDonePressed(current()));

        FrameLayout bar = new FrameLayout(this);
        bar.addView(skipButton, new FrameLayout.LayoutParams(-2, -2, Gravity.START | Gravity.CENTER_VERTICAL));
        bar.addView(nextButton, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.CENTER_VERTICAL));
        bar.addView(doneButton, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.CENTER_VERTICAL));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(-1, 0, 1f));
        root.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
    }

    private Button button(String text, View.OnClickListener action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> {
            // The buzz is fixed at 20 ms here; AppIntro lets setVibrateIntensity change its
            // length.
            if (vibrate) ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(20);
            action.onClick(v);
        });
        return button;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // the first slide counts as selected once the pager has laid out its pages
        pager.post(() -> {
            if (currentPosition < 0 && !fragments.isEmpty()) selectPage(pager.getCurrentItem());
        });
    }

    private void selectPage(int position) {
        Fragment old = currentPosition >= 0 && currentPosition < fragments.size() ? fragments.get(currentPosition) : null;
        currentPosition = position;
        updateButtons();
        onPageSelected(position);
        onSlideChanged(old, fragments.get(position));
    }

    private void updateButtons() {
        boolean last = pager.getCurrentItem() == fragments.size() - 1;
        skipButton.setVisibility(skipButtonEnabled && !last ? View.VISIBLE : View.INVISIBLE);
        if (!progressButtonEnabled) return;
        nextButton.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
        doneButton.setVisibility(last ? View.VISIBLE : View.INVISIBLE);
    }

    private void blendColors(int position, float offset) {
        if (!colorTransitionsEnabled || position + 1 >= fragments.size()) return;
        if (!(fragments.get(position) instanceof ISlideBackgroundColorHolder)
                || !(fragments.get(position + 1) instanceof ISlideBackgroundColorHolder)) return;
        ISlideBackgroundColorHolder from = (ISlideBackgroundColorHolder) fragments.get(position);
        ISlideBackgroundColorHolder to = (ISlideBackgroundColorHolder) fragments.get(position + 1);
        int color = (Integer) new ArgbEvaluator().evaluate(offset,
                from.getDefaultBackgroundColor(), to.getDefaultBackgroundColor());
        from.setBackgroundColor(color);
        to.setBackgroundColor(color);
    }

    private Fragment current() {
        return fragments.isEmpty() ? null : fragments.get(pager.getCurrentItem());
    }

    public void addSlide(Fragment fragment) {
        fragments.add(fragment);
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    public void setSwipeLock(boolean lock) {
        pager.pagingEnabled = !lock;
    }

    public void setNextPageSwipeLock(boolean lock) {
        pager.nextPagingEnabled = !lock;
    }

    public void setProgressButtonEnabled(boolean enabled) {
        progressButtonEnabled = enabled;
        if (enabled) {
            updateButtons();
        } else {
            nextButton.setVisibility(View.INVISIBLE);
            doneButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setColorTransitionsEnabled(boolean enabled) {
        colorTransitionsEnabled = enabled;
    }

    public void setImmersiveMode(boolean immersive) {
        getWindow().getDecorView().setSystemUiVisibility(immersive
                ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN : 0);
    }

    /** Asked before the next button moves on. */
    public boolean onCanRequestNextPage() {
        return true;
    }

    /** Told when the next button was pressed while moving on was not allowed. */
    public void onIllegallyRequestedNextPage() {
    }

    protected void onPageSelected(int position) {
    }

    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }
}
