/*
 * Shows a favorited short video on its detail page and starts the video player for it. bindDetail
 * prefers a frame read from the message's local file as the thumbnail, falls back to the thumbnail
 * URI, and prints the duration. openItem checks permissions and points the message's local path at
 * a file in the media download directory. That file is named from the media name, or from an MD5
 * of the media URL, before SightPlayerActivity starts. The constructor's context is used only to
 * find that directory.
 */
package com.mivinia.shougangtong.kit.ui.favorites.detail;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;

import io.rong.common.FileUtils;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.utils.RongOperationPermissionUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Message;
import io.rong.message.MediaMessageContent;
import io.rong.message.SightMessage;
import io.rong.sight.player.SightPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SightDetailBinder extends BaseDetailBinder {

    private Context context;

    public SightDetailBinder(Context context) {
        this.context = context;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated against group without attaching, so the group's layout params apply and the
        // caller adds the view.
        View res = LayoutInflater.from(context).inflate(R.layout.rc_favorites_detail_sight_message, group, false);
        return res;
    }

    /**
     * Returns null when the local path is absent or empty, or when extraction throws
     * IllegalArgumentException. The first five characters of the path string are dropped before it
     * is used as a file path.
     */
    private Bitmap loadLocalThumbnail(UIFavoritesInfo uiInfo) {
        SightMessage sightMessage = (SightMessage) uiInfo.getMessage().getContent();
        if (sightMessage.getLocalPath() != null && !TextUtils.isEmpty(sightMessage.getLocalPath().toString())) {
            try {
                return extractFrame(sightMessage.getLocalPath().toString().substring(5));
            } catch (IllegalArgumentException e) {
                Log.e(SightDetailBinder.class.getSimpleName(), e.toString());
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void bindView(View v, UIFavoritesInfo data) {
    }

    @Override
    public void bindDetail(View v, UIFavoritesInfo data) {
        SightMessage sightMessage = (SightMessage) data.getMessage().getContent();
        AsyncImageView thumbView = v.findViewById(R.id.rce_sight_thumb);
        Bitmap localVideoThumbnail = loadLocalThumbnail(data);
        // With no local frame, the remote thumbnail URI is loaded instead.
        if (localVideoThumbnail == null) {
            thumbView.setResource(sightMessage.getThumbUri());
        } else {
            thumbView.setBitmap(localVideoThumbnail);
        }

        TextView timeTxt = v.findViewById(R.id.rce_sight_time);
        timeTxt.setText(formatDuration(sightMessage.getDuration()));
    }

    @Override
    public void openItem(View v, UIFavoritesInfo data) {
        SightMessage sightMessage = (SightMessage) data.getMessage().getContent();
        if (sightMessage != null) {

            // Without media permission the tap does nothing.
            boolean hasPermission = RongOperationPermissionUtils.isMediaOperationPermit(v.getContext());
            if (!hasPermission) {
                return;
            }

            String permissions[] = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };

            if (!PermissionCheckUtil.checkPermissions(v.getContext(), permissions)) {

                // The view's context must be an Activity or this cast throws. After requesting
                // with code 100 the method returns, so playback waits for a later tap.
                PermissionCheckUtil.requestPermissions((Activity) v.getContext(), permissions, 100);
                return;
            }

            // The message's local path is replaced with the computed download location before the
            // message goes to the player.
            String path = buildDownloadPath(data.getMessage());
            SightMessage imageMessage = (SightMessage) data.getMessage().getContent();
            imageMessage.setLocalPath(Uri.parse(path));
            data.getMessage().setTargetId(data.getFavoritesInfo().getFavoritesContentInfo().getTargetId());

            Intent rongSightPlayer = new Intent(v.getContext(), SightPlayerActivity.class);
            rongSightPlayer.putExtra("SightMessage", sightMessage);
            rongSightPlayer.putExtra("Message", data.getMessage());
            rongSightPlayer.putExtra("Progress", data.getPosition());
            rongSightPlayer.putExtra("fromSightListImageVisible", false);
            v.getContext().startActivity(rongSightPlayer);
        }
    }

    /**
     * Returns null for an empty path, a missing file, a failing retriever or a null frame. Once a
     * data source has been tried, the retriever is released in finally.
     */
    public Bitmap extractFrame(String filePath) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        if (!new File(filePath).exists()) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            media.setDataSource(filePath);
            bitmap = media.getFrameAtTime();

        } catch (RuntimeException ignored) {
        } finally {
            try {
                media.release();
            } catch (RuntimeException | IOException e) {
            }
        }

        if (bitmap == null) return null;

        return bitmap;
    }

    /**
     * Formats a duration in seconds. Zero or less gives 00:00, and under an hour gives mm:ss (75
     * gives 01:15). Longer values give hh:mm:ss (3725 gives 01:02:05), and 360000 or more, meaning
     * 100 hours, is capped at 99:59:59.
     */
    public String formatDuration(int reaTime) {
        if (reaTime <= 0) {
            return "00:00";
        } else {
            int minute = reaTime / 60;
            if (minute < 60) {
                int second = reaTime % 60;
                return formatTwoDigits(minute) + ":" + formatTwoDigits(second);
            } else {
                int hour = minute / 60;
                if (hour > 99) {
                    return "99:59:59";
                }

                minute = minute % 60;
                int second = reaTime - hour * 3600 - minute * 60;
                return formatTwoDigits(hour) + ":" + formatTwoDigits(minute) + ":" + formatTwoDigits(second);
            }
        }
    }

    /**
     * Pads 0 to 9 with a leading zero; negatives and values of 10 or more print unchanged.
     */
    public String formatTwoDigits(int value) {
        if (value >= 0 && value < 10) {
            return "0" + Integer.toString(value);
        } else return value + "";
    }

    /**
     * Uses the content's own name, or an MD5-derived name of the media URL when that name is
     * empty. Content that is not media, or has no URL, leaves the name empty, so only the
     * directory path comes back.
     */
    private String buildDownloadPath(Message message) {
        String path = FileUtils.getMediaDownloadDir(context);
        String remoteUri = "";
        String name = "";
        if (message.getContent() instanceof MediaMessageContent
                && ((MediaMessageContent) message.getContent()).getMediaUrl() != null) {

            remoteUri = ((MediaMessageContent) message.getContent()).getMediaUrl().toString();

            name = ((MediaMessageContent) message.getContent()).getName();
            if (TextUtils.isEmpty(name)) {
                name = md5Name(remoteUri);
            }
        }
        return buildFilePath(path, name);
    }

    private String buildFilePath(String basePath, String fileName) {
        String suffix = "";
        // The suffix split needs a dot after the first character. For example, clip.v2.mp4 splits
        // into clip.v2 and .mp4, while .mp4 gets no suffix and is sanitized whole into _mp4.
        if (fileName.lastIndexOf(".") > 0) {
            suffix = fileName.substring(fileName.lastIndexOf("."));
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        // Each character in this class, including slashes and dots, becomes an underscore, so
        // clip.v2 turns into clip_v2 and the name stays one path segment.
        Pattern pat = Pattern.compile("[`!@#$%^&*()+=|{}':;',//[//].<>/?\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f~~]");
        Matcher mc = pat.matcher(fileName);
        fileName = mc.replaceAll("_");
        File f = new File(basePath, fileName + suffix);
        return f.getPath();
    }

    /**
     * Concatenates the inputs, hashes them with MD5 and Base64-encodes the 16-byte digest. The 24
     * characters drop their two = signs and map + and / to - and _, giving a 22-character name.
     * Any exception is logged and yields an empty name.
     */
    private String md5Name(String... strings) {
        try {
            StringBuilder s = new StringBuilder();
            for (String str : strings) {
                s.append(str);
            }

            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(s.toString().getBytes());
            byte[] result = Base64.encode(md5.digest(), Base64.NO_WRAP);
            return new String(result).replace("=", "").replace("+", "-").replace("/", "_").replace("\n", "");

        } catch (Exception e) {
            Log.e(SightDetailBinder.class.getSimpleName(), e.toString());
            return "";
        }
    }
}
