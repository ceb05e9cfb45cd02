/*
 * Base for the app's AsyncTasks that report to an optional Handler. Both sendMessage overloads
 * build a Message with the given what code and optional bundle, and do nothing when no Handler was
 * supplied.
 */
package elnevo.interred.de.apppublishing.tasks;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class BaseAsyncTask<P, T, R> extends AsyncTask<P, T, R> {
    private Handler mHandler;
    public BaseAsyncTask(Handler mHandler){
        this.mHandler = mHandler;
    }

    protected void sendMessage(int what){
        if(mHandler != null) {
            Message msg = new Message();
            msg.what = what;
            mHandler.sendMessage(msg);
        }
    }

    protected void sendMessage(int what, Bundle data){
        if(mHandler != null) {
            Message msg = new Message();
            msg.what = what;
            msg.setData(data);
            mHandler.sendMessage(msg);
        }
    }
}
