// Stand-in for the IM UI kit's VideoController: "compresses" a video for sending. No encoder is
// available here, so the video is copied unchanged to the destination; true when the copy succeeded.
package io.rong.imkit.utilities.videocompressor;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoController {
    public interface CompressProgressListener {
        void onProgress(float percent);
    }

    private static final VideoController INSTANCE = new VideoController();

    public static VideoController getInstance() { return INSTANCE; }

    public boolean convertVideo(Context context, String sourcePath, String destinationPath, CompressProgressListener listener) {
        File src = new File(sourcePath);
        if (!src.exists()) return false;
        File dest = new File(destinationPath);
        if (dest.getParentFile() != null) dest.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[64 * 1024];
            long done = 0, total = src.length();
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                if (listener != null && total > 0) listener.onProgress(done * 100f / total);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
