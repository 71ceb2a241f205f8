/*
 * Shows a full-screen pager of the image and sight messages around one launching message, fetching
 * older and newer history from RongIMClient in pages of six. The list is a fixed block of 10000
 * slots centred on 5000. Older results fill downward through frontIndex, newer ones fill upward
 * through backIndex, and after each page the pager's drag limits move to the outermost filled
 * slots. The adapter is built only after the first older and newer requests have both reported
 * back. Later pages are requested when the user reaches either filled edge. A long press decodes a
 * QR code and opens an action sheet to save, forward or act on the code; the QR helper classes in
 * this package call back into showMenu and read menuDialog.
 */
package com.mivinia.shougangtong.kit.ui.preview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.qrcode.qrcodemanager.QRCodeManager;
import com.mivinia.shougangtong.kit.ui.group.JoinGroupStatusActivity;
import com.mivinia.shougangtong.kit.ui.preview.gallery.ImagePagerAdapter;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.kit.ui.widget.ActionSheet;
import com.mivinia.shougangtong.lib.log.LogHelper;

import io.rong.common.FileUtils;
import io.rong.eventbus.EventBus;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imkit.RongConfigurationManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.destruct.DestructManager;
import io.rong.imkit.model.Event;
import io.rong.imkit.utilities.KitStorageUtils;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.utils.FilePathConvertUtils;
import io.rong.imkit.utils.ImageDownloadManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongCommonDefine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import cn.rongcloud.util.Utils;

public class ConversationPicturesPagerActivity extends Activity {

    private ImagePagerAdapter adapter;
    private ControlDragViewPager viewPager;
    private ImageButton downloadButton;
    private ImageButton moreButton;
    private Button showOriginalButton;

    private TextView countDownView;


    /**
     * Pager position of the launching message. It is 5000 when paging from history, and stays 0
     * when a subclass supplies the list.
     */
    private int initialIndex;
    /**
     * Next empty slot on the older side. It starts at the centre and moves down by one for each
     * prepended message.
     */
    private int frontIndex = CENTER_INDEX;
    /**
     * Next empty slot on the newer side, starting one past the centre.
     */
    private int backIndex = CENTER_INDEX + ALT_FLAG;
    /**
     * Pages before and after the latest selection, used to decide whether a video must be reset.
     */
    private int previousIndex;
    private int currentIndex;

    /**
     * Set once a page comes back shorter than six or empty, which stops further requests in that
     * direction.
     */
    private boolean noMoreFront;
    private boolean noMoreBack;
    /**
     * Guards so that at most one request is in flight per direction.
     */
    private boolean frontLoading;
    private boolean backLoading;
    /**
     * True when getInitialMessages supplied the list, so showPage treats indexes as absolute.
     */
    private boolean hasCachedList;
    private ArrayList<String> messageTypes;
    private ArrayList<Message> messages;
    private Message message;
    private String startFrom;
    /**
     * Initial history requests still outstanding. checkLoadComplete counts it down and builds the
     * adapter at zero.
     */
    private int pendingLoads = 2;
    private static final int PAGE_SIZE = 6;
    /**
     * Slot count and centre leave room for about 5000 messages on each side of the launching one.
     */
    private static final int LIST_CAPACITY = 10000;
    private static final int CENTER_INDEX = 5000;
    private static final String TAG = "ConversationPicturesPagerActivity";
    /**
     * Used as the plain integers 0 and 1 in index arithmetic, size checks and request codes.
     */
    private static final int DEFAULT_FLAG = 0x0;
    private static final int ALT_FLAG = 0x1;
    /**
     * Static switch read by saveImage to pick ImageDownloadManager over ImageLoader. onDestroy
     * resets it.
     */
    public static boolean isOOM;
    /**
     * Read at click time by the sheet's listeners and by ScanResultClickListener to close the
     * sheet.
     */
    ActionSheet menuDialog;
    /**
     * Intent extra key. initData reads the same literal.
     */
    public static final String START_FROM = "startFrom";

    /**
     * Only reserves capacity; the list stays empty until loadInitialMessages fills it with nulls.
     */
    public ConversationPicturesPagerActivity() {
        messages = new ArrayList(LIST_CAPACITY);
    }

    /**
     * Hook for subclasses. Returning null or an empty list makes the activity page through history
     * instead.
     */
    protected ArrayList<Message> getInitialMessages() {
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Swaps in the context RongConfigurationManager returns before the base context is
        // attached.
        base = RongConfigurationManager.getInstance().getConfigurationContext(base);
        super.attachBaseContext(base);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one GroupJoinCallback uses to start JoinGroupStatusActivity. The
        // forward screen uses 0, so its result does not close this activity.
        if ((resultCode == RESULT_OK || resultCode == JoinGroupStatusActivity.JOIN_SUCCESS) && requestCode == 0x1) {

            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        setTheme(R.style.RceGuideTheme);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(DEFAULT_FLAG, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.rce_photo_viewpager_preview);
        // Registration is needed for onEventMainThread to receive recall events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        // initViews must run before initListeners and loadInitialMessages, which use viewPager and
        // the buttons. initData must come first because it provides message and startFrom.
        initData();
        initViews();
        initListeners();
        loadInitialMessages();
        updateMoreButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isOOM = false;
        // With viewPager null, late history callbacks return without touching the pager.
        viewPager = null;
        adapter = null;
        ImageLoader.getInstance().clearMemoryCache();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reacts only when the recalled message is the launching one. The dialog cannot be cancelled,
     * so the user must confirm before the activity closes.
     */
    public void onEventMainThread(Event.RemoteMessageRecallEvent event) {
        if (event != null && message != null && event.getMessageId() == message.getMessageId()) {
            new AlertDialog.Builder(ConversationPicturesPagerActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setMessage(getString(R.string.rc_recall_success))
                    .setPositiveButton(getString(R.string.rc_dialog_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    @Override
    protected void onPause() {
        if (adapter != null) {
            // Stops any video on the visible page while the activity is in the background.
            adapter.pauseVideo(viewPager.getCurrentItem());
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            // Re-selects the visible page so the adapter can restore its state after a pause.
            adapter.onItemSelected(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a pending sight download for the visible page when the activity is no longer
        // shown.
        Message message = messages.get(viewPager.getCurrentItem());
        if (message != null) {
            MessageContent messageContent = message.getContent();
            if (messageContent != null && messageContent instanceof SightMessage) {
                RongIM.getInstance().cancelDownloadMediaMessage(message, null);
            }
        }
    }

    private void initListeners() {
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // For encrypted conversations every selection returns here, so no further history
                // is loaded and the buttons are never updated.
                if (message.getConversationType() == Conversation.ConversationType.ENCRYPTED) {
                    return;
                }
                previousIndex = currentIndex;
                currentIndex = position;
                Message from = messages.get(previousIndex);
                if (from == null) {
                    return;
                }
                // A video is reset only on a move to a neighbouring page, for example 5000 to
                // 5001, not on a longer jump.
                if (from.getContent() instanceof SightMessage && adapter != null && Math.abs(previousIndex - currentIndex) ==ALT_FLAG) {
                    adapter.resetVideo(previousIndex);
                }

                // Example: after one full older page, frontIndex is 4993 and slot 4994 holds the
                // oldest message. Reaching page 4994 loads six messages older than the one at
                // 4994.
                if (position == ConversationPicturesPagerActivity.this.frontIndex + 1 && !noMoreFront) {
                    loadFrontHistory(messages.get(ConversationPicturesPagerActivity.this.frontIndex + 1), messageTypes);
                }
                // Mirror of the older side. With backIndex at 5007, reaching page 5006 loads newer
                // messages after the one at 5006.
                if (position == ConversationPicturesPagerActivity.this.backIndex - 1 && !noMoreBack) {
                    loadBackHistory(messages.get(ConversationPicturesPagerActivity.this.backIndex - 1), messageTypes);
                }
                Message message = messages.get(currentIndex);
                if (message == null) {
                    return;
                }
                // A self-destructing message locks swiping and hides all three buttons.
                if (message.getContent().isDestruct()) {
                    viewPager.setScrollEnabled(false);
                    downloadButton.setVisibility(View.GONE);
                    moreButton.setVisibility(View.GONE);
                    showOriginalButton.setVisibility(View.GONE);
                } else {
                    ConversationPicturesPagerActivity.this.viewPager.setScrollEnabled(true);
                    if (message.getContent() instanceof SightMessage) {
                        downloadButton.setVisibility(View.GONE);
                        showOriginalButton.setVisibility(View.GONE);
                    } else if (message.getContent() instanceof ImageMessage) {
                        // The show-original button appears only when Utils reports the thumbnail
                        // is what is displayed.
                        if (Utils.isShowImageThumb(message)) {
                            showOriginalButton.setVisibility(View.VISIBLE);
                        } else {
                            showOriginalButton.setVisibility(View.GONE);
                        }
                        downloadButton.setVisibility(View.VISIBLE);
                        updateMoreButton();
                    }
                }
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        this.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the page under the cursor, not the launching message. saveImage ignores
                // non-image content.
                int index = ConversationPicturesPagerActivity.this.viewPager.getCurrentItem();
                Message curentMessage = ConversationPicturesPagerActivity.this.messages.get(index);

                ConversationPicturesPagerActivity.this.saveImage(curentMessage);
            }

        });
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConversationPicturesPagerActivity.this, ConversationPicturesPreviewActivity.class);
                intent.putExtra(ExtraKeys.message, ConversationPicturesPagerActivity.this.messages.get(ConversationPicturesPagerActivity.this.viewPager.getCurrentItem()));
                ConversationPicturesPagerActivity.this.startActivity(intent);
            }
        });
        this.showOriginalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = ConversationPicturesPagerActivity.this.viewPager.getCurrentItem();
                // Reloads the visible page through the adapter with its third argument set to
                // true, then hides the button so it cannot be pressed again.
                ImagePagerAdapter.PictureHolder holder = ConversationPicturesPagerActivity.this.adapter.getHolder(index);
                adapter.loadImage(holder, index,true);
                showOriginalButton.setVisibility(View.GONE);
            }
        });
    }

    private void initData() {
        messageTypes = new ArrayList();
        // These two type names limit every history query in both directions.
        messageTypes.add("RC:ImgMsg");
        messageTypes.add("RC:SightMsg");
        // If this extra is absent, loadInitialMessages returns before filling the list and no
        // adapter is built.
        message = getIntent().getParcelableExtra(ExtraKeys.message);
        startFrom = getIntent().getStringExtra("startFrom");

    }

    private void initViews() {
        this.viewPager = (ControlDragViewPager) findViewById(R.id.viewpager);
        this.downloadButton = (ImageButton) findViewById(R.id.download);
        this.moreButton = (ImageButton) findViewById(R.id.more);
        this.showOriginalButton = (Button) findViewById(R.id.show_original);
        this.countDownView = (TextView) findViewById(R.id.rce_photo_count_down);
    }

    private void updateMoreButton() {
        // Hidden when startFrom names ConversationPicturesPreviewActivity, the screen this button
        // opens.
        if (!TextUtils.isEmpty(this.startFrom) && this.startFrom.equals(ConversationPicturesPreviewActivity.class.getSimpleName())) {
            this.moreButton.setVisibility(View.GONE);
        } else {
            this.moreButton.setVisibility(View.VISIBLE);
        }
    }

    private void loadInitialMessages() {
        ArrayList<Message> initialList = getInitialMessages();
        // An empty list is handled the same as null.
        if (initialList != null && initialList.size() != 0) {
            messages = initialList;
            hasCachedList = true;
            initAdapter(initialList, DEFAULT_FLAG);
            adapter.notifyDataSetChanged();
        } else {
            if (message == null) {
                return;
            }
            // Reserve empty slots so history can be filled in both directions around the center.
            for (int i = DEFAULT_FLAG; i < LIST_CAPACITY; ++i) {
                messages.add(null);
            }
            // Trace: initialIndex = 5000. The launching message goes to slot 5000 and frontIndex
            // becomes 4999, while backIndex stays at 5001.
            initialIndex = frontIndex;
            prependMessage(message);
            // Both requests start together. Each ends by calling checkLoadComplete, so the adapter
            // waits for the second one.
            loadFrontHistory(message, messageTypes);
            loadBackHistory(message, messageTypes);
        }
    }

    private void loadBackHistory(Message startMessage, ArrayList<String> types) {
        // Only one newer-page request runs at a time. The flag is cleared after a non-empty page
        // or an error, so an empty page leaves it set.
        if (!backLoading && types != null && types.size() != 0) {
            backLoading = true;
            // Asks for up to six messages sent after startMessage's sent time in the same
            // conversation.
            RongIMClient.getInstance().getHistoryMessages(startMessage.getConversationType(), startMessage.getTargetId(), types, startMessage.getSentTime(), PAGE_SIZE, RongCommonDefine.GetMessageDirection.BEHIND, new RongIMClient.ResultCallback<List<Message>>() {
                public void onSuccess(final List<Message> list) {
                    onBackHistoryLoaded(list);
                }

                public void onError(final RongIMClient.ErrorCode errorCode) {
                    LogHelper.logVerbose(TAG, "RightRefresh ErrorCode: " + errorCode);
                    backLoading = false;
                    if (viewPager != null) {
                        // An error still fixes the right limit at the newest filled slot and
                        // counts as a finished initial load.
                        viewPager.setRightLimit(backIndex - ALT_FLAG, CENTER_INDEX);
                        checkLoadComplete();
                    }
                }
            });
        }
    }

    private void appendBack(Message message) {
        // Fills the next newer slot and advances backIndex past it.
        this.messages.set(this.backIndex, message);
        ++this.backIndex;
    }

    private void forwardMessage(Message message) {
        List<Message> list = new ArrayList<>();
        list.add(message);
        Intent intent = new Intent();
        intent.setAction("cn.rongcloud.action.Forward");
        // The cast holds because the list was created as an ArrayList.
        intent.putParcelableArrayListExtra("message_list", (ArrayList<? extends Parcelable>) list);
        intent.putExtra("single_transmit", false);
        intent.setPackage(getPackageName());
        // Request code 0 keeps onActivityResult from finishing this activity when the forward
        // screen returns.
        startActivityForResult(intent, DEFAULT_FLAG);
    }

    /**
     * Example: on the history path, with initialIndex 5000, showPage(2) moves to page 5002.
     */
    protected void showPage(int itemIndex) {
        if (this.hasCachedList) {
            this.viewPager.setCurrentItem(itemIndex);
        } else {
            this.viewPager.setCurrentItem(this.initialIndex + itemIndex);
        }
    }

    private void onBackHistoryLoaded(List<Message> history) {
        // The activity has been destroyed since the request was made.
        if (viewPager == null) {
            return;
        }
        if (history != null && history.size() != 0) {
            // Results are placed in list order into 5001, 5002 and so on.
            for (Message message : history) {
                appendBack(message);
            }
            // A short page means there is no more newer history.
            if (history.size() < PAGE_SIZE) {
                noMoreBack = true;
            }
            // Example: after six newer messages backIndex is 5007, so the right limit is 5006, the
            // newest filled slot.
            viewPager.setRightLimit(backIndex - ALT_FLAG, CENTER_INDEX);
            checkLoadComplete();
            backLoading = false;
        } else {
            noMoreBack = true;

            viewPager.setRightLimit(backIndex - ALT_FLAG, CENTER_INDEX);
            checkLoadComplete();
        }
    }


    private void loadFrontHistory(Message startMessage, ArrayList<String> types) {
        if (!frontLoading && types != null && types.size() != 0) {
            frontLoading = true;
            // Same as loadBackHistory but toward older messages, using the FRONT direction.
            RongIMClient.getInstance().getHistoryMessages(startMessage.getConversationType(), startMessage.getTargetId(), types, startMessage.getSentTime(), PAGE_SIZE, RongCommonDefine.GetMessageDirection.FRONT, new RongIMClient.ResultCallback<List<Message>>() {
                public void onSuccess(final List<Message> list) {
                    onFrontHistoryLoaded(list);
                }

                public void onError(final RongIMClient.ErrorCode errorCode) {
                    LogHelper.logVerbose(TAG, "LeftRefresh ErrorCode: " + errorCode);
                    frontLoading = false;
                    if (viewPager != null) {
                        viewPager.setLeftLimit(frontIndex + ALT_FLAG, CENTER_INDEX);
                        checkLoadComplete();
                    }
                }
            });
        }
    }

    private void onFrontHistoryLoaded(List<Message> history) {
        if (viewPager == null) {
            return;
        }
        if (history == null || history.size() == DEFAULT_FLAG) {
            noMoreFront = true;

            viewPager.setLeftLimit(frontIndex + ALT_FLAG, CENTER_INDEX);
            checkLoadComplete();
        } else {
            // The first result goes nearest the centre. Later results go further down, into 4999,
            // 4998 and so on.
            for (Message message : history) {
                prependMessage(message);
            }
            if (history.size() < PAGE_SIZE) {
                noMoreFront = true;
            }
            // Example: after six older messages frontIndex is 4993, so the left limit is 4994, the
            // oldest filled slot.
            viewPager.setLeftLimit(frontIndex + ALT_FLAG, CENTER_INDEX);
            checkLoadComplete();
            frontLoading = false;
        }
    }

    private void prependMessage(Message message) {
        // Fills the next older slot and moves frontIndex below it.
        this.messages.set(this.frontIndex, message);
        --this.frontIndex;
    }

    // Builds the adapter once the first loads in both directions have finished.
    private void checkLoadComplete() {
        // Trace: the first finished request takes pendingLoads from 2 to 1. The second takes it to
        // 0 and builds the adapter. After that the first test fails, so later pages never rebuild
        // it.
        if (pendingLoads > DEFAULT_FLAG&&--pendingLoads == DEFAULT_FLAG) {
            initAdapter(messages, initialIndex);
        }
    }

    private void decodeQrCode(int position) {
        Message message = messages.get(position);
        if (message.getContent() instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) message.getContent();
            String url = adapter.getImageUri(position);
            String[] urls = url.split("file://");
            QRCodeManager.discernFromPath(urls[ALT_FLAG], new QrDecodeCallback(this, message, urls));
        } else {
            // Sight messages skip decoding and get the menu without a QR item.
            showMenu(message, null);
        }
    }

    private void initAdapter(ArrayList<Message> list, int position) {
        // The adapter gets the same list object the history loads keep filling.
        adapter = new ImagePagerAdapter(this, list, position);
        adapter.setCurrentMessage(message);
        adapter.setActionListener(new ImagePagerAdapter.PictureActionListener() {
            public void onPictureLongClick(View view, int position) {
                // A long press starts QR decoding; the menu appears from the decode callbacks.
                decodeQrCode(position);
            }

            public void onPictureClick(View view) {
                finish();
            }

            public void onClose() {
                // Result code 0 is RESULT_CANCELED.
                setResult(DEFAULT_FLAG);
                finish();
            }
        });
        viewPager.setAdapter(adapter);
        // Both indexes start at the initial page, so the first onPageSelected compares against it.
        previousIndex = initialIndex;
        currentIndex = initialIndex;
        viewPager.setCurrentItem(initialIndex, false);

        adapter.setLoadListener(new ImagePagerAdapter.LoadStateListener() {
            @Override
            public void onLoadFailed() {
                downloadButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
            }

            @Override
            public void onLoadSucceeded() {
                // Checks the launching message, not the page being shown. A destruct message
                // starts its countdown once its picture has loaded.
                if (message.getContent().isDestruct()) {
                    DestructManager.getInstance().startDestruct(message);
                    EventBus.getDefault().post(new Event.changeDestructionReadTimeEvent(message));
                    downloadButton.setVisibility(View.GONE);
                    moreButton.setVisibility(View.GONE);
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                    updateMoreButton();
                }
            }

            @Override
            public void onLoadCancelled() {
                downloadButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
            }

            @Override
            public void onLoadStarted() {
                downloadButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
            }
        });
        adapter.setDestructListener(new ImagePagerAdapter.DestructListener() {
            @Override
            public void onTick(long millisUntilFinished, String messageId) {
                countDownView.setVisibility(View.VISIBLE);
                // Negative remaining values are shown as 0.
                countDownView.setText(String.valueOf(Math.max(millisUntilFinished, 0)));
                // Closes the viewer when the countdown reaches exactly zero, unless it is already
                // finishing.
                if (millisUntilFinished == 0) {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }

            @Override
            public void onStop(String messageId) {
            }
        });
    }

    private void saveVideo(final Message message) {
        // Returns when PermissionCheckUtil reports that the storage permissions are not yet
        // granted.
        if (!PermissionCheckUtil.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            return;
        }
        SightMessage sightMessage = (SightMessage) message.getContent();
        // An already downloaded video is copied at once. Otherwise a spinner dialog covers the
        // download and every outcome dismisses it.
        if (Utils.isSightDownloaded(sightMessage)) {
            saveVideoToAlbum(sightMessage);
        } else {
            final ProgressBar bar = new ProgressBar(this);
            bar.setBackgroundColor(0);
            final Dialog dialog = new Dialog(this, R.style.RcDialog);
            dialog.setContentView(bar);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            RongIM.getInstance().downloadMediaMessage(message, new IRongCallback.IDownloadMediaMessageCallback() {
                @Override
                public void onSuccess(final Message message) {
                    // Uses the message returned by the download, whose local path is read by
                    // saveVideoToAlbum.
                    saveVideoToAlbum((SightMessage) message.getContent());
                    dialog.dismiss();
                }

                @Override
                public void onProgress(Message message, int progress) {

                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    dialog.dismiss();
                }

                @Override
                public void onCanceled(Message message) {
                    dialog.dismiss();
                }
            });
        }
    }

    void showMenu(final Message message, final String qrText) {
        // Destruct messages never get the sheet.
        if (message.getContent() != null && message.getContent().isDestruct()) {
            return;
        }
        // Closes an earlier sheet so that only one is shown at a time.
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
        final String downloadString = getString(R.string.rce_save_picture);
        final String forwardString = getString(R.string.rce_transfer_picture);
        String orcCodeString = getString(R.string.rce_distinguish_picture);

        String cancelString = getString(R.string.rce_cancel);
        ActionSheet.ActionSheetBuilder builder = new ActionSheet.ActionSheetBuilder(this);
        builder.addItem(downloadString, new View.OnClickListener() {
            public void onClick(View v) {
                menuDialog.cancel();
                if (message.getContent() != null) {
                    if (message.getContent() instanceof SightMessage) {
                        saveVideo(message);
                    } else {
                        saveImage(message);
                    }
                }
            }
        });
        // Forwarding is offered only for messages that did not fail or get cancelled.
        if (message.getSentStatus() != Message.SentStatus.FAILED && message.getSentStatus() != Message.SentStatus.CANCELED) {
            builder.addItem(forwardString, new View.OnClickListener() {
                public void onClick(View v) {
                    menuDialog.cancel();
                    forwardMessage(message);
                }
            });
        }
        // The QR action appears only when decoding produced non-empty text.
        if (!TextUtils.isEmpty(qrText)) {
            builder.addItem(orcCodeString, new ScanResultClickListener(this, qrText));
        }
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(true);
        builder.setCancelText("取消");
        builder.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuDialog.cancel();
            }
        });
        // Assigned before show because every item's listener closes the sheet through this field.
        menuDialog = builder.build();
        if (!isActivityInvalid(this)) {
            menuDialog.show();
        }

    }

    private boolean isActivityInvalid(Activity activity) {
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older systems check isFinishing
        // alone.
        return activity == null || activity.isFinishing() || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }

    private void saveVideoToAlbum(SightMessage sightMessage) {
        String path = sightMessage.getLocalPath().toString();
        if (path.startsWith("file://")) {
            path = path.substring(7);
        }
        File video = new File(path);
        String imgSavePath = RongUtils.getImageSavePath(this);
        // A millisecond timestamp name keeps successive saves from overwriting each other.
        String fileName = System.currentTimeMillis() + ".mp4";
        File isOk = FileUtils.copyFile(video, imgSavePath + File.separator, fileName);
        if (isOk != null && isOk.exists()) {
            // Scanning the copied file makes it show up in media apps.
            MediaScannerConnection.scanFile(ConversationPicturesPagerActivity.this, new String[]{imgSavePath + File.separator + fileName}, null, null);
            Toast.makeText(ConversationPicturesPagerActivity.this, ConversationPicturesPagerActivity.this.getString(R.string.rce_save_success), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(ConversationPicturesPagerActivity.this, ConversationPicturesPagerActivity.this.getString(R.string.rce_save_failed), Toast.LENGTH_LONG).show();
        }
    }

    private void saveImage(Message message) {
        if (!PermissionCheckUtil.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            return;
        }
        if (!(message.getContent() instanceof ImageMessage)) {
            return;
        }
        ImageMessage imageMessage = (ImageMessage) message.getContent();
        Uri uri;

        // Falls back to the remote URI, converted through FilePathConvertUtils, when no local copy
        // exists.
        if (imageMessage.getLocalUri() == null) {
            uri = FilePathConvertUtils.convertToNewUri(imageMessage.getRemoteUri());
        } else {
            uri = imageMessage.getLocalUri();
        }
        if (uri != null && !TextUtils.isEmpty(uri.toString())) {
            final ProgressBar bar = new ProgressBar(this);
            bar.setBackgroundColor(0);
            final Dialog dialog = new Dialog(ConversationPicturesPagerActivity.this, R.style.RcDialog);
            dialog.setContentView(bar);
            dialog.setCanceledOnTouchOutside(false);

            // When the static flag is set, the image is fetched through ImageDownloadManager
            // instead of ImageLoader.
            if (isOOM) {
                ImageDownloadManager downloadManager = ImageDownloadManager.getInstance();
                downloadManager.downloadImage(uri.toString(), new ImageDownloadManager.DownloadStatusListener() {
                    @Override
                    public void downloadSuccess(String filePath, Bitmap bitmap) {
                        MediaScannerConnection.scanFile(ConversationPicturesPagerActivity.this, new String[]{filePath}, null, null);
                        File file = new File(filePath);
                        KitStorageUtils.saveMediaToPublicDir(ConversationPicturesPagerActivity.this, file, "image");
                        Toast.makeText(ConversationPicturesPagerActivity.this, getString(R.string.rce_save_picture_at), Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }

                    @Override
                    public void downloadFailed(ImageDownloadManager.DownloadStatusError error) {
                        dialog.dismiss();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ConversationPicturesPagerActivity.this, getString(R.string.rc_src_file_not_found), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            } else {
                // Final copy so the anonymous listener can read the URI.
                final Uri finalUri = uri;
                ImageLoader.getInstance().loadImage(uri.toString(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        dialog.show();
                    }

                    @Override
                    public void onLoadingFailed(final String imageUri, View view, FailReason failReason) {
                        dialog.dismiss();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ConversationPicturesPagerActivity.this, getString(R.string.rc_src_file_not_found), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // ImageLoader's disk cache may already hold the original bytes. If it does
                        // not, the decoded bitmap is written out instead.
                        File file = ImageLoader.getInstance().getDiskCache().get(finalUri.toString());

                        String fileName = System.currentTimeMillis() + ".jpg";
                        String imgSavePath = RongUtils.getImageSavePath(ConversationPicturesPagerActivity.this);
                        File isOk;
                        if (file != null) {
                            isOk = FileUtils.copyFile(file, imgSavePath + File.separator, fileName);
                        } else {
                            isOk = FileUtils.convertBitmap2File(loadedImage, imgSavePath + File.separator, fileName);
                        }
                        if (isOk != null && isOk.exists()) {
                            MediaScannerConnection.scanFile(ConversationPicturesPagerActivity.this, new String[]{imgSavePath + File.separator + fileName}, null, null);
                            KitStorageUtils.saveMediaToPublicDir(ConversationPicturesPagerActivity.this, isOk, "image");
                        }
                        dialog.dismiss();
                        // The toast is posted to the main looper because the listener's thread is
                        // not assumed.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ConversationPicturesPagerActivity.this, getString(R.string.rce_save_picture_at), Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
        } else {
            // Shown when there is neither a local URI nor a usable remote one.
            Toast.makeText(ConversationPicturesPagerActivity.this, getString(R.string.rc_src_file_not_found), Toast.LENGTH_SHORT).show();
        }
    }
}
