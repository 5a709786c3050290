// Stand-in for CommonsWare's cwac-task AsyncTaskEx (not served by any registry): here it simply
// hands on to android.os.AsyncTask, whose execute, publishProgress, doInBackground,
// onProgressUpdate and onPostExecute are what the app's tasks use.
package com.commonsware.cwac.task;

import android.os.AsyncTask;

/**
 * An AsyncTask under the name the app's loaders extend.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
