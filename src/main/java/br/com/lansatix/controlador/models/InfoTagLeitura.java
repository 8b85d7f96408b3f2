/*
 * Holds the result of checking one tag against one ticket, as filled by
 * IngressoExtendido.getInfoTagLeitura: the count of earlier readings, the allowed maximum, a
 * message, any failure and a pass flag.
 */
package br.com.lansatix.controlador.models;

public class InfoTagLeitura {
    private String message;
    /**
     * Non-null only when the check failed, and then set together with ok false; testarTag and
     * lerTag rethrow it.
     */
    private RuntimeException error;
    private int leituras;
    private int maxLeituras;
    boolean ok;
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public RuntimeException getError() {
        return error;
    }

    public void setError(RuntimeException error) {
        this.error = error;
    }

    public int getLeituras() {
        return leituras;
    }

    public void setLeituras(int leituras) {
        this.leituras = leituras;
    }

    public int getMaxLeituras() {
        return maxLeituras;
    }

    public void setMaxLeituras(int maxLeituras) {
        this.maxLeituras = maxLeituras;
    }

    public boolean isOK() {
        return ok;
    }

    public void setOK(boolean ok) {
        this.ok = ok;
    }
}
