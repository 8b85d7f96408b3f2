package br.com.lansatix.controlador.services.sync;

/**
 * Process-wide flag of SyncService, created lazily on first getInstance. isRunning is set while
 * onHandleIntent works on an intent, so startSyncWithBroadcast can drop requests meanwhile.
 */
public class SyncServiceStatus {

    public static SyncServiceStatus instance;

    private boolean isRunning;

    private SyncServiceStatus() {

    }

    public static SyncServiceStatus getInstance() {
        if (instance == null) {
            instance = new SyncServiceStatus();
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
