/*
 * Downloads a resource package with OkGo, unpacks it, records its version, and relays every
 * download event to the caller's FileCallback. The package is first saved under a temporary name
 * with "_tmp" inserted before the extension. Only after a successful unzip is the old package
 * deleted, the temporary file renamed to the real name, and the version saved through
 * MiniProgramUtils. getAppName picks a display name from the entry's appName query parameter and
 * otherwise falls back to the bean's own name.
 */
package com.mivinia.shougangtong.lib.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.internal.UpdateProgramBean;
import com.mivinia.shougangtong.lib.model.internal.UpdateProgramInfo;
import com.mivinia.shougangtong.lib.model.internal.WordAllItem;

import io.rong.eventbus.EventBus;
import io.rong.imkit.utils.net.OkGoUtils;

import java.io.File;

public class AppUpdater {
 private Context context;
 public AppUpdater(Context context) {
  this.context = context;
 }

 public void downloadProgram(final UpdateProgramBean bean,
                             final String destDir,
                             final String unzipDir,
                             final String zipFileName,
                             final com.lzy.okgo.callback.FileCallback callback) {
  final UpdateProgramInfo info = bean.getResourceVersionInfo();
  // zipFileName must contain a dot, or lastIndexOf gives -1 and substring throws. For "pkg.zip",
  // ext is ".zip" and the temporary name is "pkg_tmp.zip".
  String ext = zipFileName.substring(zipFileName.lastIndexOf("."));
  final String tmpZipFileName = zipFileName.substring(0, zipFileName.lastIndexOf(".")) + "_tmp" + ext;
  ((GetRequest) com.lzy.okgo.OkGo.get(info.getDownloadUrl())
   .tag(context))
   .execute(new com.lzy.okgo.callback.FileCallback(destDir, tmpZipFileName) {
    @Override
    public void downloadProgress(Progress progress) {
     super.downloadProgress(progress);
     callback.downloadProgress(progress);
    }

    @Override
    public void onSuccess(com.lzy.okgo.model.Response<File> response) {
     // This is the path where the FileCallback constructed with destDir and tmpZipFileName wrote
     // the download.
     String srcPath = destDir + "/" + tmpZipFileName;
     File destFile = new File(unzipDir);
     if(!destFile.exists()){
      destFile.mkdirs();
     }
     // The trailing 0 is passed to MiniProgramUtils.unzip as given.
     boolean unzipSuccess = MiniProgramUtils.unzip(srcPath, destFile.getAbsolutePath(), 0);
     if(unzipSuccess){
      // The old package is deleted first so the rename to zipFileName, which takes only a new name
      // within the same directory, has a free target.
      FileUtils.delete(destDir + "/" + zipFileName);
      FileUtils.rename(destDir + "/" + tmpZipFileName,zipFileName);
      // The version is recorded only after a successful unzip, so a failed download leaves the
      // previously saved version in place.
      MiniProgramUtils.saveResourceVersion(AppUpdater.this.context, bean.getAppId(), String.valueOf(info.getVersionCode()),
       info.getVersionName());

      // An entry of exactly "/newsCordova" skips the OAAppUpdated event. Every other entry posts
      // it with the app id before the caller is notified.
      if("/newsCordova".equals(bean.getEntry())) {
       callback.onSuccess(response);
      } else {
       WordAllItem item = new WordAllItem();
       item.setSubappId(bean.getAppId());
       EventBus.getDefault().post(new Event.OAAppUpdated(item));
       callback.onSuccess(response);
      }
     } else {
      // On unzip failure only the temporary file is removed, so any earlier package under
      // zipFileName survives. The caller's onError receives a null response here and must tolerate
      // it.
      FileUtils.delete(srcPath);
      ToastUtils2.showToast("解压失败");
      callback.onError(null);
     }
    }

    @Override
    public void onError(com.lzy.okgo.model.Response<File> response) {
     super.onError(response);
     OkGoUtils.handleError(response);
     callback.onError(response);
    }

    // Unlike the other overrides, this does not call super and only forwards to the caller.
    @Override
    public void onFinish() {
     callback.onFinish();
    }

    @Override
    public void onStart(Request<File, ? extends Request> request) {
     super.onStart(request);
     callback.onStart(request);
    }
   });

 }

 /**
  * For an entry such as "page?appName=Mail" the result is "Mail". An empty entry, or a missing or
  * empty parameter, yields bean.getAppName().
  */
 public String getAppName(UpdateProgramBean bean){
  String appName = "";
  if(!TextUtils.isEmpty(bean.getEntry())){
   Uri uri = Uri.parse(bean.getEntry());
   appName = uri.getQueryParameter("appName");
   if(TextUtils.isEmpty(appName)){
    appName = bean.getAppName();
   }
  }else{
   appName = bean.getAppName();
  }
  return appName;
 }
}
