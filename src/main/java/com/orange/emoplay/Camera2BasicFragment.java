/*
 * Runs a camera2 preview inside a TextureView that the fragment inflates as its whole view. On
 * each resume the fragment registers itself as the texture's listener and opens the camera, either
 * at once when the surface already exists or later from onSurfaceTextureAvailable. abrirCamara
 * opens the device, its onOpened callback stores it and calls mostrarPreview, and that starts a
 * repeating preview request once the capture session is configured. All camera and session
 * callbacks are posted to the fragment's handler. onPause closes the device and clears the field,
 * so the next resume opens it again; any failure along the way is only logged through
 * Global.addLog.
 */
package com.orange.emoplay;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

/**
 * Camera preview on the TextureView R.id.texture. It opens the camera at index prefs "cam" of the
 * camera list (the first when out of range), mirrors the view when prefs "mirror" is true, and
 * hands each updated frame to the play session, when one was set.
 */
public class Camera2BasicFragment extends Fragment implements TextureView.SurfaceTextureListener {

    /**
     * Set only through setEmoplay3Activity; while it stays null, frame updates are not forwarded
     * anywhere.
     */
    private Emoplay3Activity emoplay3Activity;
    private TextureView textureView;
    /**
     * Non-null only between onOpened and onPause.
     */
    private CameraDevice cameraDevice;
    /**
     * A Handler built with no arguments uses the looper of the thread that creates the fragment,
     * so the camera callbacks run there.
     */
    private final Handler handler = new Handler();

    public static Camera2BasicFragment newInstance() {
        return new Camera2BasicFragment();
    }

    public void setEmoplay3Activity(Emoplay3Activity emoplay3Activity) {
        this.emoplay3Activity = emoplay3Activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textureView = (TextureView) inflater.inflate(R.layout.fragment_camera2_basic, container, false);
        return textureView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set before the availability check: if the surface is not ready yet,
        // onSurfaceTextureAvailable opens the camera later; if it already exists, as after a
        // pause, that callback does not fire again, so the camera is opened here.
        textureView.setSurfaceTextureListener(this);
        if (textureView.isAvailable()) abrirCamara(textureView.getSurfaceTexture());
    }

    @Override
    public void onPause() {
        // Closing here frees the camera while the screen is paused; nulling the field marks that
        // no device is held.
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        super.onPause();
    }

    private void abrirCamara(final SurfaceTexture surfaceTexture) {
        SharedPreferences prg = getActivity().getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        if (prg.getBoolean("mirror", false)) textureView.setScaleX(-1);

        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            // With no camera present the method returns without opening anything and without a log
            // entry.
            if (ids.length == 0) return;
            int cam = prg.getInt("cam", 0);
            // An index outside the list falls back to the first id: with two cameras, "cam" 3 or
            // -1 both open ids[0].
            manager.openCamera(ids[(cam >= 0 && cam < ids.length) ? cam : 0], new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    cameraDevice = camera;
                    // The Surface wraps the same SurfaceTexture that the view shows, so each
                    // preview frame also reaches onSurfaceTextureUpdated.
                    mostrarPreview(new Surface(surfaceTexture));
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // On disconnect or error the device is closed, no preview is started and
                    // nothing is logged.
                    camera.close();
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                }
            }, handler);
        } catch (CameraAccessException | SecurityException e) {
            Global.addLog("Exception opening camera (Camera2BasicFragment): " + e);
        }
    }

    private void mostrarPreview(Surface surface) {
        try {
            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // The request's only target is the same surface passed to createCaptureSession; a
            // capture request may only target outputs of its session.
            builder.addTarget(surface);
            cameraDevice.createCaptureSession(Arrays.asList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    try {
                        // The repeating request keeps frames coming until the session ends; it has
                        // no capture callback, so frames are seen only through the texture
                        // listener.
                        session.setRepeatingRequest(builder.build(), null, handler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        Global.addLog("Exception starting preview (Camera2BasicFragment): " + e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Global.addLog("Camera preview could not be configured (Camera2BasicFragment)");
                }
            }, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            Global.addLog("Exception starting preview (Camera2BasicFragment): " + e);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        abrirCamara(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (emoplay3Activity != null) emoplay3Activity.textureUpdated(surface);
    }
}
