/*
 * Decodes an AAC clip that begins with an 8-byte header into PCM written to a PcmSink, padding
 * with silence so the output length matches the length the header records. decode optionally
 * gathers all PCM before a single sink write; decodeWithHeader parses the header, writes leading
 * silence, calls decodeFrames and then pads any shortfall with trailing silence. decodeFrames
 * drives a MediaCodec: it feeds an optional config buffer, then length-prefixed packets, then
 * end-of-stream, while draining output, dropping the first non-config output packet and clipping
 * to the remaining length. The codec lives in an instance field and, while reuse is enabled, is
 * only stopped after each decode so the next call can configure it again; a failure on a reused
 * codec turns reuse off for every instance and retries once with a fresh codec.
 */
package com.lannora.dictroid.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;
import android.util.Pair;

import com.lannora.dictroid.util.Log;
import com.hanpingchinese.common.analytics.Analytics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Decodes AAC audio clips, which start with a small header holding the raw length and the number
 * of leading blank samples, to PCM using {@link MediaCodec}.
 */
public class AacDecoder {

	private static final String TAG = "AacDecoder";

	/**
	 * Bit 1 sends a codec config buffer before the packets, bit 2 selects raw header mode and bit
	 * 4 buffers the whole item; bit 1 is always set and bit 4 is added below JELLY_BEAN_MR2, so
	 * older devices get 5 and newer ones 1.
	 */
	public static final int defaultFlags = 1 | (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? 4 : 0);

	static {
		// Runs once at class load, so the buffering default is logged at most once per process.
		if ((defaultFlags & 4) != 0) {
			Log.d(TAG, "buffering whole audio items by default");
		}
	}

	/**
	 * Timeout in microseconds used when dequeueing codec buffers.
	 */
	public static long dequeueTimeoutUs = 200000;

	/**
	 * Whether a codec is only stopped (not released) after a decode, so it can be used again.
	 */
	public static boolean reuseCodecEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

	/** Whether or not a notable start-up lag has been reported yet. */
	private static boolean slowStartupReported = false;

	/** Whether or not a slow dequeue has been reported yet. */
	private static boolean slowDequeueReported = false;

	/**
	 * Built once from the source in the constructor and passed to configure on every decode,
	 * including each decode on a reused codec.
	 */
	private final MediaFormat format;

	private final boolean pendingConfig;
	private final boolean rawHeaderMode;
	private final boolean wholeItemBuffered;

	/**
	 * Holds a stopped codec between decodes only while reuse is enabled; decodeFrames and
	 * releaseCodec are synchronized because both read and replace it.
	 */
	private MediaCodec codec = null;

	private final AudioSource source;

	private AacDecoder(AudioSource source, boolean pendingConfig,
					   boolean rawHeaderMode, boolean wholeItemBuffered) {
		if (AudioCodecUtil.DEBUG) Log.d(TAG, "new decoder: format=" + source);

		this.source = source;
		this.format = source.createMediaFormat(rawHeaderMode);
		this.pendingConfig = pendingConfig;
		this.rawHeaderMode = rawHeaderMode;
		this.wholeItemBuffered = wholeItemBuffered;
	}

	public static AacDecoder create(AudioSource source, int flags) {
		// Each flag bit maps to one constructor argument; for example flags 3 enables pending
		// config and raw header mode but not whole-item buffering.
		return new AacDecoder(source, (flags & 1) != 0, (flags & 2) != 0, (flags & 4) != 0);
	}

	public AudioSource getSource() {
		return source;
	}

	/**
	 * Runs a full decode whose sink accepts data only until a positive channel count is seen, and
	 * falls back to 1 channel if none was reported.
	 */
	public int getChannelCount(final byte[] aacData) {
		// Decode until the output format reports the number of channels, then stop accepting output
		final AtomicInteger channelCount = new AtomicInteger(-1);
		decodeWithHeader(aacData, new PcmSink() {
			@Override
			public int write(byte[] data, int offset, int length) {
				// Once the count is known, returning -1 makes decodeFrames return at its next
				// write, which ends the decode early.
				return channelCount.get() >= 0 ? -1 : length;
			}

			@Override
			public byte[] createBuffer() {
				return null;
			}
		}, new OutputFormatListener() {
			@Override
			public void onOutputFormatChanged(MediaFormat format) {
				final int channelCountRaw = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
				Log.i(TAG, "Detected num channels: " + channelCountRaw);
				// Non-positive counts are logged but not stored, so the result stays -1 and later
				// falls back to 1.
				if (channelCountRaw > 0) {
					channelCount.set(channelCountRaw);
				}
				else
					Analytics.logEvent(Analytics.Category.AUDIO, "onOutputFormatChangedError",
							String.valueOf(channelCountRaw));
			}
		});

		int calculatedChannels = channelCount.get();
		if (calculatedChannels < 1) {
			Analytics.logEvent(Analytics.Category.AUDIO, "calculateChannelCountError",
					"onOutputFormatChangedNotCalled");
			calculatedChannels = 1;
		}
		return calculatedChannels;
	}

	/**
	 * Returns the total PCM length in bytes, or a negative value from the header check or the
	 * sink; in whole-item mode the result is whatever the caller's sink returns for its single
	 * write.
	 */
	public int decode(byte[] aacData, final PcmSink sink,
					  final OutputFormatListener listener) {
		if (wholeItemBuffered) {
			// Collect all the decoded PCM first and then hand it to the sink in a single write
			final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

			int decodeResult = decodeWithHeader(aacData, new PcmSink() {
				@Override
				public int write(byte[] data, int offset, int length) {
					// This intermediate sink always accepts everything, so every stop condition
					// comes from the decode itself, not from the caller's sink.
					byteStream.write(data, offset, length);
					return length;
				}

				@Override
				public byte[] createBuffer() {
					return sink.createBuffer();
				}
			}, listener);

			// On failure nothing is written to the caller's sink, because the collected bytes are
			// discarded.
			if (decodeResult < 0)
				return decodeResult;

			byte[] pcmData = byteStream.toByteArray();
			return sink.write(pcmData, 0, pcmData.length);
		} else {
			return decodeWithHeader(aacData, sink, listener);
		}
	}

	/**
	 * Header lengths are converted to output bytes by the source; decoded PCM fills the span
	 * between leading and trailing silence. For example, a raw length of 1000 and 100 leading
	 * bytes leave 900 to decode; if the codec yields 850, 50 bytes of trailing silence bring the
	 * total to 1000.
	 */
	private int decodeWithHeader(byte[] aacData,
								 final PcmSink sink,
								 final OutputFormatListener listener) {

		Pair<Integer, Short> headerValues = parseHeader(aacData);

		if (headerValues == null) {
			Log.w(TAG, "Unable to read header");
			return -1;
		}

		int rawAacSize = headerValues.first;
		short leadingBlankSamples = headerValues.second;

		// The count is read as a short, so any stored value with the top bit set comes back
		// negative and is rejected here.
		if (leadingBlankSamples < 0) {
			Log.w(TAG, "Negative leading blank sample length: " + leadingBlankSamples);
			return -1;
		}

		int rawLength = source.toOutputLength(rawAacSize);
		int leadingSilenceOutputLength = source.toOutputLength(leadingBlankSamples);

		// A non-positive leading length is treated as zero, so it cannot enlarge the span given to
		// decodeFrames.
		if (leadingSilenceOutputLength <= 0) {
			leadingSilenceOutputLength = 0;
		} else {
			int written = AudioCodecUtil.writeSilence(leadingSilenceOutputLength, sink);
			if (written < 0)
				return written;
		}

		// Length-prefixed packets begin right after the 8-byte header.
		int offsetStart = 8;
		int maxShortRead = rawLength - leadingSilenceOutputLength;
		int bytesRead = decodeFrames(aacData, offsetStart, maxShortRead, sink, listener);
		if (bytesRead < 0)
			return bytesRead;

		// decodeFrames clips its output to maxShortRead, so this is never negative unless
		// maxShortRead itself was negative.
		int trailingSilenceOutputLength = maxShortRead - bytesRead;

		if (trailingSilenceOutputLength <= 0) {
			trailingSilenceOutputLength = 0;
		} else {
			int written = AudioCodecUtil.writeSilence(trailingSilenceOutputLength, sink);
			if (written < 0)
				return written;
		}

		int totalDecodedSamples = bytesRead + leadingSilenceOutputLength + trailingSilenceOutputLength;
		// They can differ when leading silence exceeds the raw length: with raw 100 and leading
		// 150, maxShortRead is -50, no frames decode, trailing is clamped to 0 and the total is
		// 150.
		if (totalDecodedSamples != rawLength) {
			Log.w(TAG, "Bytes written: " + totalDecodedSamples +
					" not the same as raw length: " + rawLength);
		}
		return totalDecodedSamples;
	}

	/**
	 * Returns the PCM bytes counted against maxShortRead, never more than it, or a negative sink
	 * result; it stops on output end-of-stream, when the span is filled, or when nothing comes out
	 * after input end-of-stream.
	 */
	private synchronized int decodeFrames(byte[] aacDataRaw, int start, int maxShortRead,
										  final PcmSink sink,
										  final OutputFormatListener listener) {
		// Captured before any codec is created, so it is true only when a codec was kept from an
		// earlier call.
		final boolean codecReused = codec != null;
		// A retry starts again from the first packet, since start advances as packets are queued.
		final int firstPacket = start;
		boolean reportErrors = true;
		int bytesRemaining = maxShortRead;
		long runStart = -1L;
		// Last time that neither an input nor an output buffer was available
		long lastStallTime = -1L;

		try {
			if (codec == null) {
				codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
				if (codec == null) {
					throw new NullPointerException("createDecoderByType returned null");
				}
			}

			// A reused codec was only stopped, so it must be configured and started again just
			// like a new one.
			codec.configure(format, null, null, 0);
			codec.start();

			ByteBuffer[] inputBuffers = codec.getInputBuffers();
			ByteBuffer[] outputBuffers = codec.getOutputBuffers();
			final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			// A local copy means the config goes out once per call while the field stays set for
			// later calls.
			boolean pendingConfig = this.pendingConfig;

			if (AudioCodecUtil.DEBUG) Log.d(TAG, "timeoutUs: " + dequeueTimeoutUs);

			runStart = SystemClock.uptimeMillis();
			boolean sawInputEOS = false;
			int inputPacketCount = 0;
			int outputPacketCount = 0;
			// The first non-config output packet is dropped on every decode.
			int leadingPacketsToSkip = 1;
			int pendingInputPackets = 1;

			while (bytesRemaining > 0) {
				int inputBufIndex;
				if (!sawInputEOS) {
					long dequeueStart = SystemClock.uptimeMillis();
					inputBufIndex = codec.dequeueInputBuffer(dequeueTimeoutUs);
					long inputDequeueDuration = SystemClock.uptimeMillis() - dequeueStart;

					if (!slowDequeueReported) {
						// The timeout is in microseconds and the duration in milliseconds, so
						// 200000 becomes 200 ms; a first dequeue of 25 ms or more also counts as
						// slow.
						boolean timedOut = inputDequeueDuration >= dequeueTimeoutUs / 1000;
						if (timedOut || (inputPacketCount == 0 && inputDequeueDuration >= 25)) {
							slowDequeueReported = true;
							if (timedOut) {
								Analytics.newEvent(Analytics.Category.AUDIO,
										"mediaCodecDequeueInputBufferTimedOut")
										.value(dequeueTimeoutUs)
										.param("inputBufIndex", inputBufIndex)
										.param("numPacketsWrittenToInput", inputPacketCount)
										.param("numPacketsWrittenToOutput", outputPacketCount)
										.send();
							} else {
								Analytics.logDuration("mediaCodecDequeueInputBufferSlowFirstTime",
										(int) inputDequeueDuration);
							}
						}
					}

					if (inputBufIndex < 0) {
						Log.d(TAG, "no input buffer available (timeout: " + dequeueTimeoutUs + ")");
					} else {
						ByteBuffer buffer = inputBuffers[inputBufIndex];
						((Buffer) buffer).clear();
						// Returns -1 for a truncated or invalid prefix, which sends the decoder to
						// the end-of-stream branch.
						int payloadLength = readPayloadLength(aacDataRaw, start);
						if (pendingConfig) {
							if (AudioCodecUtil.DEBUG) Log.d(TAG, "writing pending config");
							// The config takes this input buffer while start stays put, so the
							// same packet is read again on the next loop.
							int configLength = source.writeConfig(buffer, rawHeaderMode);
							if (AudioCodecUtil.DEBUG) Log.d(TAG, "queue config input: " + inputBufIndex);
							codec.queueInputBuffer(inputBufIndex, 0, configLength, 0L,
									MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
							pendingConfig = false;
						} else if (payloadLength >= 0 && payloadLength <= buffer.remaining()) {
							// Each packet is prefixed by its length (including the 2 length bytes)
							if (AudioCodecUtil.DEBUG) Log.d(TAG, "Just read packet: " + (payloadLength + 2));
							int inputLength;
							// In raw header mode each payload is preceded by a header built by the
							// source for that payload length.
							if (rawHeaderMode) {
								byte[] header = source.createPacketHeader(payloadLength);
								buffer.put(header);
								inputLength = header.length + payloadLength;
							} else {
								inputLength = payloadLength;
							}
							// The prefix counts its own two bytes: a prefix of 102 gives a
							// 100-byte payload at start + 2, and the next packet at start + 102.
							start += 2;
							buffer.put(aacDataRaw, start, payloadLength);
							if (AudioCodecUtil.DEBUG) Log.d(TAG, "queue input: " + inputBufIndex
									+ "(size:" + inputLength + ", time:0)");
							codec.queueInputBuffer(inputBufIndex, 0, inputLength, 0L, 0);
							if (pendingInputPackets > 0) {
								pendingInputPackets--;
							}
							start += payloadLength;
							inputPacketCount++;
						} else {
							// Reaching here with bytes left means the prefix was invalid or the
							// payload did not fit the input buffer; both end the input early.
							if (start + 2 < aacDataRaw.length) {
								Log.w(TAG, "Invalid packet length at offset: " + start);
							}
							start = aacDataRaw.length;
							if (AudioCodecUtil.DEBUG) Log.d(TAG, "Writing end of stream to decoder");
							if (AudioCodecUtil.DEBUG) Log.d(TAG, "queue EOS input: " + inputBufIndex + "(time:0)");
							codec.queueInputBuffer(inputBufIndex, 0, 0, 0L,
									MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							sawInputEOS = true;
						}
					}
				} else {
					inputBufIndex = -1;
				}

				// While input remains the output poll does not block, so the loop returns quickly
				// to feeding input; after end-of-stream it waits up to the timeout.
				int outputBufIndex = codec.dequeueOutputBuffer(info,
						sawInputEOS ? dequeueTimeoutUs : 0L);
				if (outputBufIndex >= 0) {
					ByteBuffer buffer = outputBuffers[outputBufIndex];
					if (AudioCodecUtil.DEBUG) Log.d(TAG, "info.offset/size: " + info.offset + "/" + info.size);
					((Buffer) buffer).position(info.offset);
					((Buffer) buffer).limit(info.offset + info.size);
					// Copied out so the codec buffer can be released right after.
					byte[] packet = new byte[info.size];
					buffer.get(packet);
					if (AudioCodecUtil.DEBUG) Log.v(TAG, "got frame. size: " + packet.length);

					if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
						if (AudioCodecUtil.DEBUG) Log.d(TAG, "Skipping codec config");
					} else if (leadingPacketsToSkip > 0) {
						if (AudioCodecUtil.DEBUG) Log.d(TAG, "Ignoring leading packet");
						leadingPacketsToSkip--;
					} else {
						int writeLength;
						int remainingAfterWrite;
						// For example, with 300 bytes remaining and a 4096-byte packet, only 300
						// are written and the loop then ends.
						if (bytesRemaining < packet.length) {
							writeLength = bytesRemaining;
							remainingAfterWrite = 0;
						} else {
							writeLength = packet.length;
							remainingAfterWrite = bytesRemaining - packet.length;
						}
						int written = sink.write(packet, 0, writeLength);
						if (written < 0) {
							return written;
						}
						// The remaining count drops by the length offered, not by the sink's
						// return value.
						bytesRemaining = remainingAfterWrite;
						outputPacketCount++;
					}

					((Buffer) buffer).clear();
					if (AudioCodecUtil.DEBUG) Log.d(TAG, "Releasing output buffer: " + outputBufIndex);
					codec.releaseOutputBuffer(outputBufIndex, false);
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						if (AudioCodecUtil.DEBUG) Log.d(TAG, "detected end of output stream");
						break;
					}
				} else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					if (AudioCodecUtil.DEBUG) Log.d(TAG, "dequeue result: " + outputBufIndex);
					// Indices returned later refer to the new array, so the cached one must be
					// replaced.
					outputBuffers = codec.getOutputBuffers();
				} else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					if (AudioCodecUtil.DEBUG) Log.d(TAG, "dequeue result: " + outputBufIndex);
					MediaFormat outputFormat = codec.getOutputFormat();
					if (AudioCodecUtil.DEBUG) Log.d(TAG, "Output format has changed to " + outputFormat);
					if (listener != null) {
						listener.onOutputFormatChanged(outputFormat);
					}
				} else {
					// Neither buffer was available: a reused codec fails at once so the catch
					// retries with a new one, otherwise decoding fails once 500 ms have passed
					// since the run started.
					if (inputBufIndex < 0) {
						lastStallTime = SystemClock.uptimeMillis();
						if (codecReused && reuseCodecEnabled) {
							long stallDuration = SystemClock.uptimeMillis() - runStart;
							throw new IllegalStateException("No input buffers or output buffers for reused codec (so will try again with new codec). Duration: "
									+ stallDuration);
						}
						if (SystemClock.uptimeMillis() - runStart > 500L) {
							throw new IllegalStateException("Unable to decode audio (timeout)");
						}
					}
					// After end-of-stream an empty wait means no more output; the unfilled span
					// becomes trailing silence in the caller.
					if (sawInputEOS) {
						Log.d(TAG, "Nothing being written to output, and already seen end of input, so abandoning decode");
						break;
					}
				}
			}

			int bytesWritten = maxShortRead - bytesRemaining;
			if (AudioCodecUtil.DEBUG) {
				Log.d(TAG, "numPacketsWrittenToInput: " + inputPacketCount);
				Log.d(TAG, "numPacketsWrittenToOutput: " + outputPacketCount);
				Log.d(TAG, "numBytesWritten: " + bytesWritten);
				if (bytesRemaining > 0) {
					Log.w(TAG, "Not all bytes were written. Wrote " + bytesWritten + " of " + maxShortRead);
				}
			}
			return bytesWritten;
		} catch (IOException e) {
			// Turning reporting off keeps stop and release errors in the finally block from being
			// reported on top of this failure.
			reportErrors = false;
			throw new IllegalStateException(e);
		} catch (RuntimeException e) {
			reportErrors = false;
			// The retry runs with a null codec and reuse disabled, so it is not reused and cannot
			// retry again.
			if (!codecReused || !reuseCodecEnabled) {
				throw e;
			}
			// The reused codec failed, so stop reusing codecs and try again with a new one
			Analytics.logError(Analytics.Category.AUDIO, "disableCodecReuse", e, Build.MODEL);
			reuseCodecEnabled = false;
			releaseCodec(true, false);
			codec = null;
			Log.d(TAG, "Trying again...");
			// The sink already has what was written, so the retry drops that much of its output.
			final int written = maxShortRead - bytesRemaining;
			return decodeFrames(aacDataRaw, firstPacket, maxShortRead, new PcmSink() {
				private int skip = written;

				@Override
				public int write(byte[] data, int offset, int length) {
					int skipped = Math.min(skip, length);
					skip -= skipped;
					return skipped == length ? length : sink.write(data, offset + skipped, length - skipped);
				}

				@Override
				public byte[] createBuffer() {
					return sink.createBuffer();
				}
			}, listener);
		} finally {
			// Runs on every exit, including a negative sink result, so the codec is always stopped
			// and released unless reuse keeps it.
			releaseCodec(false, reportErrors);
			if (lastStallTime >= 0L) {
				// Measured to the last stall before the run ended, and reported only the first
				// time it exceeds 10 ms.
				long startupDelay = lastStallTime - runStart;
				if (startupDelay > 10L && !slowStartupReported) {
					slowStartupReported = true;
					Analytics.logDelay("decoderSlowStartup", startupDelay);
				}
			}
		}
	}

	/**
	 * Returns -1 unless at least three bytes remain at start and the prefix gives a payload
	 * between zero and the bytes left after the prefix; a prefix below 2 gives a negative payload
	 * and is rejected.
	 */
	private static int readPayloadLength(byte[] data, int start) {
		if (start + 2 >= data.length) {
			return -1;
		}
		int payloadLength = AudioCodecUtil.readShort(start, data) - 2;
		if (payloadLength < 0 || payloadLength > data.length - start - 2) {
			return -1;
		}
		return payloadLength;
	}

	/**
	 * Stops the codec every time but releases and clears it only when reuse is disabled or forced;
	 * stop and release errors are swallowed and reported only when asked.
	 */
	private synchronized void releaseCodec(boolean forceRelease, boolean reportErrors) {
		if (codec != null) {
			if (AudioCodecUtil.DEBUG) Log.d(TAG, "Stopping codec");
			try {
				codec.stop();
			} catch (Exception e) {
				if (reportErrors) {
					Analytics.logError(Analytics.Category.AUDIO, "mediaCodecStopError", e);
				}
			}

			if (!reuseCodecEnabled || forceRelease) {
				if (AudioCodecUtil.DEBUG) Log.d(TAG, "Releasing codec");
				try {
					codec.release();
				} catch (Exception e) {
					if (reportErrors) {
						Analytics.logError(Analytics.Category.AUDIO, "mediaCodecReleaseError", e);
					}
				}
				codec = null;
			}
		}
	}

	/**
	 * Parses the 8-byte header: a header type (which must be {@code 0}), the raw length and the
	 * number of leading blank samples.
	 *
	 * @param data
	 * 		the data to parse, which must be at least {@code 8} bytes in length
	 *
	 * @return {@code null} if the header cannot be parsed
	 */
	public static Pair<Integer, Short> parseHeader(byte[] data) {
		// Arrays shorter than the header are rejected before any byte is read.
		if (data.length < 8) {
			return null;
		}

		short headerType = AudioCodecUtil.readShort(0, data);
		if (headerType != 0) {
			Log.d(TAG, "Unsupported header: " + headerType);
			return null;
		}

		// Big-endian 32-bit value
		int rawAacSize = (data[2] & 0xff) << 24 | (data[3] & 0xff) << 16 |
				(data[4] & 0xff) << 8 | data[5] & 0xff;

		// Read as a signed short, so decodeWithHeader rejects negative counts.
		short leadingBlankSamples = AudioCodecUtil.readShort(6, data);

		return Pair.create(rawAacSize, leadingBlankSamples);
	}

	public void reset() {
	}

	/**
	 * Called from decodeFrames, on the decoding thread, each time the codec reports a new output
	 * format, before the output that uses it.
	 */
	public interface OutputFormatListener {
		void onOutputFormatChanged(MediaFormat format);
	}

}
