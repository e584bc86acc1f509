package com.sollato.tablet.download;

import android.content.Intent;
import android.net.NetworkInfo;

  /**
   * An abstract interface to the system services used by the downloader.
   */
  public interface DownloadSystem {
      public long currentTimeMillis();
      /**
       * May return null. DownloadSystemImpl returns null when there is no connectivity service or
       * no active network.
       */
      public NetworkInfo getActiveNetworkInfo();
      public void sendBroadcast(Intent intent);

      public void startThread(Thread thread);
  }
