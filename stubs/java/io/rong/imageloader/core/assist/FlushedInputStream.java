// Stand-in for the IM SDK's copy of Universal Image Loader's FlushedInputStream: the served UIL 1.9.5 class.
package io.rong.imageloader.core.assist;

import java.io.InputStream;

public class FlushedInputStream extends com.nostra13.universalimageloader.core.assist.FlushedInputStream {
    public FlushedInputStream(InputStream in) {
        super(in);
    }
}
