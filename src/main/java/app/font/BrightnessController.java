/*
 * Reads and writes the system screen brightness level and its auto/manual mode through
 * Settings.System, taking its targets from the static SettingsStore. saveOldBrightness copies the
 * current level and mode into SettingsStore, and restoreDefaultBrightness writes those back, so
 * saving must come first. Every write passes through canWriteSettings and is skipped when the
 * permission is missing.
 */
package app.font;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import app.settings.SettingsStore;

public class BrightnessController {
    private final String tag;
    private Context context;

    public BrightnessController(Context context) {
        this.context = context;
        this.tag = getClass().getSimpleName();
    }

    // Maps the light sensor reading onto a brightness level along a tanh curve.
    public int computeBrightness(int brightnessType, boolean hasThreePositions) {
        int i = 0;
        double d;
        double d2;
        // Type 1 example: a sensor value of 133 gives tanh(1) ≈ 0.7616, and 145 × 0.7616 = 110.4
        // truncates to 110; the curve flattens toward 145 as light grows.
        if (brightnessType == 1) {
            d = 145;
            d2 = SettingsStore.lightSensorValue / 133;
            i = (int) (d * Math.tanh(d2));
        }
        // Type 2 is a taller curve with a floor of 5: a sensor value of 66 gives 254 × 0.7616 =
        // 193.4 → 193, plus 5 = 198. Any type other than 1 or 2 leaves i at 0, which clamps to 1.
        if (brightnessType == 2) {
            d = 254;
            d2 = SettingsStore.lightSensorValue / 66;
            i = (int) (d * Math.tanh(d2)) + 5;
        }
        // Halving applies to type 1 only, so the 110 from the example above becomes 55 before
        // clamping.
        if (hasThreePositions && brightnessType == 1) {
            i /= 2;
        }
        return clampBrightness(i);
    }

    public void restoreDefaultBrightness() {
        if (SettingsStore.debugLogging) {
            Log.d("Brightness","LIGHTS: LoadDefaultBrightness.Value:" + SettingsStore.savedBrightness + " ModeAuto:" + SettingsStore.savedModeAuto);
        }
        setBrightness(SettingsStore.savedBrightness);
        setBrightnessMode(SettingsStore.savedModeAuto);
    }

    public void applyBrightnessForLight(int brightnessType, boolean isThreePositions) {
        if (SettingsStore.brightnessAuto) {
            int brightness = computeBrightness(brightnessType, isThreePositions);
            if (SettingsStore.debugLogging) {
                Log.d(this.tag, "LIGHTS: LightSensor_Value:" + SettingsStore.lightSensorValue + " Caluclated_Brightness:" + brightness);
            }
            // The calibration offset is added after clamping, so the written value is not bound to
            // the 1–250 range.
            setBrightness(brightness + SettingsStore.brightnessCalibrateAuto);
        }
        if (!SettingsStore.brightnessAuto) {
            int brightness;
            // With three positions, type 1 uses half of brightness and any other type uses
            // brightness2 minus 20; otherwise the stored level for the type is written unchanged.
            if (isThreePositions) {
                if (brightnessType == 1) {
                    brightness = SettingsStore.brightness / 2;
                } else {
                    brightness = SettingsStore.brightness2 - 20;
                }
                setBrightness(brightness);
            }
            if (!isThreePositions) {
                if (brightnessType == 1) {
                    brightness = SettingsStore.brightness;
                } else {
                    brightness = SettingsStore.brightness2;
                }
                setBrightness(brightness);
            }
            // Only this manual branch switches the system into manual mode; the auto branch writes
            // a level and leaves the mode untouched.
            setBrightnessMode(false);
        }
    }

    public void setZeroBrightness() {
        if (SettingsStore.debugLogging) {
            Log.d("Brightness","LIGHTS: LoadZeroBrightness.Value:0 ModeAuto:false");
        }
        // Writes 5 rather than the 0 shown in the log, then forces manual mode.
        setBrightness(5);
        setBrightnessMode(false);
    }

    /**
     * Values of 1 or less become 1 and values above 250 become 250, so 0 → 1, 2 → 2 and 300 → 250.
     */
    public int clampBrightness(int brightness) {
        if (brightness < 2) {
            return 1;
        }
        if (brightness > 250) {
            return 250;
        }
        return brightness;
    }

    /**
     * If getBrightness throws because screen_brightness is missing, neither saved value is
     * updated.
     */
    public void saveOldBrightness() throws Settings.SettingNotFoundException {
        SettingsStore.savedBrightness = getBrightness();
        SettingsStore.savedModeAuto = isBrightnessModeAuto();
        Log.d("Service_AOD", "SaveOldBrightness. Value:" + SettingsStore.savedBrightness + " Mode:" + SettingsStore.savedModeAuto);
    }

    public boolean isBrightnessModeAuto() {
        boolean z = Settings.System.getInt(this.context.getContentResolver(), "screen_brightness_mode", 0) == 1;
        if (SettingsStore.debugLogging) {
            Log.d(this.tag, "LIGHTS: getBrightnessModeAuto:" + z);
        }
        return z;
    }

    public int getBrightness() throws Settings.SettingNotFoundException {
        int i = Settings.System.getInt(this.context.getContentResolver(), "screen_brightness");
        if (SettingsStore.debugLogging) {
            Log.d(this.tag, "LIGHTS: getBrightness:" + i);
        }
        return i;
    }

    public int getSavedBrightness() {
        return SettingsStore.savedBrightness;
    }

    public void setBrightness(int brightness) {
        if (SettingsStore.debugLogging) {
            Log.d(this.tag, "LIGHTS: setBrightness:" + brightness);
        }
        // Without permission the value is dropped without any error, and canWriteSettings opens
        // the permission screen as a side effect.
        if (canWriteSettings()) {
            Settings.System.putInt(this.context.getContentResolver(), "screen_brightness", brightness);
        }
    }

    public void setBrightnessMode(boolean status) {
        if (canWriteSettings()) {
            ContentResolver contentResolver;
            String str = "screen_brightness_mode";
            int i;
            if (status) {
                contentResolver = this.context.getContentResolver();
                i = 1;
            } else {
                contentResolver = this.context.getContentResolver();
                i = 0;
            }
            Settings.System.putInt(contentResolver, str, i);
        }
    }

    // On API 23+ asks the user for the write-settings permission when it is missing.
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        if (Settings.System.canWrite(this.context)) {
            return true;
        }
        // The permission page opens without waiting for the user's answer, so the current write is
        // skipped and only a later call can succeed.
        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
        intent.setData(Uri.parse("package:" + this.context.getPackageName()));
        intent.addFlags(268435456);
        this.context.startActivity(intent);
        return false;
    }
}
