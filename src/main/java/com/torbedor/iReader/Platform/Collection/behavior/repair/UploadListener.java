package com.torbedor.iReader.Platform.Collection.behavior.repair;

/**
 * The result listener of an upload channel (EventConfig): the user-center one
 * (behavior.report.UploadListener) under the name the channel settings use.
 */
public interface UploadListener extends behavior.report.UploadListener {
}
