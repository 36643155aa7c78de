package com.torbedor.iReader.idea;

/** Upload callback that ignores both results. */
public class EmptyUploadCallback implements IdeaUploader.UploadCallback {

    /**
     * Both methods do nothing. Passing a null callback to IdeaUploader has the same visible
     * effect.
     */
    @Override
    public void onFailure() { }

    @Override
    public void onSuccess() { }

}
