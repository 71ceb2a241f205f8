/*
 * Uploads a local file to an eDoc document server, and downloads one back, as a chain of HTTP
 * steps in which each step is started by a Handler message that this class handles itself. An
 * entry method stores the context, file, name, token and callback in fields, shows a loading
 * dialog and posts the first message; handleMessage runs one request per step, and that request's
 * callback posts the message for the next step. A folder upload first walks the "/"-separated
 * target path, finding or creating each folder, then renames the file while a same-named file
 * exists, then runs a prepare call and a single-part multipart upload. A download sends a check
 * request and then fetches the file into a per-user private directory. All of this state sits in
 * one shared instance, so a second operation started mid-chain overwrites the fields the first
 * chain still reads.
 */
package io.rong.imkit.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import io.rong.imkit.EdocResponseCallback;
import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.utils.net.OkGoUtils;
import io.rong.imkit.widget.LoadingDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.FormBody;

/**
 * Each operation creates a Handler with this object as its callback, so the step messages reach
 * handleMessage on the thread whose Looper that Handler was bound to.
 */
public class EDocApiTask implements Handler.Callback {

    /**
     * Step codes for the upload chain; handleMessage switches on message.what, so every code here
     * and below must differ from the others.
     */
    private static final int CODE_UPLOAD = 995;
    private static final int CODE_START_UPLOAD = 996;
    private static final int CODE_GET_FILE_EXIST = 997;
    private static final int CODE_CREATE_FOLDER = 998;
    private static final int CODE_GET_FOLDER_EXIST = 999;
    /**
     * Step codes for the download chain: DOWNLOAD_REQUEST runs the check request, and DOWNLOAD
     * fetches the file using the RegionHash that the check returns.
     */
    private static final int CODE_DOWNLOAD = 993;
    private static final int CODE_DOWNLOAD_REQUEST = 994;
    /**
     * Replaced by each entry method; every continuation posts through this field, so it must be
     * set before the first message is sent.
     */
    private Handler handler;
    /**
     * Sent with every request, either as a query parameter or as a form or JSON field; each entry
     * method sets it before the first step runs.
     */
    private String eDocToken;
    /**
     * Local path of the file being uploaded; both the prepare call and the upload read its size
     * from this path, and the upload sends its bytes.
     */
    private String localStorePath;
    /**
     * Name to save a download under; downloadEocFile URL-decodes it and keeps only its last path
     * component.
     */
    private String downloadSaveFileName;
    private Context context;
    /**
     * Target folder of the upload, fixed once the last path segment is found or created, or given
     * directly by uploadPrivacyFileToSelectFolder; the file-exist step and the start-upload step
     * read it.
     */
    private int uploadFileFolderId;
    private int baseUploadFileFolderId;//上传文件基础路径文件夹Id
    /**
     * Segments of destFilePath split on "/", walked in order by folderNameIndex; "a/b" gives ["a",
     * "b"], and a leading "/" gives an empty first segment.
     */
    private String[] folderNameArray;
    private EdocResponseCallback eDocCallback;
    private LoadingDialog loadingDialog;
    /**
     * Number of renames made so far in the current upload; the rename code uses it both as the new
     * suffix and to find the old suffix to strip.
     */
    private int retryTime = 0;
    /**
     * Starts as the caller's name and may be rewritten with a "(n)" suffix; this final name is
     * sent to the server and returned in the success JSON.
     */
    private String uploadFileName = "";
    /**
     * Index of the folder segment now being looked up or created; it moves one step forward after
     * each find or create.
     */
    private int folderNameIndex = 0;
    /**
     * The holder idiom: INSTANCE is built when SingleTonHoler is first loaded, which happens on
     * the first getInstance call, and the JVM's class initialisation makes that creation happen
     * only once.
     */
    private static class SingleTonHoler{
        private static EDocApiTask INSTANCE = new EDocApiTask();
    }

    public static EDocApiTask getInstance(){
        return SingleTonHoler.INSTANCE;
    }
    /**
     * Private so that getInstance is the only way to reach this object.
     */
    private EDocApiTask(){}

    private void setEdocBaseUploadFolderId(int folderId){
        baseUploadFileFolderId = folderId;
    }

    private int getEdocBaseUploadFolderId(){
        return baseUploadFileFolderId;
    }

    /**
     * Base address with a trailing slash; each endpoint path is appended to it directly.
     */
    private String getEdocUrl(){
        return "https://edoc.example/";
    }
    private String getEdocToken(){
        return eDocToken;
    }

    public void setEDocToken(String token){
        eDocToken = token;
    }

    //获取文件目录，并保存到EDoc上
    public void uploadFileToChatFolder(Context context,String destFilePath, String fileName ,String filePath,EdocResponseCallback eDocCallback){
        // Fields are set before the first message is posted because every later step reads them,
        // not its arguments. destFilePath is resolved segment by segment under a fixed base
        // folder, and fileName is the name the file is stored under.
        this.localStorePath = filePath;
        this.uploadFileName = fileName;
        this.context = context;
        // The Handler binds to the calling thread's Looper, so this method must be called on a
        // thread that has one, such as the main thread.
        handler = new Handler(this);
        this.eDocCallback = eDocCallback;
        loadingDialog = LoadingDialog.create(context).setDetailLabel("请稍后");
        loadingDialog.show();
        //获取token
        String token = EdocTokenTask.getEdocToken(context);
        // Each request of the chain reads the token from the field, so it is set once here, before
        // any step runs.
        setEDocToken(token);
        //设置基础路径文件夹
        setEdocBaseUploadFolderId(Integer.valueOf("17"));
        // Both counters are reset so that this upload starts at the first segment and numbers any
        // renames from 1.
        folderNameIndex = 0;
        retryTime = 0;
        Message message = Message.obtain();
        message.what = CODE_GET_FOLDER_EXIST;
        Bundle bundle = new Bundle();
        bundle.putString("uploadFolderName",destFilePath);
        bundle.putInt("folderId",Integer.valueOf("17"));
        if(!TextUtils.isEmpty(destFilePath)){
            this.folderNameArray = destFilePath.split("/");
        }
        message.setData(bundle);
        // The first step runs when the Looper dispatches the message, after this method has
        // returned.
        handler.sendMessage(message);

    }
    //获取文件目录，并保存到EDoc上
    public void uploadFileToPinFolder(Context context,String destFilePath, String fileName ,String filePath,EdocResponseCallback eDocCallback){
        // Same chain as uploadFileToChatFolder; only the fixed base folder id under which
        // destFilePath is resolved differs.
        this.localStorePath = filePath;
        this.uploadFileName = fileName;
        this.context = context;
        handler = new Handler(this);
        this.eDocCallback = eDocCallback;
        loadingDialog = LoadingDialog.create(context).setDetailLabel("请稍后");
        loadingDialog.show();
        //获取token
        String token = EdocTokenTask.getEdocToken(context);
        setEDocToken(token);
        setEdocBaseUploadFolderId(Integer.valueOf("44"));
        folderNameIndex = 0;
        retryTime = 0;
        Message message = Message.obtain();
        message.what = CODE_GET_FOLDER_EXIST;
        Bundle bundle = new Bundle();
        bundle.putString("uploadFolderName",destFilePath);
        bundle.putInt("folderId",Integer.valueOf("44"));
        if(!TextUtils.isEmpty(destFilePath)){
            this.folderNameArray = destFilePath.split("/");
        }
        message.setData(bundle);
        handler.sendMessage(message);

    }





    /**
     * 从EDoc下载文件
     * @param fileID 下载文件id
     * @param edocResponseCallback EDoc回调
     */
    public void downloadFileFromEdoc(Context context,String downloadFileName,String fileID, EdocResponseCallback edocResponseCallback){
        // The dialog shown here stays open through the check request and is dismissed on the first
        // failure or once the file has arrived.
        this.context = context;
        this.downloadSaveFileName = downloadFileName;
        handler = new Handler(this);
        this.eDocCallback = edocResponseCallback;
        loadingDialog = LoadingDialog.create(context).setDetailLabel("请稍后");
        loadingDialog.show();
        String token = EdocTokenTask.getEdocToken(context);
        setEDocToken(token);
        Message message = Message.obtain();
        // The download starts with the check request; its JSON reply carries the RegionHash used
        // to fetch the file.
        message.what = CODE_DOWNLOAD_REQUEST;
        Bundle bundle = new Bundle();
        bundle.putString("fileId",fileID);
        message.setData(bundle);
        handler.sendMessage(message);
    }
    /**
     * 获取保存EDoc文件在私有目录下的路径
     */
    public String getEdocFileSavePath(Context context, String userId){
        // Builds filesDir/userId/edocPrivacyFile/ with a trailing separator, so a file name can be
        // appended directly; for user "u1" this gives <filesDir>/u1/edocPrivacyFile/.
        String[] fileDir = {
                context.getFilesDir().toString(),
                userId,
                "edocPrivacyFile"
                };
        StringBuilder stringBuilder = new StringBuilder();
        for(String path : fileDir){
            stringBuilder.append(path).append(File.separator);
        }
        return stringBuilder.toString();
    }

    private void sendDownloadRequest(String fileId, EdocResponseCallback edocResponseCallback){
        // Sends the file id and the token as query parameters and turns the JSON reply into a
        // success only when nResult is present and 0.
        GetRequest getRequest = OkGo.get(getEdocUrl()+"DownLoad/DownLoadCheck")
                .tag(this)
                .params("fileIds",fileId)
                .params("token", getEdocToken())
                .cacheMode(CacheMode.NO_CACHE);
        getRequest.execute(new StringCallback() {
                               @Override
                               public void onSuccess(Response<String> response) {
                                   JSONObject object = JSON.parseObject(response.body());
                                   // On success the dialog is left open because the download
                                   // continues; only the failure paths dismiss it.
                                   if(object.containsKey("nResult") && object.getIntValue("nResult") == 0){
                                       // The whole reply is passed on as a JSON string, and the
                                       // CODE_DOWNLOAD step parses RegionHash from it.
                                       edocResponseCallback.onSuccess(object.toJSONString());
                                   }else{
                                       if(loadingDialog != null){
                                           loadingDialog.dismiss();
                                       }
                                       edocResponseCallback.onFail("下载请求失败");
                                   }

                               }

                               @Override
                               public void onError(Response<String> response) {
                                   if(loadingDialog != null){
                                       loadingDialog.dismiss();
                                   }
                                   OkGoUtils.handleError(response);
                                   // A transport error is logged through OkGoUtils.handleError
                                   // before the caller is told, so the callback only ever gets a
                                   // text message.
                                   edocResponseCallback.onFail("uploadFile：" + context.getResources().getString(R.string.file_upload_failed));
                               }
                           }
        );
    }

    /**
     * Fetches the file by region hash and saves it under the current user's private eDoc
     * directory, forwarding start, error and success events to the given callback.
     */
    private void downloadEocFile(String downloadUrl, FileCallback fileCallback){
        String fileName = "";
        try {
            // URL decoding and then toLocalFileName keep the saved file inside the save directory.
            // If decoding throws, fileName stays the empty string.
            fileName = toLocalFileName(URLDecoder.decode(downloadSaveFileName,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The hash from the check reply is put into the query string as it is, without encoding.
        String url = getEdocUrl()+"downLoad/index?regionHash="+downloadUrl+"&async=true";
        OkGo.<File>get(url)
                .tag(context)
                .execute(new FileCallback(getEdocFileSavePath(context,RongIM.getInstance().getCurrentUserId()),fileName) {

                    @Override
                    public void onError(Response<File> response) {
                        OkGoUtils.handleError(response);
                        fileCallback.onError(response);
                        super.onError(response);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        fileCallback.onStart(request);
                        super.onStart(request);
                    }

                    // super.onSuccess is not called; the outer callback only forwards the response
                    // to the callback it was given.
                    @Override
                    public void onSuccess(Response<File> response) {
                        fileCallback.onSuccess(response);
                    }
                });
    }

    /**
     * Keeps only the last path component, so "../x/report.pdf" becomes "report.pdf"; a name whose
     * last component is "." or "..", such as "a/..", becomes "".
     */
    private static String toLocalFileName(String name){
        String baseName = new File(name).getName();
        if(".".equals(baseName) || "..".equals(baseName)){
            return "";
        }
        return baseName;
    }

    /**
     * 从EDoc预览文件
     * @param fileId eDoc文件id
     * @param token eDoc token
     * @return 预览文件地址
     */
    public String getEdocPreviewUrl(int fileId, String token){
        // The token and the file id are joined into the query string without encoding; the
        // returned link can be opened as it is.
        return "https://edoc.example/api/ECM/Preview?token="+token+"&systemcode=YOUR_SYSTEM_CODE&fileid="+fileId;
    }

    /**
     * The extra of a file message that may hold its eDocFileId: the message's own extra, else the
     * file content's, parsed as JSON. Null when neither is set or the one read is not JSON.
     */
    public static JSONObject parseFileExtra(String messageExtra, String fileExtra) {
        // The message's extra wins whenever it is non-empty, even if it holds no eDocFileId, and
        // the file content's extra is then not read.
        try {
            if (!TextUtils.isEmpty(messageExtra)) {
                return JSON.parseObject(messageExtra);
            } else if (!TextUtils.isEmpty(fileExtra)) {
                return JSON.parseObject(fileExtra);
            }
        } catch (JSONException e) {
            // not JSON: no eDocFileId
        }
        return null;
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        switch (message.what){
            case CODE_DOWNLOAD_REQUEST:
                loadingDialog.setDetailLabel("发送下载请求");
                String fileId = message.getData().getString("fileId");
                // A successful check is reposted as CODE_DOWNLOAD, with the reply string in the
                // bundle under "data".
                sendDownloadRequest(fileId, new EdocResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Message message = new Message();
                        message.what = CODE_DOWNLOAD;
                        Bundle bundle = new Bundle();
                        bundle.putString("data",result);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFail(String msg) {
                        // sendDownloadRequest has already dismissed the dialog on every failure
                        // path, so this only passes the message on.
                        if(eDocCallback != null){
                            eDocCallback.onFail(msg);
                        }
                    }
                });
                break;
            case CODE_DOWNLOAD:
                loadingDialog.setDetailLabel("下载中");
                // RegionHash is read from the check reply that the previous step put under "data".
                JSONObject object = JSON.parseObject(message.getData().getString("data"));
                String downloadHash = object.getString("RegionHash");
                //下载文件
                downloadEocFile(downloadHash, new FileCallback() {
                    @Override
                    public void onError(Response<File> response) {
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        OkGoUtils.handleError(response);
                        eDocCallback.onFail("下载失败！");
                        super.onError(response);
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        // The result given to the caller is the saved File's toString, which is
                        // its path.
                        eDocCallback.onSuccess(response.body().toString());
                    }
                });
                break;
            // The folder id in the bundle is the parent to search: the fixed base id for the first
            // segment, and after that the folder just found or created.
            case CODE_GET_FOLDER_EXIST:
                loadingDialog.setDetailLabel("获取文件夹是否存在");
                int folderId = message.getData().getInt("folderId");
                if(folderId == 0){
                    eDocCallback.onFail("error: folderId is null" );
                }
                // Asks whether a folder named by the current segment exists under folderId; for
                // "a/b" with index 0 it looks up "a" under the base folder.
                getFolderExit(folderId, this.folderNameArray[folderNameIndex], new EdocResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject object = JSON.parseObject(result);
                        // The reply's "data" holds the child folder's id, or -1 when no such
                        // folder exists.
                        if(object.getIntValue("data") != -1){
                            int folderId = object.getIntValue("data");
                            // Advancing the index before the length check decides the next step.
                            // For ["a", "b"]: after "a" the index is 1 < 2, so "b" is looked up
                            // under "a"; after "b" the index is 2, so the file-exist step starts.
                            folderNameIndex = folderNameIndex + 1;
                            Message message = Message.obtain();
                            if(folderNameIndex >=folderNameArray.length){
                                // The id of the last segment becomes the upload target, which the
                                // file-exist and start-upload steps read.
                                setUploadFileFolderId(folderId);
                                message.what = CODE_GET_FILE_EXIST;
                            }else{
                                Bundle bundle = new Bundle();
                                bundle.putInt("folderId",folderId);
                                message.setData(bundle);
                                message.what = CODE_GET_FOLDER_EXIST;

                            }
                            handler.sendMessage(message);
                        }else if(object.getIntValue("data") == -1){
                            Message message = Message.obtain();
                            message.what = CODE_CREATE_FOLDER;
                            Bundle bundle = new Bundle();
                            // The missing segment is created under the folder just searched; the
                            // id goes as a string because createFolder takes parentFolderId as a
                            // String.
                            bundle.putString("folderName",folderNameArray[folderNameIndex]);
                            bundle.putString("folderId",folderId+"");
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        eDocCallback.onFail(msg);
                    }
                });
                break;
            // Creates the missing segment's folder and then advances exactly as a found folder
            // does, so the walk goes on with the new folder as parent.
            case CODE_CREATE_FOLDER:
                loadingDialog.setDetailLabel("创建文件夹");
                String folderName = message.getData().getString("folderName");
                createFolder(message.getData().getString("folderId"), folderName, new EdocResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // createFolder reports the new FolderId as a decimal string.
                        int folderId = Integer.parseInt(result);
                        Message message = Message.obtain();
                        folderNameIndex = folderNameIndex +1;
                        if(folderNameIndex >= folderNameArray.length){
                            setUploadFileFolderId(folderId);
                            message.what = CODE_GET_FILE_EXIST;
                        }else{
                            Bundle bundle = new Bundle();
                            bundle.putInt("folderId",folderId);
                            message.setData(bundle);
                            message.what = CODE_GET_FOLDER_EXIST;
                        }
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFail(String msg) {
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        eDocCallback.onFail(msg);
                    }
                });
                break;
            // Checks the current uploadFileName in the target folder; while it is taken the name
            // is changed and this same step is posted again, so the loop ends only when the server
            // says "no" or a request fails.
            case CODE_GET_FILE_EXIST:
                loadingDialog.setDetailLabel("获取文件是否存在");
                getFileExit(uploadFileName, getUploadFileFolderId(), new EdocResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if("yes".equals(result)){
                            // retryTime is reset by each upload entry method, so the suffix
                            // number counts only the renames of the current upload.
                            retryTime = retryTime+1;
                            Message message = Message.obtain();
                            message.what = CODE_GET_FILE_EXIST;
                            // 同名文件已存在时在扩展名前追加序号；无扩展名时追加到末尾
                            int dotIndex = uploadFileName.lastIndexOf(".");
                            if(dotIndex < 0){
                                dotIndex = uploadFileName.length();
                            }
                            // With retryTime 1, "report.pdf" becomes "report(1).pdf" and "readme"
                            // becomes "readme(1)". Only the last dot counts, so "a.tar.gz" becomes
                            // "a.tar(1).gz". The new name is checked again, and if it also exists
                            // the previous suffix is replaced: "report(2).pdf".
                            int baseEnd = retryTime > 1 ? dotIndex - ("(" + (retryTime - 1) + ")").length() : dotIndex;
                            // Trace with "report(1).pdf" and retryTime 2: dotIndex is 9, "(1)" has
                            // length 3, baseEnd is 6, and the new name is "report" + "(2)" +
                            // ".pdf".
                            uploadFileName = uploadFileName.substring(0,baseEnd) + "(" + retryTime + ")"+uploadFileName.substring(dotIndex);
                            handler.sendMessage(message);

                        }else{
                            // A free name moves on to the prepare call, with the target folder id
                            // passed in the bundle.
                            Message message = Message.obtain();
                            message.what = CODE_START_UPLOAD;
                            Bundle bundle = new Bundle();
                            bundle.putInt("folderId",getUploadFileFolderId());
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        eDocCallback.onFail(msg);
                    }
                });
                break;
            case CODE_START_UPLOAD:
                loadingDialog.setDetailLabel("开始上传文件");
                // The prepare reply's data object is passed on as JSON; uploadFile reads
                // RegionHash, RegionId and FileId from it.
                startUploadFile(message.getData().getInt("folderId"), new EdocResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // The result goes through another message so that the upload itself also
                        // starts from the handler.
                        Message message1 = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putString("data",result);
                        message1.setData(bundle);
                        message1.what = CODE_UPLOAD;
                        handler.sendMessage(message1);
                    }

                    @Override
                    public void onFail(String msg) {
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        eDocCallback.onFail(msg);
                    }
                });
                break;
            case CODE_UPLOAD:
                loadingDialog.setDetailLabel("上传文件");
                JSONObject resultObject = JSON.parseObject(message.getData().getString("data"));
                uploadFile(resultObject, new EdocResponseCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        // The caller receives {"eDocFileId": ..., "fileName": ...}, where fileName
                        // is the name after any renames, which can differ from the name passed in.
                        JSONObject object = new JSONObject();
                        object.put("eDocFileId",Integer.parseInt(msg));
                        object.put("fileName",uploadFileName);
                        if(loadingDialog != null) loadingDialog.dismiss();
                        eDocCallback.onSuccess(object.toJSONString());
                    }

                    @Override
                    public void onFail(String msg) {
                        if(loadingDialog != null) loadingDialog.dismiss();
                        eDocCallback.onFail(msg);
                    }
                });
                break;
        }
        return false;
    }

    /**
     * Reports "yes" or "no" to the callback from data.IsExist, and only when the reply's result is
     * 0 and data holds IsExist; every other reply is a failure.
     */
    private void getFileExit(String fileName ,int folderId,EdocResponseCallback edocResponseCallback){
        GetRequest getRequest = OkGo.get(getEdocUrl()+"api/services/File/IsExistFileInFolderByFileName")
                .tag(this)
                .params("token", getEdocToken())
                .params("fileName",fileName)
                .params("folderId",folderId)
                .cacheMode(CacheMode.NO_CACHE);
        getRequest.execute(new StringCallback() {
                               @Override
                               public void onSuccess(Response<String> response) {
                                   // The body must be a JSON object; result 0 means the query
                                   // succeeded, whatever the answer.
                                   JSONObject object = JSON.parseObject(response.body());
                                   if(object.containsKey("result") && object.getIntValue("result") == 0){
                                       JSONObject jsonObject = object.getJSONObject("data");
                                       if(jsonObject != null && jsonObject.containsKey("IsExist")){
                                           boolean isExit = jsonObject.getBooleanValue("IsExist");

                                           edocResponseCallback.onSuccess(isExit ? "yes":"no");
                                       }else{
                                           edocResponseCallback.onFail("获取文件是否存在失败!");
                                       }
                                   }else{
                                       // On a failure code the server's errorMsg is passed on when
                                       // present, else a fixed message.
                                       if(loadingDialog != null) loadingDialog.dismiss();
                                       if(object.containsKey("errorMsg")){
                                           edocResponseCallback.onFail(object.getString("errorMsg"));
                                       }else{
                                           edocResponseCallback.onFail("获取文件是否存在失败");
                                       }
                                   }

                               }

                               @Override
                               public void onError(Response<String> response) {
                                   if(loadingDialog != null){
                                       loadingDialog.dismiss();
                                   }
                                   OkGoUtils.handleError(response);
                                   edocResponseCallback.onFail("getFileExit：" + context.getResources().getString(R.string.file_upload_failed));
                               }
                           }

        );
    }

    /**
     * Passes the whole reply body on rather than the id, so the caller parses "data" itself, where
     * -1 means no such folder.
     */
    public void getFolderExit(int folderId,String folderName ,EdocResponseCallback responseCallback){
        GetRequest getRequest = OkGo.get(getEdocUrl()+"api/services/Folder/GetFolderIdInFolderByfolderName")
                .tag(this)
                .params("token", getEdocToken())
                .params("folderName",folderName)
                .params("folderId",folderId)
                .cacheMode(CacheMode.NO_CACHE);
        getRequest.execute(new StringCallback() {
                               @Override
                               public void onSuccess(Response<String> response) {
                                   JSONObject object = JSON.parseObject(response.body());
                                   // A reply with result 0 but without a "data" key is treated as
                                   // a failure, so the caller never sees a body that has no folder
                                   // answer.
                                   if(object.containsKey("result") && object.getIntValue("result") == 0){
                                       if(object.containsKey("data")){
                                           responseCallback.onSuccess(response.body());
                                       }else{
                                           if(loadingDialog != null) loadingDialog.dismiss();
                                           responseCallback.onFail("获取文件夹是否存在失败！");
                                       }
                                   }else{
                                       if(loadingDialog != null) loadingDialog.dismiss();
                                       if(object.containsKey("errorMsg")){
                                           responseCallback.onFail(object.getString("errorMsg"));
                                       }else{
                                           responseCallback.onFail("获取文件夹是否存在失败！");
                                       }
                                   }

                               }

                               @Override
                               public void onError(Response<String> response) {
                                   if(loadingDialog != null){
                                       loadingDialog.dismiss();
                                   }
                                   OkGoUtils.handleError(response);
                                   responseCallback.onFail("getFolderExit：" + context.getResources().getString(R.string.file_upload_failed));
                               }
                           }

        );
    }
    /**
     * Posts a JSON body holding token, name and parentFolderId, and reports the new folder's
     * FolderId as a decimal string.
     */
    public void createFolder(String parentFolderId,String folderName, EdocResponseCallback edocResponseCallback){
        Map<String,Object> params = new HashMap<>();
        params.put("token", getEdocToken());
        params.put("name",folderName);
        params.put("parentFolderId",parentFolderId);
        // The request body is built with org.json, while replies are parsed with fastjson.
        org.json.JSONObject object = new org.json.JSONObject(params);
        OkGo.<String>post(getEdocUrl()+"api/services/Folder/CreateFolder")
                .tag(this)
                .upJson(object)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject object = JSON.parseObject(response.body());
                        // Success needs result 0 and a data object that has FolderId; a missing
                        // data or FolderId fails without dismissing the dialog here.
                        if(object.containsKey("result") && object.getIntValue("result") == 0){
                            JSONObject jsonObject = object.getJSONObject("data");
                            if(jsonObject != null && jsonObject.containsKey("FolderId")){
                                int folderId = jsonObject.getIntValue("FolderId");
                                edocResponseCallback.onSuccess(folderId+"");
                            }else{
                                edocResponseCallback.onFail("创建文件夹失败!");
                            }
                        }else{
                            if(loadingDialog != null) loadingDialog.dismiss();
                            if(object.containsKey("errorMsg")){
                                edocResponseCallback.onFail(object.getString("errorMsg"));
                            }else{
                                edocResponseCallback.onFail("创建文件夹失败");
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if(loadingDialog != null) loadingDialog.dismiss();
                        OkGoUtils.handleError(response);
                        edocResponseCallback.onFail("createFolder：" + context.getResources().getString(R.string.file_upload_failed));
                    }
                });
    }
    /**
     * The prepare call: it registers the file's name, size and MIME type in the target folder and
     * returns the data object, which holds the region and file ids the upload step needs.
     */
    private void startUploadFile(int folderId,EdocResponseCallback edocResponseCallback){
        // The MIME type is guessed from the file name's type; when none is found an empty string
        // is sent, because the form needs a value.
        String mimeType = FileUtils.getMimeTypeByFileType(uploadFileName);
        if(TextUtils.isEmpty(mimeType)){
            mimeType = "";
        }
        // The size is read from the local file now, so the file must exist at localStorePath
        // before this step runs.
        FormBody body = new FormBody.Builder()
                .add("folderId",String.valueOf(folderId))
                .add("token",getEdocToken())
                .add("fileName",uploadFileName)
                .add("size",String.valueOf(io.rong.common.FileUtils.getFileSize(new File(localStorePath))))
                .add("type",mimeType)
                .add("attachType","0")
                .add("fileModel","UPLOAD")
                .build();
        // The form body goes as application/x-www-form-urlencoded to the endpoint selected by the
        // module and fun query parameters.
        PostRequest postRequest = OkGo.<String>post(getEdocUrl()+"WebCore?module=RegionDocOperationApi&fun=CheckAndCreateDocInfo")
                .tag(this)
                .headers("Content-Type","application/x-www-form-urlencoded")
                .upRequestBody(body)
                .cacheMode(CacheMode.NO_CACHE);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject object = JSON.parseObject(response.body());
                // Success passes on the data object as a JSON string; a reply without data fails
                // without dismissing the dialog here.
                if(object.containsKey("result") && object.getIntValue("result") == 0){
                    JSONObject jsonObject = object.getJSONObject("data");
                    if(jsonObject != null){
                        edocResponseCallback.onSuccess(jsonObject.toJSONString());
                    }else{
                        edocResponseCallback.onFail("准备上传失败!");
                    }
                }else{
                    if(loadingDialog != null) loadingDialog.dismiss();
                    if(object.containsKey("errorMsg")){
                        edocResponseCallback.onFail(object.getString("errorMsg"));
                    }else{
                        edocResponseCallback.onFail("准备上传失败");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                }
                OkGoUtils.handleError(response);
                edocResponseCallback.onFail("startUploadFile：" + context.getResources().getString(R.string.file_upload_failed));
            }
        });
    }
    /**
     * Sends the whole file as a single chunk: chunks 1, chunk 0, and chunkSize and blockSize both
     * equal to the file size. A fresh random uploadId is made for each call.
     */
    private void uploadFile(JSONObject jsonObject,EdocResponseCallback edocResponseCallback){
        // The size is read again here and sent as text, so it must match the bytes attached below.
        String fileSize = String.valueOf(io.rong.common.FileUtils.getFileSize(new File(localStorePath)));
        PostRequest postRequest = OkGo.<String>post(getEdocUrl()+"document/upload?token="+getEdocToken())
                .tag(this)
                .isMultipart(true)
                .params("uploadId",(UUID.randomUUID()).toString().trim())
                .params("regionHash",jsonObject.getString("RegionHash"))
                .params("regionId",jsonObject.getIntValue("RegionId"))
                .params("fileName",uploadFileName)
                .params("size",fileSize)
                .params("chunks","1")
                .params("chunk","0")
                .params("chunkSize",fileSize)
                .params("blockSize",fileSize)
                .params("file",new File(localStorePath),uploadFileName)
                .cacheMode(CacheMode.NO_CACHE);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject object = JSON.parseObject(response.body());
                // Only the status "End" counts as success; "Error" passes on the server's message,
                // and any other reply gives a fixed failure.
                if(object.containsKey("status") && object.getString("status").equals("End")){
                    // The id reported is the FileId from the prepare reply, not a value from this
                    // upload reply.
                    edocResponseCallback.onSuccess(jsonObject.getIntValue("FileId")+"");
                }else{
                    if(object.containsKey("status") && object.getString("status").equals("Error")){
                        edocResponseCallback.onFail(object.getString("message"));

                    }else{
                        edocResponseCallback.onFail("上传失败");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                }
                OkGoUtils.handleError(response);
                edocResponseCallback.onFail("uploadFile：" + context.getResources().getString(R.string.file_upload_failed));
            }
        });
    }
    /**
     * Uploads straight into a folder the caller already knows, so no path walk happens and the
     * chain begins at the file-exist step.
     */
    public void uploadPrivacyFileToSelectFolder(Context context,int folderId,String fileName ,String filePath,EdocResponseCallback eDocCallback){
        this.localStorePath = filePath;
        this.uploadFileName = fileName;
        this.context = context;
        handler = new Handler(this);
        this.eDocCallback = eDocCallback;
        loadingDialog = LoadingDialog.create(context).setDetailLabel("请稍后");
        loadingDialog.show();
        // The token comes from the "RceSp" preferences under "<userId>_EDoc_token" and is
        // AES-decrypted, instead of being read from EdocTokenTask as the other entry methods do.
        String token = context.getSharedPreferences("RceSp", Context.MODE_PRIVATE)
                .getString(RongIM.getInstance().getCurrentUserId() + "_EDoc_token", null);
        setEDocToken(AESEncrypt.decrypt(token));
        // Setting the target folder here takes the place of the folder walk, which would otherwise
        // set it on its last segment.
        setUploadFileFolderId(folderId);
        retryTime = 0;
        // An empty message is enough because the file-exist step reads its folder from
        // uploadFileFolderId, not from a bundle.
        handler.sendEmptyMessage(CODE_GET_FILE_EXIST);

    }

    /**
     * Public, so the target folder can also be set from outside; the file-exist and start-upload
     * steps read whatever was set last.
     */
    public void setUploadFileFolderId(int eDicFolderId){
        uploadFileFolderId = eDicFolderId;
    }

    public int getUploadFileFolderId(){
        return uploadFileFolderId;
    }

}
