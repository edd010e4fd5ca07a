/*
 * Builds a full-screen one-pixel checkerboard of transparent and opaque black pixels and saves it
 * as Grid1.png in the app-private "Anti_Burn" directory. onPreExecute measures the screen
 * including the navigation bar and stores the size and aspect ratio in SettingsStore. It then
 * reports "INITIALIZE" and checks whether the file already exists. doInBackground skips generation
 * when the file exists, unless its first argument is "Force_Rebuild". The callback receives column
 * percentages and finally "CREATED", including when generation was skipped.
 */
package app.burnin;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import app.settings.SettingsStore;
import ir.sellario.cryptowake2.main.Cryptowake2;

import java.io.File;
import java.io.FileOutputStream;

public class BurnInFilterTask extends AsyncTask<String, Integer, Void> {
    int screenWidth;
    int screenHeight;
    boolean filterReady = false;
    public interface StatusCallback {
        void onStatus(String state);
    }
    public StatusCallback callback = null;
    @Override
    protected Void doInBackground(String... strings) {
        // strings[0] is read unconditionally, so execute needs at least one argument. Any value
        // other than "Force_Rebuild" lets an existing file be reused.
        if(filterReady && !strings[0].equals("Force_Rebuild")){
            return null;
        }


        Log.d("BURN-IN","Making Filter.. " + screenWidth + "x" + screenHeight);

        // A new ARGB_8888 bitmap starts fully transparent. Pixels the loop below does not write
        // keep that value.
        Bitmap img1 = Bitmap.createBitmap(screenWidth,screenHeight, Bitmap.Config.ARGB_8888);
        img1.setHasAlpha(true);
        for(int x=0;x<screenWidth; x++) {
            // Progress is reported per column: on a 1080-pixel-wide screen, column 540 reports 50.
            publishProgress((int)((float)x/(float)screenWidth *100f));
            // y advances two rows at a time and writes rows y and y+1, so the last row of an odd
            // height is never written. With a height of 5, y takes the values 0 and 2, rows 0 to 3
            // are written and row 4 stays transparent.
            for (int y=0;y<=(screenHeight-2);y+=2) {
                // Even columns start transparent and odd columns start opaque, so neighbours
                // differ both across and down.
                if(x%2==0) {
                    img1.setPixel(x, y, 0x00000000);
                    img1.setPixel(x, y+1, 0xFF000000);
                } else {
                    img1.setPixel(x, y, 0xFF000000);
                    img1.setPixel(x, y+1, 0x00000000);
                }
            }
        }

        ContextWrapper cw = new ContextWrapper(Cryptowake2.getAppContext());
        // getDir creates the directory if it is missing, so the mkdir branch below normally does
        // not run.
        File directory = cw.getDir("Anti_Burn", Context.MODE_PRIVATE);
        if (!directory.exists()) {
            boolean result = directory.mkdir();
            if (result) {
                Log.d(getClass().getSimpleName(),
                        "Directory Created:"
                                + directory.getPath());
            } else {
                Log.e(getClass().getSimpleName(),
                        "Can not create:"
                                + directory.getPath());
                Log.e(getClass().getSimpleName(),"Problem creating anti burn-in filter! Reinstall or use with caution!");
            }


        }

        File file1=new File(directory,"Grid1.png");

        try
        {
            FileOutputStream fileOutputStream=new FileOutputStream(file1);
            // PNG keeps the alpha channel; the quality value has no effect on this lossless
            // format.
            img1.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            // The bitmap is recycled right after compression to free its pixel memory, and it must
            // not be touched after this point.
            if(!img1.isRecycled()) {
                img1.recycle();
            }
            fileOutputStream.close();
            Log.d(getClass().getSimpleName(),"Grid1"+ " , "+"Saved");
        }
        catch (Exception e)
        {
            Log.e(getClass().getSimpleName(), "SAVE_IMAGE:" + e.getMessage(), e);


        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        callback.onStatus("CREATED");
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        callback.onStatus(values[0].toString());
    }

    @Override
    protected void onPreExecute() {

        WindowManager windowManager = (WindowManager) Cryptowake2.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        Log.d("BURN-IN","Height without Navbar: "+screenHeight);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay()
                .getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        // These display metrics exclude the navigation bar, so its height is added back to cover
        // the whole physical screen. The getSize values above are overwritten here and serve only
        // the log line.
        screenHeight = displayMetrics.heightPixels + getNavBarHeight(windowManager);
        Log.d("BURN-IN","Height with Navbar: "+screenHeight);
        SettingsStore.screenWidth= screenWidth;
        SettingsStore.screenHeight= screenHeight;
        // For example, 1080x2400 gives an aspect ratio of 0.45.
        SettingsStore.aspectRatio = (double)screenWidth / (double)screenHeight;
        callback.onStatus("INITIALIZE");
        ContextWrapper cw = new ContextWrapper(Cryptowake2.getAppContext());
        File directory = cw.getDir("Anti_Burn", Context.MODE_PRIVATE);
        // This must be the same path that doInBackground writes; filterReady decides whether that
        // write happens.
        File file1 = new File(directory + "/Grid1.png");
        if(file1.exists()) {
            Log.d(getClass().getSimpleName(),
                    "Grid File1 Path:"
                            + file1.getPath());
            filterReady = true;
        } else {
            Log.e("NOT EXIST",file1.getPath());
            filterReady = false;
        }
    }
    /**
     * Estimates the bar height as real height minus usable height. For example, 2400 minus 2280
     * gives 120; the result is 0 when the two are equal.
     */
    private int getNavBarHeight(WindowManager windowManager){
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        final int usableHeight = metrics.heightPixels;
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        final int realHeight = metrics.heightPixels;
        return (realHeight > usableHeight)
                ? realHeight - usableHeight  : 0;
    }
}
