package br.com.lansatix.controlador.views.googlevision;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.vision.CameraSource;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Shows the camera image on a SurfaceView that fills this view. start only records the request
 * when the surface does not exist yet; the camera then starts as soon as the surface is created.
 */
public class CameraSourcePreview extends ViewGroup {

    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView mSurfaceView;
    private boolean mStartRequested = false;
    private boolean mSurfaceAvailable = false;
    private CameraSource mCameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(mSurfaceView);
    }

    /**
     * The overlay draws nothing, so it is not kept.
     */
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        mCameraSource = cameraSource;
        mStartRequested = true;
        startIfReady();
    }

    /**
     * Stops the camera but keeps the CameraSource, so start can run it again.
     */
    public void stop() {
        mStartRequested = false;
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    public void enableFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void disableFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void startIfReady() throws IOException {
        if (mStartRequested && mSurfaceAvailable) {
            mCameraSource.start(mSurfaceView.getHolder());
            mStartRequested = false;
        }
    }

    /**
     * CameraSource does not expose its camera, so the android.hardware.Camera field is looked up
     * by type. Does nothing while the camera is not open or has no such flash mode.
     */
    private void setFlashMode(String flashMode) {
        if (mCameraSource == null) {
            return;
        }
        try {
            for (Field field : CameraSource.class.getDeclaredFields()) {
                if (field.getType() == Camera.class) {
                    field.setAccessible(true);
                    Camera camera = (Camera) field.get(mCameraSource);
                    if (camera != null) {
                        Camera.Parameters parameters = camera.getParameters();
                        if (parameters.getSupportedFlashModes() != null
                                && parameters.getSupportedFlashModes().contains(flashMode)) {
                            parameters.setFlashMode(flashMode);
                            camera.setParameters(parameters);
                        }
                    }
                    return;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Não foi possível alterar o flash", e);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            mSurfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e(TAG, "Não foi possível iniciar a câmera", e);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            mSurfaceAvailable = false;
        }
    }
}
