package br.com.lansatix.controlador.views.googlevision;

import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Follows one barcode seen by the detector and reports it once, when it first appears. Callbacks
 * run on the detector's thread, not the UI thread.
 */
public class GraphicTracker extends Tracker<Barcode> {

    private final Callback callback;

    public GraphicTracker(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onNewItem(int id, Barcode barcode) {
        callback.onFound(barcode);
    }

    public interface Callback {
        void onFound(Barcode barcode);
    }
}
