/*
 * Stand-in for com.kymjs.rxvolley.client.FileRequest of the RxVolley HTTP library: a GET whose
 * body is written to a file, with progress. On success the callback gets the file's path.
 */
package com.kymjs.rxvolley.client;

import com.kymjs.rxvolley.http.DefaultRetryPolicy;
import com.kymjs.rxvolley.http.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileRequest extends Request<byte[]> {

    private final File file;
    private ProgressListener listener;

    public FileRequest(String storeFilePath, RequestConfig config, HttpCallback callback) {
        super(0, config.mUrl, null, 0, "utf-8", config.mRetryPolicy != null ? config.mRetryPolicy
                : new DefaultRetryPolicy(5000, 0, 1f), callback);
        file = new File(storeFilePath);
    }

    public void setOnProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    protected byte[] read(InputStream in, final long total) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            for (int n; !isCanceled() && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                final long now = done;
                if (listener != null) {
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(now, total);
                        }
                    });
                }
            }
        }
        return file.getPath().getBytes("utf-8");
    }
}
