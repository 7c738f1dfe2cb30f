/* Stand-in for ProgressManager (me.jessyan.progressmanager): receives the download progress of one URL, on the main thread. */
package me.jessyan.progressmanager;

import me.jessyan.progressmanager.body.ProgressInfo;

public interface ProgressListener {
    void onProgress(ProgressInfo progressInfo);

    void onError(long id, Exception e);
}
