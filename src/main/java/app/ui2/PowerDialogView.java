/*
 * Shows a power-mode dialog with four mode buttons, cancel and settings icons, and a cooldown
 * checkbox, and passes the user's choice on as strings. Mode buttons go to the PowerModeListener;
 * cancel, settings and the checkbox go to the PowerCommandsListener. setup highlights the current
 * SettingsStore.powerSavingMode and queues a countdown on a Handler that ends by removing the
 * dialog frame from its parent. Any click clears that queue, so setup must run before the first
 * click, which uses its handler.
 */
package app.ui2;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.settings.SettingsStore;

import ir.sellario.cryptowake2.R;

public class PowerDialogView extends LinearLayout implements View.OnClickListener{

    /**
     * May be null; mode clicks are then ignored. The same holds for commandsListener.
     */
    PowerModeListener modeListener;
    private TextView headerText;
    private TextView titleText;
    private TextView cancelTimerText;
    private LinearLayout fastChargeFrame;
    private LinearLayout autoButton;
    private LinearLayout ultraButton;
    private LinearLayout normalButton;
    private LinearLayout savingButton;
    private CheckBox cooldownCheck;
    PowerCommandsListener commandsListener;
    /**
     * Countdown length in seconds, set by setup.
     */
    private int hideTime;
    /**
     * Created by setup; onClick clears its pending countdown and removal callbacks.
     */
    private Handler handler;


    public PowerDialogView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        View root = inflate(context, R.layout.custom_power_dialog, this);
        fastChargeFrame = root.findViewById(R.id.frame_fast_charge_dialog);
        headerText = root.findViewById(R.id.txt_quest_header);
        titleText = root.findViewById(R.id.txt_quest_title);
        cancelTimerText = root.findViewById(R.id.txt_cancel_timer);
        autoButton = root.findViewById(R.id.btn_power_auto);
        normalButton = root.findViewById(R.id.btn_power_normal);
        savingButton = root.findViewById(R.id.btn_power_saving);
        ultraButton = root.findViewById(R.id.btn_power_ultra);
        ImageView cancelButton = root.findViewById(R.id.btn_power_cancel);
        ImageView settingsIcon = root.findViewById(R.id.btn_power_settings);

        cooldownCheck = root.findViewById(R.id.chk_cooldown);
        // The box is checked before the listener is attached, so loading the stored value sends no
        // command.
        cooldownCheck.setChecked(SettingsStore.coolDownEnabled);
        cooldownCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onCooldownChanged(buttonView,isChecked));


        autoButton.setOnClickListener(this);
        normalButton.setOnClickListener(this);
        savingButton.setOnClickListener(this);
        ultraButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);
    }

    private void onCooldownChanged(CompoundButton buttonView, boolean isChecked) {
        if (commandsListener!=null){
            if (isChecked){
                commandsListener.onCommand("COOLDOWN_ENABLE");
            }else {
                commandsListener.onCommand("COOLDOWN_DISABLE");
            }
        }
    }

    /**
     * Example: hideTime 6 and telapsed 2 shows "Auto-hide, 4 seconds".
     */
    private void updateHideTimer(int telapsed){
        int t = hideTime - telapsed;
        setTxtCancelTimer("Auto-hide,\n" + t +" seconds");
    }
    private void showHidingText(){
        setTxtCancelTimer("Now Hiding..");
    }
    /**
     * Removes the inner frame from whatever holds it, not this view itself; the frame's parent
     * must be a ViewGroup.
     */
    private void removeFrame(){
        ViewGroup parent = (ViewGroup) fastChargeFrame.getParent();
        parent.removeView(fastChargeFrame);
    }

    @Override
    public void onClick(View v) {
        // Dropping every pending callback stops the countdown and the auto-removal, so after any
        // click the dialog stays until the listeners act.
        handler.removeCallbacksAndMessages(null);

        // These mode strings are the same values setup compares against SettingsStore.powerSavingMode to
        // pick the highlighted button.
        switch (v.getId()){
            case R.id.btn_power_auto:
                if (modeListener!=null){
                    modeListener.onMode("AUTO");
                }
            break;
            case R.id.btn_power_normal:
                if (modeListener!=null){
                    modeListener.onMode("NORMAL");
                }
            break;
            case R.id.btn_power_saving:
                if (modeListener!=null){
                    modeListener.onMode("POWER_SAVING");
                }
            break;
            case R.id.btn_power_ultra:
                if (modeListener!=null){
                    modeListener.onMode("ULTRA_SAVING");
                }
            break;
            case R.id.btn_power_cancel:
                if (commandsListener!=null){
                    commandsListener.onCommand("CANCEL");
                }
            break;
            case R.id.btn_power_settings:
                if (commandsListener!=null){
                    commandsListener.onCommand("POWER_SETTINGS");
                }
            break;
        }
    }


    public void setDialogColor(int color){
        headerText.setTextColor(color);
        titleText.setTextColor(color);
    }
    public void setDialogHeader(String s){
        headerText.setText(s);
    }
    public void setDialogHeaderEnabled(boolean v){
        headerText.setVisibility(v?VISIBLE:GONE);
    }
    public void setDialogTitle(String s){
        titleText.setText(s);
    }
    public void setDialogYesText(String s){
    }
    public void setPowerModeEventListener(PowerModeListener listener){
        this.modeListener = listener;
    }
    public void setPowerCommandsEventListener(PowerCommandsListener listener){
        this.commandsListener = listener;
    }
    public void setTxtCancelTimer(String s){
        cancelTimerText.setText(s);
    }

    public void setup(int tTimeoutSecond){

        // A timeout of zero or less falls back to 6 seconds.
        hideTime = (tTimeoutSecond<=0)?6:tTimeoutSecond;

        // A mode outside these four leaves all button backgrounds as they were.
        switch (SettingsStore.powerSavingMode){
            case "AUTO":
                autoButton.setBackgroundResource(R.drawable.button_selected_blue);
                normalButton.setBackgroundResource(R.drawable.button);
                savingButton.setBackgroundResource(R.drawable.button);
                ultraButton.setBackgroundResource(R.drawable.button);
            break;
            case "NORMAL":
                autoButton.setBackgroundResource(R.drawable.button);
                normalButton.setBackgroundResource(R.drawable.button_selected_gray);
                savingButton.setBackgroundResource(R.drawable.button);
                ultraButton.setBackgroundResource(R.drawable.button);
            break;
            case "POWER_SAVING":
                autoButton.setBackgroundResource(R.drawable.button);
                normalButton.setBackgroundResource(R.drawable.button);
                savingButton.setBackgroundResource(R.drawable.button_selected_green);
                ultraButton.setBackgroundResource(R.drawable.button);
            break;
            case "ULTRA_SAVING":
                autoButton.setBackgroundResource(R.drawable.button);
                normalButton.setBackgroundResource(R.drawable.button);
                savingButton.setBackgroundResource(R.drawable.button);
                ultraButton.setBackgroundResource(R.drawable.button_selected_red);
            break;
        }

        // Count the auto-hide timer down once per second, then remove the dialog frame
        handler = new Handler();
        setTxtCancelTimer("Auto-hide,\n"+ hideTime +" seconds");
        // Example with hideTime 6: "6 seconds" shows at once, then 5 down to 1 at 1 to 5 s, "Now
        // Hiding.." at 6 s, and the frame is removed at 7 s.
        for (int t = 1; t < hideTime; t++) {
            int finalT = t;
            handler.postDelayed(() -> updateHideTimer(finalT),(t*1000));
        }
        handler.postDelayed(this::showHidingText,(hideTime*1000));
        handler.postDelayed(this::removeFrame,((hideTime+1)*1000));
    }

    /**
     * Receives "AUTO", "NORMAL", "POWER_SAVING" or "ULTRA_SAVING".
     */
    public interface PowerModeListener{
        void onMode(String mode);
    }
    /**
     * Receives "COOLDOWN_ENABLE", "COOLDOWN_DISABLE", "CANCEL" or "POWER_SETTINGS".
     */
    public interface PowerCommandsListener{
        void onCommand(String cmd);
    }
}
