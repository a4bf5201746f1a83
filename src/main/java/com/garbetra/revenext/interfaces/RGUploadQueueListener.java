package com.garbetra.revenext.interfaces;

/**
 * Upload queue callback passing the progress, total count, an id and a note.
 */
public interface RGUploadQueueListener {
    void queueUpdated(int progress,int TotalCount,String id,String note);
}
