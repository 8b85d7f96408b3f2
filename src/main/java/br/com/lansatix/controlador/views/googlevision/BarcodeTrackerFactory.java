package br.com.lansatix.controlador.views.googlevision;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Gives the MultiProcessor a new GraphicTracker for each barcode the detector starts following,
 * all reporting to the same callback.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    private final GraphicTracker.Callback callback;

    /**
     * The overlay draws nothing, so it is not kept.
     */
    public BarcodeTrackerFactory(GraphicOverlay graphicOverlay, GraphicTracker.Callback callback) {
        this.callback = callback;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new GraphicTracker(callback);
    }
}
