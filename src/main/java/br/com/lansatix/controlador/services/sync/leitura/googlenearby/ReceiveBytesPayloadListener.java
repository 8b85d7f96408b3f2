/*
 * Receives Nearby payloads from one connection and hands readings to the shared Auxiliar. Byte
 * payloads are decoded from JSON into a LeituraPayload and processed along with the sender's
 * endpoint id. Other payload types are ignored. Any exception from decoding or processing is
 * recorded to Crashlytics instead of escaping the Nearby callback.
 */
package br.com.lansatix.controlador.services.sync.leitura.googlenearby;

import android.content.Context;

import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.swagger.client.JsonUtil;

public class ReceiveBytesPayloadListener extends PayloadCallback {
    Context context;

    private final Auxiliar auxiliar;

    ReceiveBytesPayloadListener(Context context, Auxiliar auxiliar) {
        this.context = context;
        this.auxiliar = auxiliar;
    }

    @Override
    public void onPayloadReceived(String endpointId, Payload payload) {

        try {
            if (payload.getType() == Payload.Type.BYTES) {
                final Auxiliar.LeituraPayload leituraPayload = JsonUtil.getGson().fromJson(new String(payload.asBytes()), Auxiliar.LeituraPayload.class);

                auxiliar.processarLeituraPayload(leituraPayload, endpointId);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onPayloadTransferUpdate(String endpointId, PayloadTransferUpdate payloadTransferUpdate) {
    }
}
