package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Luban image compression (not served): each image is decoded at a power-of-two sample size
 * that brings its long side to at most 1920 px and written as JPEG (quality 75) into the target folder,
 * under the name the rename listener gives.
 */
public class Luban {

    private static final int MAX_SIDE = 1920;
    private static final int QUALITY = 75;

    private Luban() {
    }

    /** Starts a compression for the given context. */
    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String targetDir;
        private OnRenameListener renameListener;
        private final List<File> sources = new ArrayList<>();

        Builder(Context context) {
            this.context = context;
        }

        /** Folder for the compressed files. */
        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder setRenameListener(OnRenameListener listener) {
            this.renameListener = listener;
            return this;
        }

        /** The images to compress: Files or paths. */
        public Builder load(List<?> list) {
            for (Object o : list) {
                if (o instanceof File) sources.add((File) o);
                else if (o != null) sources.add(new File(o.toString()));
            }
            return this;
        }

        /** Compresses now (on the calling thread) and returns the written files. */
        public List<File> get() throws IOException {
            List<File> out = new ArrayList<>();
            for (File src : sources) out.add(compress(src));
            return out;
        }

        private File compress(File src) throws IOException {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(src.getAbsolutePath(), bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IOException("not an image: " + src);
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(src.getAbsolutePath(), opts);
            if (bitmap == null) throw new IOException("cannot decode " + src);

            File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
            if (!dir.exists() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            String name = renameListener != null ? renameListener.rename(src.getAbsolutePath()) : null;
            if (name == null || name.isEmpty()) name = System.currentTimeMillis() + ".jpg";
            File dest = new File(dir, name);
            try (FileOutputStream fos = new FileOutputStream(dest)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos)) throw new IOException("cannot write " + dest);
            } finally {
                bitmap.recycle();
            }
            return dest;
        }
    }
}
