/*
 * Hosts a single clock chosen by a layout type string. buildClocks inflates a container, builds
 * one of three digital views or an analog view inside it, and records the type. configureAnalog,
 * setFont, setClockSize and updateTime then dispatch on that stored type to whichever child was
 * built, so buildClocks must run first; before it the type is null and those calls throw
 * NullPointerException. Analog sizing scales from the shorter screen side captured in buildClocks.
 */
package app.ui2;

import android.content.Context;
import android.widget.LinearLayout;

import app.settings.SettingsStore;

import ir.sellario.cryptowake2.R;

public class ClocksView extends LinearLayout {
    private AnalogClockView analogView;
    private DigitalBigSmallView bigSmallView;
    /**
     * Shorter of screen width and height, taken in buildClocks; the analog side length scales from
     * a quarter of it.
     */
    private int clockSize;
    private LinearLayout clocksParent;
    /**
     * Picks the child: the exact names digital_standard, digital_vertical and digital_bigsmall, or
     * any string containing "analog". Any other value leaves analogView null, yet setClockSize and
     * updateTime still fall through to it.
     */
    private String layoutType;
    private DigitalStandardView standardView;
    private DigitalVerticalView verticalView;

    public ClocksView(Context context) {
        super(context);
        this.clockSize = 0;
    }

    public void configureAnalog(boolean useProSkin, boolean shapeArabic) {
        // Ignored for non-analog layouts, where analogView was never created.
        if (!this.layoutType.contains("analog")) {
            return;
        }
        this.analogView.setDialVariant(useProSkin, shapeArabic);
    }

    public void setFont(String fontName) {
        // Non-digital layouts, and digital names other than the three below, are left unchanged.
        if (!this.layoutType.contains("digital")) {
            return;
        }
        String type = this.layoutType;
        switch (type) {
            case "digital_standard":
                this.standardView.setFont(fontName);
                return;
            case "digital_vertical":
                this.verticalView.setFont(fontName);
                return;
            case "digital_bigsmall":
                this.bigSmallView.setFont(fontName);
                return;
            default:
                break;
        }
    }

    public void setClockSize(int clockSize) {
        int base = this.clockSize;
        // Grows linearly from a quarter of the base at size 19, adding another quarter every 60
        // units. With base 1080, base/4 is 270: size 79 gives 60*270/60+270 = 540 px, size 49
        // gives 30*270/60+270 = 405, and size 19 gives 270. The multiplication runs before the
        // division, so integer truncation happens only once.
        int analogSize = (clockSize - 19) * (base / 4) / 60 + base / 4;
        // Digital layouts take the value as a text size in sp rather than as a pixel side.
        if (this.layoutType.equals("digital_standard")) {
            this.standardView.setTextSize(clockSize);
            return;
        }
        if (this.layoutType.equals("digital_bigsmall")) {
            this.bigSmallView.setTextSize(clockSize);
            return;
        }
        if (this.layoutType.equals("digital_vertical")) {
            this.verticalView.setTextSize(clockSize);
            return;
        }
        // Reached by every type that is not one of the three digital names; the analog view is
        // kept square.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(analogSize, analogSize);
        this.analogView.setLayoutParams(layoutParams);
        this.analogView.requestLayout();
    }

    public void buildClocks(Context context, String layoutType, String fontName, int size, int color, int shadowColor, int shadowX, int shadowY, int analogOption, boolean showAmPm) {
        this.layoutType = layoutType;
        // Inflates the container layout into this view; calling buildClocks again inflates another
        // copy and adds another clock rather than replacing the first.
        this.clocksParent = (LinearLayout) inflate(context, R.layout.custom_clocks_view, this).findViewById(R.id.custom_clocks_parent);
        // Uses the shorter side, so the sizing comes out the same in either screen orientation.
        this.clockSize = SettingsStore.screenWidth < SettingsStore.screenHeight ? SettingsStore.screenWidth : SettingsStore.screenHeight;
        if (this.layoutType.contains("digital")) {
            // Full parent width (MATCH_PARENT) and content height (WRAP_CONTENT).
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            switch (this.layoutType) {
                default: {
                    break;
                }
                case "digital_vertical": {
                    this.verticalView = new DigitalVerticalView(context, null, 0);
                    // This tag is overwritten two lines later, so an added digital clock ends up
                    // tagged "ADDED".
                    this.verticalView.setTag("CustomClockDigital");
                    // configure inflates the child's own views, which its updateTime, setFont and
                    // setTextSize need.
                    this.verticalView.configure(fontName, size, color, shadowColor, shadowX, shadowY, showAmPm);
                    this.verticalView.setTag("ADDED");
                    this.clocksParent.addView(this.verticalView, layoutParams);
                    break;
                }
                case "digital_standard": {
                    this.standardView = new DigitalStandardView(context, null, 0);
                    this.standardView.setTag("CustomClockDigital");
                    this.standardView.configure(fontName, size, color, shadowColor, shadowX, shadowY, showAmPm);
                    this.standardView.setTag("ADDED");
                    this.clocksParent.addView(this.standardView, layoutParams);
                    break;
                }
                case "digital_bigsmall": {
                    this.bigSmallView = new DigitalBigSmallView(context, null, 0);
                    this.bigSmallView.setTag("CustomClockDigital");
                    this.bigSmallView.configure(fontName, size, color, shadowColor, shadowX, shadowY, showAmPm);
                    this.bigSmallView.setTag("ADDED");
                    this.clocksParent.addView(this.bigSmallView, layoutParams);
                }
            }
        }
        if (this.layoutType.contains("analog")) {
            int base = this.clockSize;
            // Same formula as setClockSize, applied to the size argument.
            int analogSize = (size - 19) * (base / 4) / 60 + base / 4;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(analogSize, analogSize);
            this.analogView = new AnalogClockView(context, null, 0);
            this.analogView.setTag("Custom_Clock_Analog");
            this.analogView.setStyle(this.layoutType, color, analogOption);
            this.clocksParent.addView(this.analogView, layoutParams);
        }
    }

    public void updateTime() {
        if (this.layoutType.equals("digital_standard")) {
            this.standardView.updateTime();
            return;
        }
        if (this.layoutType.equals("digital_bigsmall")) {
            this.bigSmallView.updateTime();
            return;
        }
        if (this.layoutType.equals("digital_vertical")) {
            this.verticalView.updateTime();
            return;
        }
        // Every type that is not one of the three digital names lands here, so analogView must
        // exist.
        this.analogView.updateTime();
    }

    @Override
    public boolean performClick() {
        // Runs the superclass click handling and always reports the click as handled.
        super.performClick();
        return true;
    }
}
