// Stand-in for the IM SDK's copy of Universal Image Loader's ImageDownloader: the served UIL 1.9.5 interface.
package io.rong.imageloader.core.download;

public interface ImageDownloader extends com.nostra13.universalimageloader.core.download.ImageDownloader {
}
