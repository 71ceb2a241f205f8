/*
 * Lets the user pick a recent private or group conversation and send it content that another app
 * shared through an ACTION_SEND intent. onCreateView builds the list and search UI and shows the
 * shared loading dialog. Once the SDK is ready, initConversations loads the list and initData
 * classifies the intent into shareType (image, GIF, video or link) and stages its media. Rows get
 * titles and portraits filled asynchronously. Tapping a row opens a confirm dialog for the current
 * shareType. Confirming calls sendShareMessage, whose callbacks dismiss the loading dialog and
 * finish the activity on success.
 */
package com.mivinia.shougangtong.kit.share;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.util.Utils;
import cn.rongcloud.widget.LoadingDialog;
import cn.rongcloud.widget.PromptDialog;

import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.share.callback.LinkCallback;
import com.mivinia.shougangtong.kit.share.callback.LinkFetcher;
import com.mivinia.shougangtong.kit.share.model.Link;
import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.kit.ui.forward.ForwardActivity;
import com.mivinia.shougangtong.kit.ui.forward.ForwardConstants;
import com.mivinia.shougangtong.kit.ui.util.FilePreviewUtils;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.TaskManager;
import com.mivinia.shougangtong.lib.config.EABConfig;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.AvatarGenerator;
import com.mivinia.shougangtong.lib.utils.ImageDownloader2;

import io.rong.common.RLog;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imkit.RongIM;
import io.rong.imkit.picture.tools.DateUtils;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utilities.KitStorageUtils;
import io.rong.imkit.utilities.videocompressor.VideoController;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

public class ShareListFragment extends Fragment {

    private static final String TAG = ShareListFragment.class.getSimpleName();
    /**
     * Every conversation from the last successful load, after filtering; search always filters
     * from this list and reset always copies from it, never from the displayed one.
     */
    private List<Conversation> allConversations = new ArrayList<>();
    /**
     * The list the adapter was built with and is later handed again through setConversations; row
     * positions from clicks and dialogs index into it, so it must match what is on screen.
     */
    private List<Conversation> displayedConversations = new ArrayList<>();
    private ConversationAdapter adapter;
    /**
     * Registered only on the path where initConversations had to initialize TaskManager; onDestroy
     * removes it.
     */
    private RongCloudManager.ConnectionChangeListener connectionListener;
    /**
     * GIF types are matched exactly in either letter case, while image and video types are matched
     * by MIME prefix.
     */
    public static final String GIF_MIME = "image/gif";
    public static final String IMAGE_MIME_PREFIX = "image";
    public static final String GIF_MIME_UPPER = "image/GIF";

    public static final String TEXT_PLAIN_MIME = "text/plain";
    public static final String VIDEO_MIME_PREFIX = "video";

    /**
     * Numeric codes stored in the int shareType field; that field starts at 0, which matches no
     * constant, so row clicks do nothing until initData classifies the intent.
     */
    private enum ShareType {
        IMG(1), LINK(2), GIF(3), VIDEO(4);

        private int shareType;

        ShareType(int shareType) {
            this.shareType = shareType;
        }

        public int getValue() {
            return shareType;
        }
    }

    private RelativeLayout emptySearchView;
    private TextView emptySearchText;
    private RelativeLayout openInAppView;
    /**
     * Original EXTRA_STREAM URI of a shared video; set only on the video path, where mediaUri
     * keeps the same value.
     */
    private Uri videoUri;
    private Uri mediaUri;
    private ImageView clearSearchView;
    private int shareType;
    /**
     * First web URL matched in EXTRA_TEXT and used as the link target of the sent message; stays
     * null when the text holds no URL.
     */
    private String sharedUrl;
    /**
     * The four link fields are filled only by LinkFetcher's onLoaded; after an invalid or failed
     * fetch they keep their earlier values, null at first.
     */
    private String linkImageUrl;
    private String linkDescription;
    private String linkTitle;
    private String linkUrl;
    private EditText searchEdit;
    private LinearLayout shareDataView;
    /**
     * Created and shown in onCreateView; the parsing branches, link callbacks and each send
     * success or error callback dismiss it, and the confirm buttons show it again while sending.
     */
    private LoadingDialog loadingDialog;

    /**
     * Classifies the host activity's intent. Only ACTION_SEND with extras is handled. EXTRA_STREAM
     * is examined first and EXTRA_TEXT afterwards, so an intent carrying an accepted stream plus
     * text ends with shareType set to LINK. A rejected stream returns before the text is read.
     */
    private void initData() {
        // A detached fragment has no activity intent to read.
        if (getActivity() == null) {
            return;
        }
        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        ContentResolver contentResolver = getActivity().getContentResolver();

        if (Intent.ACTION_SEND.equals(action) && bundle != null) {
            if (bundle.containsKey(Intent.EXTRA_STREAM)) {
                mediaUri = bundle.getParcelable(Intent.EXTRA_STREAM);
                // getType can return null, which is why each prefix test below is preceded by an
                // emptiness check.
                final String mimeType = contentResolver.getType(mediaUri);

                if (!pointsToOwnStorage(mediaUri) && (GIF_MIME.equals(mimeType) || GIF_MIME_UPPER.equals(mimeType) || (!TextUtils.isEmpty(mimeType) && mimeType.startsWith(IMAGE_MIME_PREFIX)) || (!TextUtils.isEmpty(mimeType) && mimeType.startsWith(VIDEO_MIME_PREFIX)))) {
                    try {
                        // GIF must be tested before the generic image prefix, because image/gif
                        // also starts with image and would otherwise be decoded into a still
                        // bitmap.
                        if (GIF_MIME.equals(mimeType) || GIF_MIME_UPPER.equals(mimeType)) {
                            mediaUri = Uri.parse("file://" + FilePreviewUtils.saveGif(getContext(), mediaUri.toString()));
                            shareType = ShareType.GIF.getValue();
                        } else if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith(IMAGE_MIME_PREFIX)) {
                            // The image is fully decoded into a Bitmap and re-saved through
                            // saveBitmap; the stream is closed in finally even when decoding
                            // throws.
                            InputStream inputStream = contentResolver.openInputStream(mediaUri);
                            Bitmap bitmap;
                            try {
                                bitmap = BitmapFactory.decodeStream(inputStream, null, new BitmapFactory.Options());
                            } finally {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                            }
                            mediaUri = Uri.parse("file://" + FilePreviewUtils.saveBitmap(getContext(), bitmap, mediaUri.toString()));
                            shareType = ShareType.IMG.getValue();
                        } else if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith(VIDEO_MIME_PREFIX)) {
                            // Video is not copied here; the content URI stays in both fields and
                            // is resolved to a path only at preview and send time.
                            videoUri = mediaUri;
                            shareType = ShareType.VIDEO.getValue();
                        }
                    } catch (IOException e) {

                    }
                    // Dismissed whether copying succeeded or threw; after an IOException,
                    // shareType keeps its earlier value.
                    loadingDialog.dismiss();
                } else {
                    // Rejected stream: the prompt cannot be cancelled, its positive button
                    // finishes the host activity, and the return skips any EXTRA_TEXT.
                    loadingDialog.dismiss();
                    PromptDialog promptDialog = PromptDialog.newInstance(getActivity(), "", "暂不支持分享的类型");
                    promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            getActivity().finish();
                        }

                        @Override
                        public void onNegativeButtonClicked() {

                        }
                    });
                    promptDialog.disableCancel();
                    promptDialog.show();
                    return;
                }
            }

            // Reached for text-only intents and also after an accepted stream, in which case
            // shareType is overwritten with LINK.
            if (bundle.containsKey(Intent.EXTRA_TEXT)) {
                shareType = ShareType.LINK.getValue();
                String shareText = (String) bundle.get(Intent.EXTRA_TEXT);
                // find() keeps only the first WEB_URL match, so for text holding two URLs the
                // second is ignored.
                Matcher m = Patterns.WEB_URL.matcher(shareText);

                if (m.find()) {
                    sharedUrl = m.group(0);
                }

                // Each of the three outcomes dismisses the loading dialog; only onLoaded copies
                // image, description, title and URL into the fields that the link dialog and the
                // message use.
                LinkFetcher linkFetcher = new LinkFetcher(getActivity(), sharedUrl, new LinkCallback() {
                    @Override
                    public void onLoaded(Link link) {
                        linkImageUrl = link.getImage();
                        linkDescription = link.getDescription();
                        linkTitle = link.getTitle();
                        linkUrl = link.getUrl();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onInvalidUrl() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailed() {
                        loadingDialog.dismiss();
                    }
                });
                // The loading dialog stays up until one of the callbacks above runs.
                linkFetcher.fetch();
            }
        }
    }

    /**
     * Returns true when the URI resolves into this app: a content URI whose provider belongs to
     * this package, or a file URI inside the app's data directory. Other schemes, a null URI or a
     * detached fragment give false. A path that cannot be canonicalized gives true, so such a
     * stream is rejected.
     */
    private boolean pointsToOwnStorage(Uri uri) {
        if (uri == null || getContext() == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if ("content".equalsIgnoreCase(scheme)) {
            String authority = uri.getAuthority();
            if (authority == null) {
                return false;
            }
            int at = authority.lastIndexOf('@');
            if (at >= 0) {
                authority = authority.substring(at + 1);
            }
            // An unknown authority resolves to null, which counts as not this app's storage.
            ProviderInfo info = getContext().getPackageManager().resolveContentProvider(authority, 0);
            return info != null && getContext().getPackageName().equals(info.packageName);
        }
        if ("file".equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            if (path == null) {
                return false;
            }
            try {
                // Canonical paths resolve '..' segments and symlinks before the comparison, so a
                // path that climbs back into the data directory still matches.
                String filePath = new File(path).getCanonicalPath();
                String dataDir = new File(getContext().getApplicationInfo().dataDir).getCanonicalPath();
                // Appending the separator keeps a sibling such as /data/data/com.x2 from matching
                // the data dir /data/data/com.x, while the directory itself still matches through
                // equals.
                return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
            } catch (IOException e) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the search. setText("") also fires the TextWatcher, whose afterTextChanged repeats
     * the same restore of the full list, so both paths leave the same state.
     */
    private void resetSearch() {
        searchEdit.setText("");
        emptySearchView.setVisibility(View.GONE);
        adapter.setKeyword("");
        displayedConversations.clear();
        displayedConversations.addAll(allConversations);
        adapter.setConversations(displayedConversations);
        openInAppView.setVisibility(View.GONE);
    }

    /**
     * Assigned only in registerConnectionListener; until then the link dialog passes null to
     * displayImage.
     */
    private ImageLoadingListener imageLoadingListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The loading dialog shown below stays up until initData or a link callback dismisses it.
        View view = inflater.inflate(R.layout.rce_fragment_conversation_list_extension, container, false);
        shareDataView = view.findViewById(R.id.ll_share_data_view);
        openInAppView = view.findViewById(R.id.rl_open_in_app);
        clearSearchView = view.findViewById(R.id.iv_share_search_clear);
        searchEdit = view.findViewById(R.id.et_main_search);
        emptySearchView = view.findViewById(R.id.rl_share_search_empty);
        emptySearchText = view.findViewById(R.id.tv_share_search_empty);
        loadingDialog = LoadingDialog.create(getActivity());
        loadingDialog.show();
        RecyclerView rvConversation = view.findViewById(R.id.rce_share_rv);
        // The adapter is constructed over displayedConversations; later changes are pushed through
        // setConversations or updateConversation.
        adapter = new ConversationAdapter(displayedConversations, getActivity());
        rvConversation.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvConversation.setAdapter(adapter);
        rvConversation.setItemAnimator(new DefaultItemAnimator());

        // When MainActivity.isCreate is false, loading waits for TaskManager's init callback,
        // which generates avatars first. Either way, initConversations runs before initData.
        if (!MainActivity.isCreate) {
            TaskManager.InitCallback callback = new TaskManager.InitCallback() {
                @Override
                public void onReady() {
                    AvatarGenerator.generate(getContext());
                    initConversations();
                    initData();
                }

                @Override
                public void onError(RceErrorCode errCode) {

                }
            };
            TaskManager.getInstance().addInitCallback(callback);
        } else {
            initConversations();
            initData();
        }

        // Visible when the conversation list is empty or after a non-empty search. For IMG and
        // GIF, it wraps the staged file in a PRIVATE message with no target and hands it to
        // ForwardActivity as a single transmit; other share types ignore the click.
        openInAppView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ShareType.IMG.getValue() == shareType) {
                    // The same local file serves as both thumbnail and image URI.
                    ImageMessage imageMessage = ImageMessage.obtain(mediaUri, mediaUri);
                    Message message = Message.obtain(null, Conversation.ConversationType.PRIVATE, imageMessage);
                    Intent intent = new Intent(getActivity(), ForwardActivity.class);
                    intent.putExtra(ForwardConstants.EXTRA_MESSAGE, message);
                    intent.putExtra(ForwardConstants.EXTRA_SINGLE_TRANSMIT, true);
                    startActivity(intent);
                } else if (ShareType.GIF.getValue() == shareType) {
                    GIFMessage gifMessage = GIFMessage.obtain(mediaUri);
                    Message message = Message.obtain(null, Conversation.ConversationType.PRIVATE, gifMessage);
                    Intent intent = new Intent(getActivity(), ForwardActivity.class);
                    intent.putExtra(ForwardConstants.EXTRA_MESSAGE, message);
                    intent.putExtra(ForwardConstants.EXTRA_SINGLE_TRANSMIT, true);
                    startActivity(intent);
                }
            }
        });

        // Typing only toggles the clear icon and, once the trimmed text is empty, restores the
        // full list; filtering itself happens on the IME search action.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    clearSearchView.setVisibility(View.VISIBLE);
                } else {
                    clearSearchView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so text of only spaces counts as empty and restores the list.
                String keywords = searchEdit.getText().toString().trim();
                if (TextUtils.isEmpty(keywords)) {
                    emptySearchView.setVisibility(View.GONE);
                    adapter.setKeyword("");
                    displayedConversations.clear();
                    displayedConversations.addAll(allConversations);
                    adapter.setConversations(displayedConversations);
                    openInAppView.setVisibility(View.GONE);
                }
            }
        });

        // Runs a case-sensitive substring match of the trimmed keyword against each title: 'Ann'
        // matches 'Anna' but not 'anna'. Conversations whose title has not been filled yet never
        // match. An empty keyword leaves the list unchanged, but the keyboard is closed for any
        // search action.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keywords = searchEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(keywords)) {
                        // The open-in-app view appears for any non-empty search, even one that
                        // finds rows.
                        openInAppView.setVisibility(View.VISIBLE);
                        displayedConversations.clear();
                        List<Conversation> filtered = new ArrayList<>();
                        for (Conversation c : allConversations) {
                            String title = c.getConversationTitle();
                            if (!TextUtils.isEmpty(title) && title.contains(keywords)) {
                                filtered.add(c);
                            }
                        }
                        // No match: the adapter receives the just-cleared list, and the empty view
                        // shows the keyword inside the formatted message.
                        if (filtered.size() == 0) {
                            adapter.setConversations(displayedConversations);
                            emptySearchView.setVisibility(View.VISIBLE);
                            emptySearchText.setText(String.format(getResources().getString(R.string.share_search_empty_result_in_recent), keywords));
                        } else {
                            emptySearchView.setVisibility(View.GONE);
                            displayedConversations.addAll(filtered);
                            adapter.setKeyword(keywords);
                            adapter.setConversations(displayedConversations);
                        }
                    }
                    Utils.closeKeyBoard(getActivity(), searchEdit);
                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });

        clearSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSearch();
            }
        });

        // Dispatches on the current shareType; position is captured here and resolved against
        // displayedConversations only when the dialog's OK is pressed.
        adapter.setItemListener(new ConversationAdapter.ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                if (ShareType.IMG.getValue() == shareType) {
                    showImageDialog(position, ShareType.IMG);
                }

                if (ShareType.GIF.getValue() == shareType) {
                    showImageDialog(position, ShareType.GIF);
                }

                if (ShareType.LINK.getValue() == shareType) {
                    showLinkDialog(position);
                }

                if (ShareType.VIDEO.getValue() == shareType) {
                    showVideoDialog(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerConnectionListener so a destroyed fragment stops reloading on
        // reconnects.
        RongCloudManager.getInstance().removeConnectionListener(connectionListener);
    }

    /**
     * When already connected, the list loads at once. Otherwise TaskManager is initialized with a
     * config and an image downloader. When it is ready, the callback logs in quietly from cached
     * credentials, requests the list, and registers a listener that reloads whenever the
     * connection later reaches CONNECTED.
     */
    private void initConversations() {
        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            loadConversationList();
        } else {
            EABConfig config = new EABConfig.Builder().setAppServer("https://rce.example:18443/rce-api").imageDownloader(new ImageDownloader2(getActivity())).build();
            TaskManager.InitCallback callback = new TaskManager.InitCallback() {
                @Override
                public void onReady() {
                    // The list request may run before the login connects; in that case the
                    // listener registered next reloads it on CONNECTED.
                    LoginManager.getInstance().loginWithCacheQuietly();
                    loadConversationList();
                    registerConnectionListener();
                }

                @Override
                public void onError(RceErrorCode errCode) {
                    LogHelper.logVerbose(TAG, "get config failure cause of " + errCode);
                }
            };
            TaskManager.initialize(getActivity(), config, null, true, callback);
        }
    }

    /**
     * Requests PRIVATE and GROUP conversations. On a non-empty result, both lists are replaced
     * with the same Conversation objects, and each entry is then filled with title and portrait,
     * updating its row as each becomes ready. A null or empty result hides the share view and
     * shows the open-in-app view instead.
     */
    private void loadConversationList() {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (conversations != null && conversations.size() != 0) {
                    Iterator<Conversation> iterator = conversations.iterator();
                    // Removal goes through the iterator so the list can be edited while it is
                    // walked; the emptiness check ran before this filter, so a list of only
                    // filtered entries still takes this branch and ends with empty lists.
                    while (iterator.hasNext()) {//过滤一些特殊的类型
                        Conversation conversation = iterator.next();
                        if ("RCE:GrpRcvNtfy".equals(conversation.getObjectName())) {
                            iterator.remove();
                        }
                    }
                    shareDataView.setVisibility(View.VISIBLE);
                    openInAppView.setVisibility(View.GONE);
                    allConversations.clear();
                    displayedConversations.clear();
                    // Both lists hold the same objects, so the setters in fillConversationInfo
                    // change entries seen through either list, and the filled titles survive a
                    // search.
                    allConversations.addAll(conversations);
                    displayedConversations.addAll(conversations);
                    adapter.setConversations(displayedConversations);
                    // Rows update one by one as each fill completes; with cached data that happens
                    // synchronously inside this loop.
                    for (Conversation conversation : conversations) {
                        fillConversationInfo(conversation, new ConversationCallback() {
                            @Override
                            public void onConversationReady(Conversation c) {
                                adapter.updateConversation(c);
                            }
                        });
                    }
                } else {
                    shareDataView.setVisibility(View.GONE);
                    openInAppView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogHelper.logVerbose(TAG, "getConversationList was failed with error code:" + errorCode);
            }
        }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);
    }

    /**
     * Reloads the list on each CONNECTED change and also creates the image loading listener used
     * by the link dialog, whose four callbacks are all empty.
     */
    private void registerConnectionListener() {
        connectionListener = new RongCloudManager.ConnectionChangeListener() {
            @Override
            public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
                if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                    loadConversationList();
                }
            }
        };
        RongCloudManager.getInstance().addConnectionListener(connectionListener);
        imageLoadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        };
    }

    /**
     * Returns the duration in milliseconds from metadata, or 0 when the path cannot be resolved,
     * the data source fails, or the duration is missing or unparsable. The retriever is released
     * in every case.
     */
    private long getVideoDuration(Uri videoUri) {
        long duration = 0;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            // The retriever is given a plain path, so the URI is resolved first.
            retr.setDataSource(resolveFilePath(videoUri));
            String s = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Long.parseLong(s);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    /**
     * Confirm dialog for a video. It reuses the image dialog layout, with the first frame as
     * preview and the duration label shown. Back and outside touches cannot dismiss it. OK sends
     * to the conversation at position and shows the loading dialog, which the video callbacks or
     * the compression failure path dismiss.
     */
    private void showVideoDialog(int position) {
        Dialog dialog = new Dialog(requireActivity());
        dialog.setContentView(R.layout.rce_share_img_dialog);
        dialog.setCancelable(false);
        ImageView shareImage = dialog.findViewById(R.id.share_image);
        TextView shareSay = dialog.findViewById(R.id.share_say);
        shareSay.setText(getResources().getString(R.string.share_a_video));
        shareImage.setImageBitmap(extractVideoFrame(videoUri));
        TextView videoDurationText = dialog.findViewById(R.id.tv_video_duration);
        videoDurationText.setText(DateUtils.getInstance().formatDurationTime(getVideoDuration(videoUri)));
        videoDurationText.setVisibility(View.VISIBLE);
        Button ok = dialog.findViewById(R.id.share_ok);
        Button cancel = dialog.findViewById(R.id.share_cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Conversation conversation = displayedConversations.get(position);
                sendShareMessage(ShareType.VIDEO, conversation.getConversationType(), conversation.getTargetId());
                dialog.dismiss();
                loadingDialog.show();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shared by IMG and GIF. The preview loads the staged local copy, and the duration label of
     * the shared layout is hidden. The shareType used here is the parameter, which shadows the
     * field.
     */
    private void showImageDialog(int position, ShareType shareType) {
        Dialog dialog = new Dialog(requireActivity());
        dialog.setContentView(R.layout.rce_share_img_dialog);
        dialog.setCancelable(false);
        ImageView shareImage = dialog.findViewById(R.id.share_image);
        shareImage.setImageURI(mediaUri);
        Button ok = dialog.findViewById(R.id.share_ok);
        Button cancel = dialog.findViewById(R.id.share_cancel);
        TextView videoDurationText = dialog.findViewById(R.id.tv_video_duration);
        videoDurationText.setVisibility(View.GONE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Conversation conversation = displayedConversations.get(position);
                sendShareMessage(shareType, conversation.getConversationType(), conversation.getTargetId());
                dialog.dismiss();
                loadingDialog.show();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the fetched title, URL and image; the share_title view is hidden and the from-layout
     * made visible. Fields left null by a failed fetch show as empty text.
     */
    private void showLinkDialog(int position) {
        Dialog dialog = new Dialog(requireActivity());
        dialog.setContentView(R.layout.rce_share_link_dialog);
        dialog.setCancelable(false);
        TextView shareImage = dialog.findViewById(R.id.share_title);
        LinearLayout linearLayout = dialog.findViewById(R.id.share_from_layout);
        TextView shareContent = dialog.findViewById(R.id.share_content);
        shareContent.setText(linkTitle);
        TextView textView = dialog.findViewById(R.id.share_from);
        linearLayout.setVisibility(View.VISIBLE);
        textView.setText(linkUrl);
        ImageView imageView = dialog.findViewById(R.id.share_link_image);
        ImageLoader.getInstance().displayImage(linkImageUrl, imageView, imageLoadingListener);
        shareImage.setVisibility(View.GONE);
        Button ok = dialog.findViewById(R.id.share_ok);
        Button cancel = dialog.findViewById(R.id.share_cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Conversation conversation = displayedConversations.get(position);
                sendShareMessage(ShareType.LINK, conversation.getConversationType(), conversation.getTargetId());
                dialog.dismiss();
                loadingDialog.show();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Takes the frame at time 0 from the resolved file path (the time argument is in
     * microseconds); returns null when resolution or extraction fails.
     */
    private Bitmap extractVideoFrame(Uri thumbnailUrl) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(resolveFilePath(thumbnailUrl));
            bitmap = retr.getFrameAtTime(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Called once a conversation's title and portrait have been set, either synchronously from the
     * cache or later from a server fetch.
     */
    interface ConversationCallback {
        void onConversationReady(Conversation c);
    }

    /**
     * Uses the cached user or group only when both its portrait URI text and its name are
     * non-empty; otherwise it fetches. Any type other than PRIVATE is treated as a group, which
     * fits because only PRIVATE and GROUP are loaded.
     */
    private void fillConversationInfo(final Conversation conversation, final ConversationCallback callback) {
        if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
            UserInfo info = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
            if (info != null && info.getPortraitUri() != null && !TextUtils.isEmpty(info.getPortraitUri().toString()) && !TextUtils.isEmpty(info.getName())) {
                conversation.setConversationTitle(info.getName());
                conversation.setPortraitUrl(String.valueOf(info.getPortraitUri()));
                callback.onConversationReady(conversation);
            } else {
                fetchConversationInfo(conversation, callback);
            }
        } else {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(conversation.getTargetId());
            if (group != null && group.getPortraitUri() != null && !TextUtils.isEmpty(group.getPortraitUri().toString()) && !TextUtils.isEmpty(group.getName())) {
                conversation.setConversationTitle(group.getName());
                conversation.setPortraitUrl(String.valueOf(group.getPortraitUri()));
                callback.onConversationReady(conversation);
            } else {
                fetchConversationInfo(conversation, callback);
            }
        }
    }

    /**
     * PRIVATE targets are looked up as staff with department. Groups are refreshed through
     * GroupTask, and GroupInfoCallback may go on to generate a portrait before calling back.
     */
    private void fetchConversationInfo(final Conversation conversation, final ConversationCallback callback) {
        if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
            SimpleResultCallback<StaffInfo> resultCallback = new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo staffInfo) {
                    conversation.setConversationTitle(staffInfo.getName());
                    conversation.setPortraitUrl(staffInfo.getPortraitUrl());
                    callback.onConversationReady(conversation);
                }
            };
            StaffManager.getInstance().getStaffWithDepartment(conversation.getTargetId(), resultCallback);
        } else {
            GroupTask.getInstance().refreshGroupInfo(conversation.getTargetId(), new GroupInfoCallback(this, conversation, callback));
        }
    }

    /**
     * Sends plain text with no send callback, so the loading dialog and the activity are left as
     * they are.
     */
    private void sendTextMessage(Conversation.ConversationType conversationType, String targetId, String textContent) {
        TextMessage textMessage = TextMessage.obtain(textContent);
        RongIM.getInstance().sendMessage(conversationType, targetId, textMessage, null, null, null);
    }

    /**
     * Builds all three callbacks up front, then sends through exactly one branch chosen by the
     * parameter. Each success path shows a toast, finishes the host activity if still attached,
     * and dismisses the loading dialog.
     */
    private void sendShareMessage(ShareType shareType, Conversation.ConversationType conversationType, String targetId) {
        RongIMClient.SendImageMessageCallback sendImageMessageCallback = new RongIMClient.SendImageMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                // Error value 34003 selects the rce_share_gif_to_large message; any other value
                // shows the generic share error.
                if (errorCode.getValue() == 34003) {
                    if (message.getContent() instanceof GIFMessage) {
                        GIFMessage gifMessage = (GIFMessage) message.getContent();
                        gifMessage.getGifDataSize();
                    }
                    Toast.makeText(getActivity(), R.string.rce_share_gif_to_large, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.rce_share_error, Toast.LENGTH_SHORT).show();
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onProgress(Message message, int i) {

            }

            @Override
            public void onSuccess(Message message) {
                Toast.makeText(getActivity(), R.string.rce_share_success, Toast.LENGTH_SHORT).show();
                // Checked because the send result may arrive after the fragment has been detached.
                if (getActivity() != null) {
                    getActivity().finish();
                }
                loadingDialog.dismiss();
            }
        };

        IRongCallback.ISendMediaMessageCallback sendMediaMessageCallback = new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                // This callback is passed only to the GIF send below, so the cast to GIFMessage
                // matches the content.
                if (errorCode.getValue() == 34003) {
                    GIFMessage gifMessage = (GIFMessage) message.getContent();
                    gifMessage.getGifDataSize();
                    Toast.makeText(getActivity(), R.string.rce_share_gif_to_large, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.rce_share_error, Toast.LENGTH_SHORT).show();
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(Message message) {
                Toast.makeText(getActivity(), R.string.rce_share_success, Toast.LENGTH_SHORT).show();
                if (getActivity() != null) {
                    getActivity().finish();
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onProgress(Message message, int i) {

            }

            @Override
            public void onCanceled(Message message) {

            }
        };

        IRongCallback.ISendMediaMessageCallback videoMessageCallback = new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                // Video errors map 34003 to the rce_share_video_to_large message instead.
                loadingDialog.dismiss();
                if (errorCode.getValue() == 34003) {
                    Toast.makeText(getActivity(), R.string.rce_share_video_to_large, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.rce_share_error, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onSuccess(Message message) {
                // Video success uses ToastUtils2 rather than a toast bound to the activity
                // context.
                ToastUtils2.showToast(R.string.rce_share_success);
                if (getActivity() != null) {
                    getActivity().finish();
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onProgress(Message message, int i) {

            }

            @Override
            public void onCanceled(Message message) {

            }
        };

        if (ShareType.IMG.getValue() == shareType.getValue()) {
            ImageMessage imageMessage = ImageMessage.obtain(mediaUri, mediaUri, true);
            RongIM.getInstance().sendImageMessage(conversationType, targetId, imageMessage, null, null, sendImageMessageCallback);
        }

        if (ShareType.GIF.getValue() == shareType.getValue()) {
            GIFMessage gifMessage = GIFMessage.obtain(mediaUri);
            // GIFs go through sendMediaMessage with a Message built from the target and the
            // conversation type.
            Message message = Message.obtain(targetId, conversationType, gifMessage);
            RongIM.getInstance().sendMediaMessage(message, null, null, sendMediaMessageCallback);
        }

        if (ShareType.VIDEO.getValue() == shareType.getValue()) {
            // Duration is given in whole seconds, truncated, so 12750 ms becomes 12.
            Message videoMessage = Message.obtain(targetId, conversationType, SightMessage.obtain(getActivity(), mediaUri, (int) (getVideoDuration(videoUri) / 1000)));
            // localPath is read before it is replaced, so compression reads the original video and
            // writes to savePath.
            String localPath = ((SightMessage) videoMessage.getContent()).getLocalPath().toString();
            // The output name is VID_ plus the current time to the second in yyyyMMdd_HHmmss form
            // and .mp4, placed under the image save directory.
            final String savePath = KitStorageUtils.getImageSavePath(RongIM.getInstance().getApplicationContext()) + File.separator + "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".mp4";
            ((SightMessage) videoMessage.getContent()).setLocalPath(Uri.parse("file://" + savePath));
            // Receives the compression result from the worker thread and sends the video on success
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(@NonNull android.os.Message msg) {
                    // The worker posts only what == 1, carrying its result under "success". On
                    // success, the compressed file's size is set on the message before it is sent.
                    if (msg.what == 1) {
                        boolean result = msg.getData().getBoolean("success");
                        if (result) {
                            String filePath = Uri.parse("file://" + savePath).toString().substring(7);
                            File file = new File(filePath);
                            // File.length() gives 0 when the file does not exist.
                            long fileSize = file.length();
                            ((SightMessage) videoMessage.getContent()).setSize(fileSize);
                            RongIM.getInstance().sendMediaMessage(videoMessage, null, null, videoMessageCallback);
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(io.rong.imkit.R.string.rc_picsel_video_corrupted), Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();
                            RLog.d(TAG, "Compressing video file failed.");
                        }
                    }
                }
            };

            // Compression runs off the UI thread; the result is posted to the handler, which was
            // created on the calling thread and so handles it there.
            new Thread() {
                @Override
                public void run() {
                    // convertVideo reports whether compression into savePath succeeded.
                    boolean success = VideoController.getInstance().convertVideo(getActivity(), localPath, savePath, null);
                    android.os.Message m = android.os.Message.obtain();
                    Bundle b = new Bundle();
                    b.putBoolean("success", success);
                    m.setData(b);
                    m.what = 1;
                    handler.sendMessage(m);
                }
            }.start();
        }

        // An empty or null title or description becomes "". The message links to sharedUrl from
        // the regex match, not linkUrl from the fetcher, and linkImageUrl may be null.
        if (ShareType.LINK.getValue() == shareType.getValue()) {
            String title = TextUtils.isEmpty(linkTitle) ? "" : linkTitle;
            String description = TextUtils.isEmpty(linkDescription) ? "" : linkDescription;
            RichContentMessage richContentMessage = RichContentMessage.obtain(title, description, linkImageUrl, sharedUrl);
            RongIM.getInstance().sendMessage(conversationType, targetId, richContentMessage, null, null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {

                }

                @Override
                public void onSuccess(Message message) {
                    Toast.makeText(getActivity(), R.string.rce_share_success, Toast.LENGTH_SHORT).show();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    loadingDialog.dismiss();
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    Toast.makeText(getActivity(), R.string.rce_share_error, Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            });
        }
    }

    public String resolveFilePath(Uri uri) {
        String rs = null;
        String scheme = uri.getScheme();
        if (uri != null && scheme != null) {

            if (scheme.equals("content")) {
                Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            // getColumnIndexOrThrow throws when the provider has no such column;
                            // both callers catch it and fall back to 0 or null.
                            String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                            if (!data.startsWith("/storage") && !data.startsWith("/mnt")) {
                                // For example, '/sdcard/DCIM/a.mp4' becomes
                                // '/mnt/sdcard/DCIM/a.mp4'.
                                data = "/mnt" + data;
                            }

                            rs = data;
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } else if (scheme.equals("file")) {
                String url = uri.toString().replace("file://", "");
                String dataFile = url;
                int index = dataFile.indexOf("/sdcard");
                // For example, '/data/x/sdcard/v.mp4' is cut to '/sdcard/v.mp4' and then prefixed
                // to '/mnt/sdcard/v.mp4'.
                dataFile = index == -1 ? dataFile : dataFile.substring(index);

                if (!dataFile.startsWith("/mnt") && !dataFile.startsWith("/storage")) {
                    dataFile = "/mnt" + dataFile;
                }

                rs = dataFile;
            }
        }
        return rs;
    }

}
