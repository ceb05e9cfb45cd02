package elnevo.interred.de.apppublishing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder interface of ContentService. The service runs in the app's process, so clients cast the
 * IBinder they get in onServiceConnected to this interface and call the service directly.
 */
public interface ContentServiceInterface extends IInterface {

    void performLogin(String username, String hash) throws RemoteException;

    boolean hasValidLogin() throws RemoteException;

    void getConfigFromRemote() throws RemoteException;

    void collectGarbage() throws RemoteException;

    void startAutoDownload() throws RemoteException;

    void fetchPermissions() throws RemoteException;

    void fetchIssueFromRemote(Map map) throws RemoteException;

    /**
     * asBinder returns the stub itself with no proxy, so the cast in onServiceConnected works only
     * within the app's own process.
     */
    abstract class Stub extends Binder implements ContentServiceInterface {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
