/*
 * Wraps a file upload entity so that a listener learns, as the file is written to the connection,
 * how many bytes have gone out against the file's length. writeTo wraps the output stream in a
 * counting filter. Each write goes to the real stream first and then reports the running total.
 */
package com.lorlezo.core.http;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

public class FileProgressEntity extends FileEntity {

    private TransferListener listener;

    public FileProgressEntity(final File file, final String contentType, TransferListener listener) {
        super(file, contentType);
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        // the file's length in bytes
        long contentLength = getContentLength();
        super.writeTo(new CountingOutputStream(out, contentLength, listener));
    }

    private static class CountingOutputStream extends FilterOutputStream {

        private final TransferListener listener;
        private long transferred;
        private long total;

        public CountingOutputStream(final OutputStream out,
                                    long total,
                                    final TransferListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
            this.total = total;
        }

        /**
         * The array form is overridden so that each chunk becomes one underlying write and one
         * report. For example, chunks of 4096 and 1000 bytes from a 5096-byte file report
         * 4096/5096, then 5096/5096.
         */
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            this.transferred += len;
            this.listener.transferred(this.transferred, total);
        }

        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred, total);
        }
    }

    public interface TransferListener {
        void transferred(long transferred, long total);
    }
}
