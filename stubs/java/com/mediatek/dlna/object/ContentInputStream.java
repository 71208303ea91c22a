// Stand-in for MediaTek's DLNA com.mediatek.dlna.object.ContentInputStream (TV DLNA stack, not served
// by any registry): the stream of a DLNA item's content; abort() stops a read in progress for good.
package com.mediatek.dlna.object;

import java.io.IOException;
import java.io.InputStream;

public class ContentInputStream extends InputStream {
    private final InputStream mIn;
    private volatile boolean mAborted;

    public ContentInputStream(InputStream in) {
        mIn = in;
    }

    @Override
    public int read() throws IOException {
        return mAborted ? -1 : mIn.read();
    }

    public void abort() throws IOException {
        mAborted = true;
        mIn.close();
    }
}
