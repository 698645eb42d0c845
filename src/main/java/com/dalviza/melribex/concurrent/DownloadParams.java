/*
 * Holds one request for HttpDownloadTask: the target file, the source URL, and whether to fetch it
 * again.
 */
package com.dalviza.melribex.concurrent;

import java.io.File;

public class DownloadParams {

  public File file;
  public String url;
  /**
   * When true, the file is downloaded even if it already exists.
   */
  public boolean forceDownload = true;

  public static DownloadParams create() {
    return new DownloadParams();
  }
}
