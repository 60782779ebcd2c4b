package cn.com.quarelor.ldbook.tools;

import android.os.AsyncTask;

/**
 * An AsyncTask that executeExpand runs on the shared thread pool, so several tasks run side by
 * side instead of one after the other.
 */
public abstract class ExpandAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeExpand(Params... params) {
        return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
