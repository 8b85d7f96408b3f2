package br.com.lansatix.controlador.views.googlevision;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent view laid over the camera preview. Nothing is drawn on it; the reading screen only
 * shows or hides it together with the preview.
 */
public class GraphicOverlay extends View {

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
