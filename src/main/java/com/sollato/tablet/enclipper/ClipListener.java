package com.sollato.tablet.enclipper;

public interface ClipListener {

    public void onStart();

    /**
     * PendingCssLoader reports values from 10 to 80.
     */
    public void onProgress(int progress);

    /*
     * error code *
     */
    // 10 means the user cancels.
    // if successful, errCode will be 0, then errDesc holds the clipped content
    public void onFailure(int errCode, String errDesc);
}
