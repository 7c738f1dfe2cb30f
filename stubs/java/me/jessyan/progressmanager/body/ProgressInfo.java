/* Stand-in for ProgressManager (me.jessyan.progressmanager): one progress report. */
package me.jessyan.progressmanager.body;

public final class ProgressInfo {

    private final long currentBytes;
    private final long contentLength;
    private final boolean finished;

    public ProgressInfo(long currentBytes, long contentLength, boolean finished) {
        this.currentBytes = currentBytes;
        this.contentLength = contentLength;
        this.finished = finished;
    }

    /** 0..100; 100 once the body has been read to its end, also when its length is unknown. */
    public int getPercent() {
        if (finished) {
            return 100;
        }
        if (contentLength <= 0) {
            return 0;
        }
        return (int) Math.min(100, currentBytes * 100 / contentLength);
    }
}
