/*
 * Wraps one file as a Callable so an executor can upload it through MomentsManager and return the
 * resulting string.
 */
package io.rongcloud.moment.lib.compress.task;

import io.rongcloud.moment.lib.MomentsManager;

import java.io.File;
import java.util.concurrent.Callable;

public class FileUploadCallable implements Callable<String> {
  File file;

  FileUploadCallable(File file){
    this.file = file;
  }

  @Override
  public String call() throws Exception {
    return MomentsManager.getInstance().uploadFile(file);
  }
}
