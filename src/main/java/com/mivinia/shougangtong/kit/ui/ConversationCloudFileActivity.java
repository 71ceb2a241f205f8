/*
 * Shows the user's personal cloud-document folder tree page by page. It can open files in a web
 * preview, create sub-folders, upload a local file passed in by intent, and download a file to
 * return it as this activity's result. Startup asks the service for the top folder id; each folder
 * load then replaces currentFolder with the server's description of that folder. Refresh,
 * load-more, back navigation, folder creation and upload all re-enter loadFolder, which shares
 * pageNum and the accumulated folders and files lists. Every action that needs a folder is refused
 * until both topFolderId and currentFolder are set.
 */
package com.mivinia.shougangtong.kit.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ajguan.library.EasyRefreshLayout;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.bean.edoc.EdocData;
import com.mivinia.shougangtong.kit.bean.edoc.FilesInfo;
import com.mivinia.shougangtong.kit.bean.edoc.FoldersInfo;
import com.mivinia.shougangtong.kit.bean.edoc.ThisFolder;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.LoginManager;

import io.rong.imkit.CustomWebViewActivity;
import io.rong.imkit.EdocResponseCallback;
import io.rong.imkit.model.FileInfo;
import io.rong.imkit.utils.EDocApiTask;
import io.rong.imkit.utils.FileTypeUtils;
import io.rong.imkit.utils.net.MineOkGoStringCallBack;
import io.rong.imkit.utils.net.OkGoUtils;
import io.rong.imkit.widget.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Extends BaseActivity so that onCreateActionBar is called to build the custom title bar, whose
 * views are then wired here.
 */
public class ConversationCloudFileActivity extends BaseActivity {

    private LinearLayout titleBackLayout;
    private TextView centerTitle;
    private Context context;
    private EasyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CloudFileAdapter adapter;
    /**
     * Backing list handed to the adapter. It is rebuilt on every successful load as all
     * accumulated folders followed by all accumulated files, so a click position indexes straight
     * into it.
     */
    List<com.chad.library.adapter.base.entity.MultiItemEntity> items = new ArrayList<>();
    /**
     * One-based page index sent with each folder request. Any navigation to a different folder
     * resets it to 1 first, because page 1 is what clears the accumulated lists.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    /**
     * Folders and files gathered from pages 1..pageNum of the current folder. They are kept apart
     * so that folders from later pages still sort ahead of files from earlier pages.
     */
    private List<FoldersInfo> folders = new ArrayList<>();
    private List<FilesInfo> files = new ArrayList<>();
    /**
     * Folder described by the latest successful load, which supplies the id for reloads and
     * uploads and the parent id for back navigation.
     */
    private ThisFolder currentFolder;
    /**
     * Path of a local file handed in by the caller to be saved into the cloud. When present, the
     * upload button is shown, and the file is deleted after a successful upload or when leaving
     * from the top folder.
     */
    private String localFilePath;
    private String fileName;
    /**
     * Id of the user's top personal folder. It stays null until loadTopFolder succeeds, and back
     * navigation compares against it to decide between going up and closing.
     */
    private Integer topFolderId;
    /**
     * Counts token-expired replies to the top-folder request across retries. It is never reset, so
     * retries are capped per activity instance.
     */
    private int tokenRetryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_conversation_cloud_file);
        localFilePath = getIntent().getStringExtra("localFilePath");
        fileName = getIntent().getStringExtra("fileName");
        // The upload button only makes sense when there is a local file to upload.
        if (!TextUtils.isEmpty(localFilePath)) {
            findViewById(R.id.rce_right_title_add).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rce_right_title_add).setVisibility(View.GONE);
        }
        refreshLayout = findViewById(R.id.refresh_file_list);
        refreshLayout.setAdvanceCount(2);
        // Starts the network chain top folder → loadFolder. The adapter and list used by
        // loadFolder are created below, before any reply can be handled.
        loadTopFolder();
        recyclerView = (RecyclerView) findViewById(R.id.rv_cloud_file_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        items = new ArrayList<>();
        RecyclerView.ItemDecoration divider = new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.transparent))
                .size(8).build();
        recyclerView.addItemDecoration(divider);
        adapter = new CloudFileAdapter(items);
        recyclerView.setAdapter(adapter);
        View emptyView = View.inflate(this, R.layout.empty_view_no_edoc_file, null);
        adapter.setEmptyView(emptyView);
        adapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter baseAdapter, View view, int position) {
                // View type 1 is a file row and 0 is a folder row, matching the layouts registered
                // in CloudFileAdapter; the cast relies on items holding that same entity at this
                // position.
                if (baseAdapter.getItemViewType(position) == 1) {
                    FilesInfo filesInfo = (FilesInfo) items.get(position);
                    Intent intent = new Intent(context, CustomWebViewActivity.class);
                    intent.putExtra("title", filesInfo.getFileName());
                    // The preview is a web page built from the file id and the current session
                    // token, not a local copy of the file.
                    intent.putExtra("url", EDocApiTask.getInstance().getEdocPreviewUrl(filesInfo.getFileId(), getToken()));
                    startActivity(intent);
                } else if (baseAdapter.getItemViewType(position) == 0) {
                    FoldersInfo foldersInfo = (FoldersInfo) items.get(position);
                    // Opening a sub-folder starts at its first page so the previous folder's
                    // accumulated rows are cleared.
                    pageNum = 1;
                    loadFolder(foldersInfo.getFolderId());
                }
            }
        });
        findViewById(R.id.iv_add_new_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are only known after the first successful loadFolder;
                // currentFolder.getId() below would otherwise fail.
                if (topFolderId == null || currentFolder == null) {
                    ToastUtils2.show("未获取到文件夹信息，请退出重试！");
                    return;
                }
                me.shaohui.bottomdialog.BottomDialog bottomDialog = me.shaohui.bottomdialog.BottomDialog.create(((BaseActivity) context).getSupportFragmentManager());
                bottomDialog.setDimAmount(0.4f);
                // Dialog height is 80% of the screen width, e.g. a 1080-pixel-wide screen gives
                // 864 pixels.
                bottomDialog.setHeight((int) (ScreenUtils.getScreenWidth() * 0.8));
                bottomDialog.setLayoutRes(R.layout.layout_create_new_folder)
                        .setViewListener(new me.shaohui.bottomdialog.BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                final EditText folderNameEdit = (EditText) v.findViewById(R.id.et_new_folder_name);
                                v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                                v.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The name is trimmed, so a name made only of spaces is
                                        // rejected by the emptiness check.
                                        String folderName = folderNameEdit.getText().toString().trim();
                                        if (TextUtils.isEmpty(folderName)) {
                                            ToastUtils2.show("请输入文件夹名称！");
                                            return;
                                        }
                                        LoadingDialog loadingDialog = LoadingDialog.create(ConversationCloudFileActivity.this).setDetailLabel("请稍后");
                                        loadingDialog.show();
                                        // The eDoc helper is given the session's current token
                                        // before each call, since the token can be replaced by a
                                        // refresh elsewhere.
                                        EDocApiTask.getInstance().setEDocToken(AppSession.getInstance().getToken());
                                        EDocApiTask.getInstance()
                                                .getFolderExit(currentFolder.getId(), folderName, new EdocResponseCallback() {
                                                    @Override
                                                    public void onSuccess(String msg) {
                                                        JSONObject jsonObject = JSON.parseObject(msg);
                                                        // The existence check reports -1 for "no such
                                                        // folder"; any other value means a folder with this
                                                        // name already exists under the current folder.
                                                        if (jsonObject.getIntValue("data") != -1) {
                                                            ToastUtils2.show("文件夹已存在！");
                                                            loadingDialog.dismiss();
                                                        } else if (jsonObject.getIntValue("data") == -1) {
                                                            // Creation runs only after the existence check has
                                                            // answered, so both requests run in sequence inside
                                                            // one loading dialog.
                                                            EDocApiTask.getInstance().createFolder(currentFolder.getId() + "", folderName, new EdocResponseCallback() {
                                                                @Override
                                                                public void onSuccess(String msg) {
                                                                    ToastUtils2.show("已创建");
                                                                    loadingDialog.dismiss();
                                                                    bottomDialog.dismiss();
                                                                    // Reloads the current folder from page 1 so the new
                                                                    // folder appears among the folder rows.
                                                                    pageNum = 1;
                                                                    loadFolder(currentFolder.getId());
                                                                }

                                                                @Override
                                                                public void onFail(String errMsg) {
                                                                    ToastUtils2.show(errMsg);
                                                                    loadingDialog.dismiss();
                                                                }
                                                            });
                                                        }
                                                    }

                                                    @Override
                                                    public void onFail(String errMsg) {
                                                        ToastUtils2.show(errMsg);
                                                        loadingDialog.dismiss();
                                                        bottomDialog.dismiss();
                                                    }
                                                });
                                    }
                                });
                                v.findViewById(R.id.iv_delete_enter_folder_name).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        folderNameEdit.setText("");
                                    }
                                });
                            }
                        });
                bottomDialog.show();
            }
        });
        findViewById(R.id.rce_right_title_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (topFolderId == null || currentFolder == null) {
                    ToastUtils2.show("未获取到文件夹信息，请退出重试！");
                    return;
                }
                if (!TextUtils.isEmpty(localFilePath)) {
                    // Uploads the caller's file under the caller-supplied name into the folder
                    // currently shown.
                    EDocApiTask.getInstance().uploadPrivacyFileToSelectFolder(ConversationCloudFileActivity.this, currentFolder.getId(), fileName
                            , localFilePath, new EdocResponseCallback() {
                                @Override
                                public void onSuccess(String msg) {
                                    // Hides the clicked upload button so the same file cannot be
                                    // uploaded twice; the local copy is then removed.
                                    view.setVisibility(View.GONE);
                                    if (FileUtils.isFileExists(localFilePath)) {
                                        FileUtils.delete(localFilePath);
                                    }
                                    ToastUtils2.show("保存成功！");
                                    loadFolder(currentFolder.getId());
                                }

                                @Override
                                public void onFail(String errMsg) {
                                    ToastUtils2.show(errMsg);
                                }
                            });
                }
            }
        });
        // Pull-to-refresh reloads page 1 of the current folder, while load-more asks for the next
        // page. loadFolder appends that page's rows, or steps pageNum back when the page is empty.
        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onRefreshing() {
                if (topFolderId == null || currentFolder == null) {
                    ToastUtils2.show("未获取到文件夹信息，请退出重试！");
                    return;
                }
                pageNum = 1;
                loadFolder(currentFolder.getId());
            }

            @Override
            public void onLoadMore() {
                if (topFolderId == null || currentFolder == null) {
                    ToastUtils2.show("未获取到文件夹信息，请退出重试！");
                    return;
                }
                // pageNum is raised before the request; loadFolder lowers it again if this page
                // turns out to be empty.
                pageNum += 1;
                loadFolder(currentFolder.getId());
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        View actionBarLayout = actionBar.inflateCustomView(R.layout.actionbar_conversation_cloud_file);
        ImageButton leftBtn = (ImageButton) actionBarLayout.findViewById(R.id.ib_cloud_file_img_back);
        leftBtn.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_back));
        TextView leftTitle = (TextView) actionBarLayout.findViewById(R.id.tv_cloud_file_back);
        leftTitle.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        TextView rightTitle = (TextView) actionBarLayout.findViewById(R.id.rce_right_title);
        rightTitle.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        TextView rightAddTitle = (TextView) actionBarLayout.findViewById(R.id.rce_right_title_add);
        rightAddTitle.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        titleBackLayout = actionBarLayout.findViewById(R.id.ll_cloud_file_title_back);
        centerTitle = (TextView) actionBarLayout.findViewById(R.id.tv_cloud_file_center_title);
        centerTitle.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        View actionBarRl = actionBarLayout.findViewById(R.id.rl_actionbar);
        actionBarRl.setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_bg_color));
        centerTitle.setText(getResources().getString(R.string.rc_plugin_cloud_file));
        // The right-hand title closes the screen directly, without deleting the local file as the
        // back path below does.
        rightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the folders have loaded there is nothing to go back to, so back simply
                // closes.
                if (topFolderId == null || currentFolder == null) {
                    finish();
                } else {
                    // At the top folder, back closes the screen and drops the pending local file.
                    // Deeper down, it loads the parent folder from its first page.
                    if (topFolderId.intValue() == currentFolder.getId()) {
                        if (!TextUtils.isEmpty(localFilePath) && FileUtils.isFileExists(localFilePath)) {
                            FileUtils.delete(localFilePath);
                        }
                        finish();
                        return;
                    }
                    pageNum = 1;
                    loadFolder(currentFolder.getParentFolderId());
                }
            }
        });
    }

    /**
     * Reads the token fresh from the session on each call rather than caching it.
     */
    private String getToken() {
        return AppSession.getInstance().getToken();
    }

    /**
     * Checks that a file lies strictly below a directory after resolving "..", "." and links. For
     * example, a name of "../a.pdf" under files/edoc resolves to files/a.pdf, which fails the
     * prefix test.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // The separator is appended so that a sibling such as edoc2 is not taken as inside
            // edoc, and the directory itself is not taken as inside itself.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // If a path cannot be resolved, the file is treated as outside.
            return false;
        }
    }

    /**
     * Requests the top personal folder id and, once it has it, loads that folder. A token-expired
     * reply triggers a permission check and then this method again, up to three retries.
     */
    private void loadTopFolder() {
        GetRequest getRequest = (GetRequest) ((GetRequest) com.lzy.okgo.OkGo.get("https://edoc.example/api/services/Doc/GetTopFolderId").tag(this))
                .params("token", AppSession.getInstance().getToken());
        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                JSONObject jsonData = JSON.parseObject(response.body());
                // A result of 0 marks success; only then are data and TopPersonalFolderId read.
                if (jsonData != null && jsonData.containsKey("result") && jsonData.getIntValue("result") == 0) {
                    if (jsonData.containsKey("data")) {
                        JSONObject data = jsonData.getJSONObject("data");
                        if (data != null && data.containsKey("TopPersonalFolderId")) {
                            // The top folder is loaded at whatever pageNum holds, which is 1 at
                            // startup.
                            topFolderId = data.getIntValue("TopPersonalFolderId");
                            loadFolder(topFolderId);
                        } else {
                            ToastUtils2.show("获取根目录失败！");
                        }
                    } else {
                        ToastUtils2.show("获取根目录失败！");
                    }
                } else if (jsonData != null && jsonData.containsKey("errorMsg")) {
                    if (!TextUtils.isEmpty(jsonData.getString("errorMsg"))) {
                        // Only this exact expired-token message leads to a retry; other error
                        // messages show nothing here.
                        if ("Token失效".equals(jsonData.getString("errorMsg"))) {
                            // The counter is raised before the retry, so replies 1, 2 and 3 each
                            // retry, and the fourth expired-token reply shows the error instead.
                            tokenRetryCount += 1;
                            LoginManager.getInstance().checkYunPanPermission(ConversationCloudFileActivity.this, new MineOkGoStringCallBack() {
                                @Override
                                public void onSuccess(String token, String headCode) {
                                    if (tokenRetryCount <= 3) {
                                        loadTopFolder();
                                    } else {
                                        ToastUtils2.show(jsonData.getString("errorMsg"));
                                    }
                                }

                                @Override
                                public void onError(String errMsg) {
                                    super.onError(errMsg);
                                    ToastUtils2.show("获取根目录失败！");
                                }
                            });
                        }
                    }
                } else {
                    ToastUtils2.show("获取根目录失败！");
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                // The shared helper handles the failed response before a generic failure toast is
                // shown.
                OkGoUtils.handleError(response);
                ToastUtils2.show("获取根目录失败！");
                super.onError(response);
            }
        });
    }

    /**
     * Loads one page of folders and files for folderId. Page 1 replaces what is shown, and later
     * pages append. Callers set pageNum beforehand and read currentFolder from the reply
     * afterwards.
     */
    private void loadFolder(long folderId) {
        LoadingDialog loadingDialog = LoadingDialog.create(ConversationCloudFileActivity.this).setDetailLabel("正在获取文件");
        loadingDialog.show();
        GetRequest getRequest = (GetRequest) ((GetRequest) ((GetRequest) ((GetRequest) ((GetRequest) com.lzy.okgo.OkGo.get("https://edoc.example/api/services/Doc/GetFileAndFolderList")
                .tag(this))
                .params("token", AppSession.getInstance().getToken()))
                .params("folderId", folderId))
                .params("pageNum", pageNum + ""))
                .params("pageSize", pageSize + "");
        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                loadingDialog.dismiss();
                JSONObject jsonData = JSON.parseObject(response.body());
                // A non-zero result or an unparsable body is a failure. The refresh or load-more
                // spinner is still stopped below so the list does not stay busy.
                if (jsonData != null && jsonData.getIntValue("result") == 0) {
                    EdocData allFile = JSON.parseObject(jsonData.getString("data"), EdocData.class);
                    if (allFile != null) {
                        // currentFolder follows whichever folder was just loaded, which is how a
                        // folder click or back navigation changes the folder that later actions
                        // use.
                        currentFolder = allFile.getThisFolder();
                        // items is cleared on every page because it is rebuilt from the full
                        // folders and files lists, not appended to.
                        items.clear();
                        // Page 1 ends a refresh and discards the previous folder's rows, while
                        // later pages end a load-more and keep them.
                        if (pageNum == 1) {
                            refreshLayout.refreshComplete();
                            folders.clear();
                            files.clear();
                        } else {
                            refreshLayout.loadMoreComplete();
                            // an empty page means there is nothing more to load, so step back
                            if ((allFile.getFilesInfo() == null || allFile.getFilesInfo().size() <= 0)
                                    && (allFile.getFoldersInfo() == null || allFile.getFoldersInfo().size() <= 0)) {
                                // For example, if page 3 comes back empty, pageNum drops back to
                                // 2, so the next load-more asks for page 3 again instead of
                                // skipping to 4.
                                pageNum -= 1;
                            }
                        }
                        // A missing list in the reply is treated as no entries of that kind.
                        if (allFile.getFoldersInfo() != null) {
                            folders.addAll(allFile.getFoldersInfo());
                        }
                        if (allFile.getFilesInfo() != null) {
                            files.addAll(allFile.getFilesInfo());
                        }
                        // Folders first, then files. If page 1 had 15 folders and 5 files and page
                        // 2 had 20 files, items holds 15 folders followed by 25 files.
                        items.addAll(folders);
                        items.addAll(files);
                        // items is the same list the adapter already holds; it is set again and a
                        // full redraw is requested.
                        adapter.setNewData(items);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils2.show("未获取到数据！");
                    }
                } else {
                    // The spinner to stop depends on which gesture started the load, judged by the
                    // page number.
                    if (pageNum == 1) {
                        refreshLayout.refreshComplete();
                    } else {
                        refreshLayout.loadMoreComplete();
                    }
                    ToastUtils2.show("未获取到数据！");
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                loadingDialog.dismiss();
                if (pageNum == 1) {
                    refreshLayout.refreshComplete();
                } else {
                    refreshLayout.loadMoreComplete();
                }
                OkGoUtils.handleError(response);
                super.onError(response);
            }
        });
    }

    /**
     * Two-row-type adapter for the mixed folder and file list. The empty view set in onCreate
     * shows when items is empty.
     */
    class CloudFileAdapter extends com.chad.library.adapter.base.BaseMultiItemQuickAdapter<com.chad.library.adapter.base.entity.MultiItemEntity, com.chad.library.adapter.base.BaseViewHolder> {

        public CloudFileAdapter(List<com.chad.library.adapter.base.entity.MultiItemEntity> data) {
            super(data);
            // Type ids must match the checks in the item click handler: 1 is file, 0 is folder.
            addItemType(1, R.layout.item_cloud_file);
            addItemType(0, R.layout.item_cloud_file_folder);
        }

        @Override
        protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, com.chad.library.adapter.base.entity.MultiItemEntity item) {
            // Creation time is shown to the minute, e.g. 2-digit month and day with a 24-hour
            // clock.
            DateFormat fmt2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            switch (helper.getItemViewType()) {
                case 0:
                    FoldersInfo foldersInfo = (FoldersInfo) item;
                    helper.setImageResource(R.id.iv_cloud_file_type, R.drawable.rc_ad_list_folder_icon);
                    try {
                        // Names are URL-decoded as UTF-8 before display, e.g. "a%20b" or "a+b"
                        // shows as "a b". If the charset is reported as unsupported, the raw name
                        // is shown.
                        helper.setText(R.id.iv_cloud_file_name, URLDecoder.decode(foldersInfo.getFolderName(), "UTF-8"));
                    } catch (UnsupportedEncodingException ex) {
                        helper.setText(R.id.iv_cloud_file_name, foldersInfo.getFolderName());
                    }
                    // Folder rows show their creation time but no size.
                    helper.setText(R.id.iv_cloud_file_update_time, fmt2.format(foldersInfo.getFolderCreateTime()));
                    break;
                case 1:
                    FilesInfo filesInfo = (FilesInfo) item;
                    // The type icon is chosen from the file name, so it reflects the extension in
                    // the name.
                    int imgId = FileTypeUtils.fileTypeImageId(ConversationCloudFileActivity.this, filesInfo.getFileName());
                    helper.setImageResource(R.id.iv_cloud_file_type, imgId);
                    try {
                        helper.setText(R.id.iv_cloud_file_name, URLDecoder.decode(filesInfo.getFileName(), "UTF-8"));
                    } catch (UnsupportedEncodingException ex) {
                        helper.setText(R.id.iv_cloud_file_name, filesInfo.getFileName());
                    }
                    helper.setText(R.id.iv_cloud_file_update_time, fmt2.format(filesInfo.getFileCreateTime()));
                    // Size is formatted from the file's current size as reported by the server.
                    helper.setText(R.id.iv_cloud_file_size, FileTypeUtils.formatFileSize(filesInfo.getFileCurSize()));
                    break;
            }
        }
    }

    /**
     * 下载文件
     *
     * @param filesInfo
     */
    private void downloadFile(FilesInfo filesInfo) {
        // Asks the service where a file can be downloaded, saves it under the app's private edoc
        // directory, and returns it to the caller as a one-element "sendSelectedFiles" set with
        // RESULT_OK.
        LoadingDialog loadingDialog = LoadingDialog.create(ConversationCloudFileActivity.this).setDetailLabel("正在下载");
        loadingDialog.show();
        //发送下载请求
        HashMap params = new HashMap<>();
        params.put("fileIds", filesInfo.getFileId());
        params.put("token", getToken());
        ((GetRequest) ((GetRequest) ((GetRequest) com.lzy.okgo.OkGo.get("https://edoc.example/DownLoad/DownLoadCheck")
                .params("fileIds", filesInfo.getFileId()))
                .params("token", getToken()))
                .tag(this))
                .execute(new StringCallback() {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        OkGoUtils.handleError(response);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        JSONObject jsonData = JSON.parseObject(response.body());
                        if (jsonData == null) {
                            loadingDialog.dismiss();
                            ToastUtils2.show("发送下载请求失败");
                        }
                        if (jsonData != null) {
                            if (jsonData.getIntValue("nResult") != 0) {
                                loadingDialog.dismiss();
                                ToastUtils2.show(jsonData.getString("msg"));
                            }
                        }
                        // Files are saved in app-private storage under the server-supplied file
                        // name. That is why the name is checked below before anything is written.
                        String savePath = getFilesDir().getPath() + "/edoc";
                        String fileName = filesInfo.getFileName();
                        final String filePath = savePath + "/" + fileName;
                        // A name that would resolve outside the edoc directory stops the download
                        // before any folder is created or request sent.
                        if (!isInsideDir(new File(savePath), new File(filePath))) {
                            loadingDialog.dismiss();
                            ToastUtils2.show("发送下载请求失败");
                            return;
                        }
                        String url = "";
                        if (jsonData != null) {
                            // Region type 2 means the file is served from the host named in
                            // RegionUrl. Any other type uses the fixed service host, and both are
                            // addressed by RegionHash.
                            if (jsonData.getIntValue("RegionType") == 2) {
                                url = "http://" + jsonData.getString("RegionUrl") + "/downLoad/index?regionHash=" + jsonData.getString("RegionHash") + "&async=true";
                            } else {
                                url = "https://edoc.example/downLoad/index?regionHash=" + jsonData.getString("RegionHash") + "&async=true";
                            }
                        }
                        // The directory is created before the download, since the file callback
                        // writes directly into it.
                        File dir = new File(savePath);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        //开始下载文件
                        ((GetRequest) com.lzy.okgo.OkGo.get(url)
                                .tag(context))
                                .execute(new com.lzy.okgo.callback.FileCallback(savePath, fileName) {
                                    // Progress fraction runs from 0 to 1 and is shown as a whole
                                    // percentage, e.g. 0.537 shows as 53%.
                                    @Override
                                    public void downloadProgress(Progress progress) {
                                        super.downloadProgress(progress);
                                        int percent = (int) (progress.fraction * 100);
                                        loadingDialog.updateDetailLabel("下载中" + percent + "%");
                                    }

                                    @Override
                                    public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                                    }

                                    @Override
                                    public void onError(com.lzy.okgo.model.Response<File> response) {
                                        super.onError(response);
                                        OkGoUtils.handleError(response);
                                    }

                                    // Runs after either success or error, so the outcome is judged
                                    // only by whether the target file now exists at filePath.
                                    @Override
                                    public void onFinish() {
                                        super.onFinish();
                                        if (FileUtils.isFileExists(filePath)) {
                                            //文件存在
                                            HashSet<FileInfo> files = new HashSet<>();
                                            FileInfo fileInfo = new FileInfo();
                                            fileInfo.setFileName(filesInfo.getFileName());
                                            fileInfo.setFilePath(filePath);
                                            fileInfo.setFileSize(filesInfo.getFileCurSize());
                                            fileInfo.setDirectory(false);
                                            // Suffix is the part after the first dot of the
                                            // extension name: ".pdf" gives "pdf", and "pdf" also
                                            // gives "pdf" because indexOf returns -1 and the
                                            // substring starts at 0.
                                            fileInfo.setSuffix(filesInfo.getFileExtName().substring(filesInfo.getFileExtName().indexOf(".") + 1));
                                            fileInfo.setEDocFileId(filesInfo.getFileId());
                                            files.add(fileInfo);
                                            Intent intent = new Intent();
                                            // The caller reads the result under this key as a set
                                            // of FileInfo carrying both the local path and the
                                            // eDoc file id.
                                            intent.putExtra("sendSelectedFiles", files);
                                            setResult(RESULT_OK, intent);
                                            loadingDialog.dismiss();
                                            finish();
                                        } else {
                                            loadingDialog.dismiss();
                                            ToastUtils2.show("文件发送未成功，本地文件不存在！");
                                        }
                                    }
                                });
                    }
                });
    }
}
