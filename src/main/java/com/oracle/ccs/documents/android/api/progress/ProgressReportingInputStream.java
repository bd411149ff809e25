package com.oracle.ccs.documents.android.api.progress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import org.apache.commons.io.input.CountingInputStream;

/**
 * Extends a CountingInputStream to report read progress to a progress callback.
 */
public class ProgressReportingInputStream extends CountingInputStream {

    /** The number of bytes to read before publishing progress */
    private static final int PUBLISH_THRESHOLD = 1024 * 20;

    private IProgressCallback progressCallback;
    private long totalBytes;

    /** The amount of bytes that have been read since progress was last published */
    private int currentThreshold = 0;

    /**
     * totalBytes is the denominator for Progress, so it should be the full length of the wrapped
     * stream.
     */
    public ProgressReportingInputStream(InputStream wrapped, IProgressCallback progressCallback, long totalBytes) {
        super(wrapped);
        this.totalBytes = totalBytes;
        this.progressCallback = progressCallback;
    }

    /**
     * Progress is measured against the file length, read once when the stream is created.
     */
    public ProgressReportingInputStream(File source, IProgressCallback progressCallback) throws FileNotFoundException {
        this(new FileInputStream(source), progressCallback, source.length());
    }

    /**
     * Every read path checks for interruption first, so a cancelled thread stops at its next read.
     */
    @Override
    public int read() throws IOException {
        checkInterrupted();
        int i = super.read();
        // a single byte was read unless the end of the stream was reached
        publishProgress(i < 0 ? i : 1);
        return i;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        checkInterrupted();
        // A -1 or 0 result is passed on but publishes nothing.
        int result = super.read(b, off, len);
        publishProgress(result);
        return result;
    }

    @Override
    public int read(byte[] b) throws IOException {
        checkInterrupted();
        int result = super.read(b);
        publishProgress(result);
        return result;
    }

    @Override
    public int available() throws IOException {
        // Also checked here so that polling for available bytes can end a cancelled transfer.
        checkInterrupted();
        return super.available();
    }

    /**
     * Publish progress to the progress callback. The progress will only be published if the method
     * is called after the threshold has been reached.
     * 
     * @param amount The amount of bytes that have been read.
     */
    private void publishProgress(int amount) {
        // Ignore empty reads and end of stream
        if (amount <= 0) {
            return;
        }

        // This counter only covers bytes since the last publish. It is reset below, so it stays
        // near PUBLISH_THRESHOLD and cannot overflow.
        currentThreshold += amount;

        if (currentThreshold < PUBLISH_THRESHOLD) {
            return;
        }

        // Reset to zero rather than subtracting the threshold, so the excess is dropped. With
        // 8192-byte reads, every third read publishes (24576 >= 20480).
        currentThreshold = 0;

        ProgressReport report = new ProgressReport();
        report.RawTotal = totalBytes;
        report.RawProgress = getByteCount();
        // For example, 51200 of 204800 bytes gives 25. If totalBytes is 0, the double division
        // yields infinity, and the cast turns that into Integer.MAX_VALUE.
        report.Progress = (int) ((100.0 * report.RawProgress) / report.RawTotal);
        progressCallback.onProgress(report);
    }

    /**
     * isInterrupted does not clear the flag, so every later read throws too. The
     * InterruptedException cause lets callers tell cancellation apart from real I/O errors.
     */
    private void checkInterrupted() throws IOException {
        if (Thread.currentThread().isInterrupted()) {
            InterruptedIOException ex = new InterruptedIOException("Thread interrupted");
            ex.initCause(new InterruptedException());
            throw ex;
        }
    }
}
