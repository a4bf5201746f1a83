package com.garbetra.revenext.utilities;

import com.garbetra.revenext.interfaces.RGMeasuredProgressListener;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Multipart entity that reports upload progress. While the entity is written to the connection,
 * the bytes written so far are turned into a percentage of the total length given at
 * construction and passed to the listener's transferred(long), once for each new value. The
 * total is the uploaded file's length, so the multipart headers and the other parts would take
 * the count past 100; it is held at 100.
 */
public class RGMeasuredMultipartEntity extends MultipartEntity {

	/** Told of the progress; null means nobody listens. */
	private final RGMeasuredProgressListener _progressListener;

	/** Length, in bytes, that stands for 100 percent. */
	private final long _totalLength;

	/**
	 * @param progressListener
	 *            receives the percentage written, 0 to 100; may be null
	 * @param totalLength
	 *            length in bytes that stands for 100 percent
	 */
	public RGMeasuredMultipartEntity(RGMeasuredProgressListener progressListener,
			long totalLength) {
		super();
		_progressListener = progressListener;
		_totalLength = totalLength;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		if (_progressListener == null) {
			super.writeTo(outstream);
		} else {
			// A new counter for each write, so a repeated writeTo counts from zero again.
			super.writeTo(new CountingOutputStream(outstream));
		}
	}

	/**
	 * Passes every byte on and reports the percentage written whenever it changes.
	 */
	private class CountingOutputStream extends FilterOutputStream {

		private long _transferred;

		/**
		 * Starts at -1 so the first count, even 0 percent, is reported.
		 */
		private long _lastPercent = -1;

		CountingOutputStream(OutputStream out) {
			super(out);
		}

		/**
		 * Overridden because FilterOutputStream would otherwise write the array one byte at a
		 * time.
		 */
		@Override
		public void write(byte[] buffer, int offset, int length)
				throws IOException {
			out.write(buffer, offset, length);
			// Counted only after the write succeeds.
			count(length);
		}

		@Override
		public void write(int oneByte) throws IOException {
			out.write(oneByte);
			count(1);
		}

		/**
		 * A zero total, as for a missing file, reports nothing rather than dividing by it.
		 */
		private void count(int length) {
			_transferred += length;
			if (_totalLength <= 0) {
				return;
			}
			// Example: with a total of 2000 bytes, 1500 written gives 75, and 2300 gives 115, held
			// at 100.
			long percent = Math.min(100, _transferred * 100 / _totalLength);
			// The percentage never decreases, so the listener is called at most 101 times.
			if (percent != _lastPercent) {
				_lastPercent = percent;
				_progressListener.transferred(percent);
			}
		}
	}

}
