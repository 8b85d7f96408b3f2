/*
 * Holds process-wide flags shared by SyncLeiturasService: isRunning marks a service between
 * startAndWait and onDestroy, and keepRunning tells onDestroy whether to start the service again.
 */
package br.com.lansatix.controlador.services.sync.leitura;

public class SyncLeiturasServiceStatus {

    public static SyncLeiturasServiceStatus instance;

    private boolean isRunning;
    private boolean keepRunning;

    public boolean isKeepRunning() {
        return keepRunning;
    }

    public void setKeepRunning(boolean keepRunning) {
        this.keepRunning = keepRunning;
    }

    private SyncLeiturasServiceStatus() {

    }

    /**
     * Created lazily on the first call.
     */
    public static SyncLeiturasServiceStatus getInstance() {
        if (instance == null) {
            instance = new SyncLeiturasServiceStatus();
        }

        return instance;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }
}
