package tasks;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.WindowManager;

import com.gartatra.notifications.lock.tas;

/**
 * tas's posted and start-up steps, by mode: 0 the single tap, 5 the long press (both posted by
 * onTouch), 3 the display change (posted by onApplyWindowInsets), 4 the pending notch show, 1 the
 * start-up work on the worker (the cutout, the torch), 2 gesture action 8 (the torch on or off).
 */
public final class DelayedAction implements Runnable {
    /** Follows the torch of the camera in tas.torchCameraId: whether it is free and whether it is on. */
    private static final class Torch extends CameraManager.TorchCallback {
        tas service;
        boolean on;

        @Override
        public void onTorchModeChanged(String cameraId, boolean enabled) {
            if (cameraId.equals(service.torchCameraId)) {
                on = enabled;
                service.torchAvailable = true;
            }
        }

        @Override
        public void onTorchModeUnavailable(String cameraId) {
            if (cameraId.equals(service.torchCameraId)) {
                service.torchAvailable = false;
            }
        }
    }

    private static final Torch TORCH = new Torch();

    public final int mode;
    public final tas service;

    public DelayedAction(int mode, tas service) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                service.gestureType = "single";
                service.activeActionIndex = service.activitySingle;
                service.triggerAction();
                break;
            case 5:
                service.longPressTriggered = true;
                service.gestureType = "long";
                service.activeActionIndex = service.activityLong;
                service.triggerAction();
                break;
            case 3:
                // The display settled on a new size or rotation: the windows are rebuilt for it.
                // loadSettings resets currentRotation, so the new rotation is set after it.
                service.lastWidth = service.pendingWidth;
                service.lastHeight = service.pendingHeight;
                service.lastRotation = service.pendingRotation;
                service.loadSettings();
                service.currentRotation = service.pendingRotation;
                service.buildViews();
                break;
            case 4:
                service.showNotch(false);
                break;
            case 1:
                // The touch strip hugs the display cutout when the display has one at the top.
                DisplayCutout cutout = ((WindowManager) service.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay().getCutout();
                if (cutout != null) {
                    service.cutoutRect = cutout.getBoundingRectTop();
                }
                CameraManager cameras = (CameraManager) service.getSystemService(Context.CAMERA_SERVICE);
                try {
                    for (String id : cameras.getCameraIdList()) {
                        if (Boolean.TRUE.equals(cameras.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                            service.torchCameraId = id;
                            TORCH.service = service;
                            cameras.registerTorchCallback(TORCH, new Handler(Looper.getMainLooper()));
                            break;
                        }
                    }
                } catch (CameraAccessException e) {
                    // The camera service is not reachable: action 8 stays off.
                }
                break;
            case 2:
                try {
                    ((CameraManager) service.getSystemService(Context.CAMERA_SERVICE))
                            .setTorchMode(service.torchCameraId, !TORCH.on);
                } catch (CameraAccessException e) {
                    // An app holds the camera.
                }
                break;
        }
    }
}
