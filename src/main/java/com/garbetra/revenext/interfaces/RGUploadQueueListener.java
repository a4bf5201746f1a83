package com.garbetra.revenext.interfaces;

/**
 * Upload queue callback passing the queue size, total count, the file path and the upload type.
 */
public interface RGUploadQueueListener {
    void queueUpdated(int queueSize,int totalCount,String filePath,String uploadType);
}
