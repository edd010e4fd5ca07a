/*
 * Turns the back camera's torch on and off through the legacy Camera API. The opened Camera is
 * kept in a field between calls, so an off call stops and releases the same instance an on call
 * opened. Nothing happens without the CAMERA permission or a flash feature.
 */
package app.font;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * Flashlight Utility Class
 */

public class FlashlightController {
    private Context context;
    /**
     * This field is non-null from the first on call until an off call releases it.
     */
    private Camera camera;

    public FlashlightController(Context context)
    {
        this.context = context;
    }

    /**
     * Returns the id of the first back-facing camera, or 0 when there is none, so a device with
     * only a front camera opens camera 0.
     */
    private int findBackCameraId() {
        int cameraId = 0;
        // Search for the back facing camera
        // get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        // for every camera check
        for (int i = 0; i < numberOfCameras; i++) {
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    public void setFlashlight(boolean on){

        // -1 is PackageManager.PERMISSION_DENIED, so without camera permission the call returns
        // silently.
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == -1) return;
        boolean hasFlash = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if(hasFlash) {
            // The camera opened to turn the torch on is held, and turning off releases that one.
            if (camera == null && on) camera = Camera.open(findBackCameraId());
            Log.d("Dashboard_Tools", String.valueOf(on));
            // Repeated on calls reuse the held camera and reapply torch mode. An off call with no
            // camera held does nothing.
            if (on) {
                Parameters p = camera.getParameters();
                p.setFlashMode(Parameters.FLASH_MODE_TORCH);
                camera.setParameters(p);
                camera.startPreview();
            } else if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }
}
