/*
 * Wraps AsyncTask so a caller supplies its work as an Interfaces.AsyncInterface. beforeExec runs
 * before the task starts, exec runs on a pool thread, and afterExec receives exec's return value
 * back on the main thread. The task starts either through run() or, when built with autoStart, as
 * soon as setInterface is called.
 */
package com.dorremex.multimediaplayer.helpers;

import android.os.AsyncTask;

import com.dorremex.multimediaplayer.library.Interfaces;
import com.dorremex.multimediaplayer.library.Res;

public class AsyncTaskManager extends AsyncTask<String, String, String> {
    private Interfaces.AsyncInterface asyncInterface = null;
    private boolean autoStart = false;

    public AsyncTaskManager() {}


    /**
     * When true, setInterface starts the task immediately with no parameters.
     */
    public AsyncTaskManager(boolean _autoStart) {
        autoStart = _autoStart;
    }


    public void setInterface(Interfaces.AsyncInterface _interface) {
        asyncInterface = _interface;

        if (autoStart) {
            run();
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        asyncInterface.beforeExec();
    }


    @Override
    protected String doInBackground(String... s) {
        return asyncInterface.exec(s);
    }


    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        asyncInterface.afterExec(s);
    }


    /**
     * Logs and does nothing when no interface is set. The thread pool executor lets several tasks
     * run in parallel; since an AsyncTask executes only once, each run needs a new instance.
     */
    public void run(String... params) {
        if (asyncInterface == null) {
            Res.logger("asyncInterface is null");
        }
        else {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
    }
}
