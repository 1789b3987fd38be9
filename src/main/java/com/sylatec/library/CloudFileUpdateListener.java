/*
 * Re-exposes the cloud sync file-update callback in this package; @Keep stops shrinkers removing
 * it.
 */
package com.sylatec.library;

import androidx.annotation.Keep;

import org.cloud.library.CloudSync;

@Keep
public interface CloudFileUpdateListener extends CloudSync.FileUpdateListener {

    @Override
    void onCloudFileUpdated(String fileName);
}
