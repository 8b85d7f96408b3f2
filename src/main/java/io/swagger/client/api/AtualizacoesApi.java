/*
 * Fetches the changes of one event since a checkpoint in a single call and returns the decoded
 * AtualizacoesResp directly. Unlike the listener-based calls of the other clients, the caller
 * waits for the result, and timeout, execution, interruption and API failures come back as checked
 * exceptions.
 */
package io.swagger.client.api;

import com.android.volley.Request;

import io.swagger.client.ApiException;
import io.swagger.client.model.AtualizacoesResp;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Changes of one event since a checkpoint: GET {basePath}/atualizacoes.
 */
public class AtualizacoesApi extends BaseApi {
  /**
   * Busca as atualizações do anúncio desde dataSync (sessoesIds vai separado por vírgulas).
   */
  public AtualizacoesResp atualizacoesGet(Boolean syncInicial, Integer anuncioId,
                                          List<Integer> sessoesIds, String dataSync)
      throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    // LinkedHashMap keeps the four parameters in insertion order, so the invoker receives them as
    // sync_inicial, anuncio_id, sessoes_ids, data_sync.
    Map<String, Object> queryParams = new LinkedHashMap<>();
    queryParams.put("sync_inicial", syncInicial);
    queryParams.put("anuncio_id", anuncioId);
    queryParams.put("sessoes_ids", sessoesIds);
    queryParams.put("data_sync", dataSync);
    return apiInvoker.invokeAPI(Request.Method.GET, basePath + "/atualizacoes", queryParams,
        headers, null, AtualizacoesResp.class);
  }
}
