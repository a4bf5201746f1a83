/*
 * A single callback with no arguments for an upload that failed because of an invalid session.
 */
package com.garbetra.revenext.interfaces;

public interface RGUploadFailedListener {
    void uploadFailedOnInvalidSession();
}
