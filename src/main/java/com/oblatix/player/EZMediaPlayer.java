/*
 * Plays a device's live preview, cloud playback, cloud download or a local file by feeding a
 * StreamClient into a native Player port, and reports errors, events, progress and statistics to
 * listeners. A Handler on the task manager's looper runs the timeout and retry messages 100 to 103
 * and delivers every listener call. A start goes play, then startTimeoutMonitor, prepareStream and
 * startStream, which arms timeouts that the first displayed frame cancels; a failure goes to
 * handleStreamError and then retryPlayback, which restarts on its own thread at most twice before
 * stopping. A shared static thread polls every registered player's buffer to measure stalls, and
 * stop tears down in the order messages, statistics, port, client.
 */
package com.oblatix.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.oblatix.stream.DownloadCloudParam;
import com.oblatix.stream.EZLog;
import com.oblatix.stream.EZStreamCallback;
import com.oblatix.stream.EZStreamClientManager;
import com.oblatix.stream.GsonUtils;
import com.oblatix.stream.HandlerThreadHolder;
import com.oblatix.stream.InitParam;
import com.oblatix.stream.StreamClient;

import media.stats.report.PlayStats;
import media.stats.report.StatEvent;
import media.stats.report.StatItem;
import media.stats.report.StatsReporter;
import media.stats.report.StreamStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 * Implements Handler.Callback so the timeout and retry messages run on the task manager's looper,
 * and the error, event and progress listeners are all posted to that same handler.
 */
public class EZMediaPlayer implements Handler.Callback, EZStreamCallback {
	/**
	 * Sent to ErrorCallback with an inner code; for example a timeout after the last retry arrives
	 * as MEDIA_ERROR_TIMEOUT with code 15.
	 */
	public enum ErrorCode {
		MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_INVALID_TOKEN, MEDIA_ERROR_OUTOF_MEMORY, MEDIA_ERROR_SECRET_KEY, MEDIA_ERROR_TIMEOUT, MEDIA_ERROR_NO_SURFACE
	}

	/**
	 * Only MEDIA_INFO_PLAY_PREPARED and MEDIA_INFO_RETRY_PLAYING are raised by the code here,
	 * through notifyInfo.
	 */
	public enum InfoCode {
		MEDIA_INFO_VIDEO_SIZE_CHANGED, MEDIA_INFO_NEED_TOKENS, MEDIA_INFO_SWITCH_TO_DIRECT_INNER, MEDIA_INFO_SWITCH_TO_DIRECT_OUTER, MEDIA_INFO_SWITCH_TO_P2P, MEDIA_INFO_SWITCH_TO_PRIVATE_STREAM, MEDIA_INFO_SWITCH_TO_DIRECT_REVERSE, MEDIA_INFO_PLAY_PREPARED, MEDIA_INFO_RETRY_PLAYING
	}

	private PlaybackListener playbackListener;

	/**
	 * Callback to be invoked while encountering error
	 */
	static public interface ErrorCallback {

		/**
		 * 错误回调
		 * 
		 * @param error
		 *            错误码
		 * @param innerErrorCode
		 *            内部错误码
		 */
		public boolean onError(EZMediaPlayer player, ErrorCode error, int innerErrorCode);
	}

	public interface ProgressCallback {

		/**
		 * 播放进度回调
		 */
		public void onProgress(EZMediaPlayer player, float progress);
	}

	/**
	 * Callback to be invoked while encountering event
	 */
	static public interface EventCallback {
		/**
		 * 事件回调
		 * 
		 * @param info
		 *            事件码
		 */
		public boolean onEvent(EZMediaPlayer player, InfoCode info);
	}

	static public interface PlaybackListener {

	}

	static public interface ConfigListener {

	}

	/**
	 * Header timeout in milliseconds picked per stream type by getHeaderTimeout; startStream
	 * schedules message 102 with it.
	 */
	static class TimeoutPair {
		int timeoutMs = -1;

		TimeoutPair(int timeoutMs, int siz) {
			this.timeoutMs = timeoutMs;
		}
	}

	/**
	 * On-screen time read from the port by getSystemTime; retryPlayback and refreshCloudParams
	 * format it as %04d%02d%02dT%02d%02d%02dZ to restart cloud playback from the displayed moment.
	 */
	public static class SystemTime {
		public int year;
		public int month;
		public int day;
		public int hour;
		public int minute;
		public int second;

		SystemTime(int year, int month, int day, int hour, int minute, int second, int millis) {
			this.year = year;
			this.month = month;
			this.day = day;
			this.hour = hour;
			this.minute = minute;
			this.second = second;
		}
	}

	// field names are the JSON keys of the stream client's time info
	static class StreamTimes {
		/**
		 * getStreamTimes divides b and c by 1000 after parsing; updateStreamStats takes b as
		 * stream start, c as stream end and a as the data size it rounds up to kilobytes.
		 */
		long a;
		long b;
		long c;
	}

	/**
	 * 播放器句柄
	 */
	volatile int handle = -1;

	/**
	 * The Player singleton from the constructor; every port call goes through it with handle.
	 */
	Player player;
	/**
	 * Holds either a SurfaceHolder or a SurfaceTexture; setPlayerSurface picks the play call by
	 * its type, and message 101 only retries once it is non-null.
	 */
	Object surface;
	StreamClient streamClient;
	/**
	 * Held while detachStreamClient unregisters the client and while a retry closes and restarts
	 * the stream, so the two don't interleave.
	 */
	ReentrantLock streamLock = new ReentrantLock();
	EZStreamClientManager clientManager = null;
	HandlerThreadHolder taskScheduler = null;

	/**
	 * Any non-null value among these three selects cloud playback in startStream and
	 * closeStreamClient; a retry or refreshCloudParams rewrites cloudStartTime to the displayed
	 * time.
	 */
	String cloudStartTime = null;
	String cloudEndTime = null;
	String cloudSessionId = null;
	int videoWidth = 0;
	int videoHeight = 0;
	String secretKey = null;

	/**
	 * retryPlayback restarts only while this is below 2; open, play and refreshCloudParams reset
	 * it, and shouldRetry may step it back once.
	 */
	volatile int retryCount = 0;

	/**
	 * The last parameters given to startStreamWithParam; a timeout retry edits its streamInhibit,
	 * preferredType and forwardType and sends it again.
	 */
	InitParam initParam = null;
	/**
	 * When non-null the player runs in local file mode: play opens it, stop goes to stopFile and
	 * freePlayer closes the file instead of the stream.
	 */
	String filePath = null;
	/**
	 * Takes precedence over the cloud fields in startStream and closeStreamClient, and keeps the
	 * player out of the stall monitor.
	 */
	DownloadCloudParam downloadParam = null;
	boolean enableFec = false;

	/**
	 * Wall-clock milliseconds for one start; startStream replaces the object each time so stamps
	 * never mix across starts, and zero means the step was not reached.
	 */
	static class PlayTimestamps {
		long startTime = 0;
		long connectTime = 0;
		long headerTime = 0;
		long streamStartTime = 0;
		long streamEndTime = 0;
		long displayTime = 0;
		long dataSize;
	}

	/**
	 * When true, play requires a secret key once initParam is set, and openFile applies the key
	 * before opening.
	 */
	volatile boolean encrypted = false;
	/**
	 * True between play and stop; the retry thread and surface setters check it so a stopped
	 * player is not restarted or given new timeouts.
	 */
	volatile boolean started = false;
	/**
	 * Set by refreshCloudParams so it runs once per start; stop clears it.
	 */
	volatile boolean cloudActive = false;
	Handler handler = null;
	/**
	 * Prepare timeout for message 101; startStreamWithParam may replace it with initParam.timeout
	 * when header timeouts are off.
	 */
	int timeoutMs = 15000;

	/**
	 * Lives as long as this player: firstStreamType stays -1 until some start displays a frame,
	 * and errorCode takes the first failure while it holds -2.
	 */
	StreamStats statistics = new StreamStats();
	/**
	 * Per-play report; updateStreamStats fills it once, guarded by its reported flag.
	 */
	PlayStats playStats = null;
	PlayTimestamps playTimestamps = new PlayTimestamps();

	/**
	 * Reset by startStream and set by the first displayed frame, so only one frame per start
	 * records success.
	 */
	AtomicBoolean streamReady = new AtomicBoolean(false);
	/**
	 * Called with 1000 on the first frame and after every 100 empty polls, and with the stall
	 * length in milliseconds when data returns after a stall.
	 */
	ProgressCallback progressCallback;

	/**
	 * streamReady is reset in startStream, so compareAndSet handles only the first frame of each
	 * start. That frame records success and its display time, reports progress 1000 and cancels
	 * every pending timeout.
	 */
	PlayerCallBack.PlayerDisplayCBEx displayCallback = new PlayerCallBack.PlayerDisplayCBEx() {

		@Override
		public void onUpdate(int port, byte[] data, int width, int height) {
			if (streamReady.compareAndSet(false, true)) {
				recordErrorCode(0);
				playTimestamps.displayTime = System.currentTimeMillis();

				// Posted so the listener runs on the handler's looper rather than on the thread
				// that delivers frames.
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (progressCallback != null) {
							progressCallback.onProgress(EZMediaPlayer.this, 1000);
						}
					}
				});

				cancelTimeoutMessages();
			}
		}

		@Override
		public void onUpdateExtend(int port, byte[] data, int width, int height, int y, int u, int v, int strideY, int strideU,
				int strideV) {
			if (streamReady.compareAndSet(false, true)) {
				recordErrorCode(0);
				playTimestamps.displayTime = System.currentTimeMillis();

				handler.post(new Runnable() {

					@Override
					public void run() {
						if (progressCallback != null) {
							progressCallback.onProgress(EZMediaPlayer.this, 1000);
						}
					}
				});

				cancelTimeoutMessages();
			}
		}

	};

	/**
	 * When the file ends the port is paused, all six buffers are cleared and PLAY_PREPARED is
	 * raised again.
	 */
	PlayerCallBack.PlayerPlayEndCB playEndCallback = new PlayerCallBack.PlayerPlayEndCB() {

		@Override
		public void onPlayEnd(int port, Object user) {

			EZLog.debug("EZMediaPlayer", "reset Handle in OnPlayEnd");

			player.pause(handle, 1);
			resetPlayerChannels();
			notifyInfo(InfoCode.MEDIA_INFO_PLAY_PREPARED);
		}
	};

	/**
	 * Held both while errorCallback is replaced and while it is invoked, so a swap never overlaps
	 * a running call.
	 */
	ReentrantLock callbackLock = new ReentrantLock();
	ErrorCallback errorCallback;
	private EventCallback eventCallback;

	/**
	 * The key length is passed in bits, bytes times 8, so a 16-byte key is sent as 128.
	 */
	PlayerCallBack.PlayerEncryptTypeCB encryptCallback = new PlayerCallBack.PlayerEncryptTypeCB() {

		@Override
		public void onEncryptTypeIsRequired(int type, Object user) {
			byte[] bytes = secretKey.getBytes();
			player.setSecretKey(handle, 1, bytes, bytes.length * 8);
		}
	};

	/**
	 * Read by openFile to switch the port's low-latency mode on or off.
	 */
	boolean lowLatency = false;
	/**
	 * Same object as this; the monitor map and stopPlayback compare entries against it.
	 */
	EZMediaPlayer self;
	/**
	 * Set when a timeout retry edits initParam before sending it again.
	 */
	volatile boolean retrying;
	/**
	 * Lets shouldRetry grant one extra retry, once, for codes 10355 to 10357.
	 */
	volatile boolean headerTimedOut = false;

	/**
	 * Reports 4001 when no client exists and 4002 when not started, returning 2; otherwise it asks
	 * the client for data callbacks only when a playbackListener is present and returns
	 * startStream's result, where 0 means started.
	 */
	private int prepareStream() {
		int ret;
		if (streamClient == null || !started) {
			if (streamClient == null) {
				EZLog.debug("EZMediaPlayer", "mStreamClient = null");
				notifyError(ErrorCode.MEDIA_ERROR_UNKNOWN, 4001);
			} else {
				EZLog.debug("EZMediaPlayer", "mIsStartPlaying = false");
				notifyError(ErrorCode.MEDIA_ERROR_UNKNOWN, 4002);
			}
			ret = 2;
		} else {
			streamClient.setDataCallback(playbackListener != null);
			ret = startStream();
		}
		return ret;
	}

	/**
	 * Message 100 fires after 500 ms and handleMessage turns it into a retry with code 11.
	 */
	private void scheduleRetryMessage() {
		handler.sendEmptyMessageDelayed(100, 500);
	}

	/**
	 * Clears buffer types 1 to 6 so data from the previous stream is not decoded after a restart;
	 * it does nothing without an open port.
	 */
	private void resetPlayerChannels() {
		if (handle != -1 && player != null) {
			player.resetBuffer(handle, 1);
			player.resetBuffer(handle, 2);
			player.resetBuffer(handle, 3);
			player.resetBuffer(handle, 4);
			player.resetBuffer(handle, 5);
			player.resetBuffer(handle, 6);
		}
	}

	/**
	 * reported.getAndSet makes this run once per playStats even though both restartStream and
	 * stopPlayback call it.
	 */
	private void updateStreamStats() {
		if (playStats != null && !playStats.reported.getAndSet(true)) {
			StreamTimes times = getStreamTimes();
			if (times != null) {
				playTimestamps.streamStartTime = times.b;
				playTimestamps.streamEndTime = times.c;
				playTimestamps.dataSize = times.a;
			}

			playStats.streamStartTime = playTimestamps.streamStartTime;
			playStats.streamEndTime = playTimestamps.streamEndTime;
			// Rounds up to whole kilobytes: 1024 bytes gives 2047 >> 10 = 1, and 1025 bytes gives
			// 2048 >> 10 = 2.
			playStats.dataSizeKb = (playTimestamps.dataSize + (1024 - 1)) >> 10;
			int streamType = playStats.streamType;
			// Stream types 8, 23 and 26 get -1 for every cost instead of measured values.
			if (streamType != 8 && streamType != 23 && streamType != 26) {
				if (playTimestamps.startTime > 0) {
					if (playTimestamps.connectTime > 0) {
						// Each cost is a difference from startTime, for example a start at 1000
						// and a connect at 1200 give connectCost 200; displayCost alone is
						// measured from streamStartTime.
						playStats.connectCost = (int) (playTimestamps.connectTime - playTimestamps.startTime);
					}

					if (playTimestamps.headerTime > 0) {
						playStats.headerCost = (int) (playTimestamps.headerTime - playTimestamps.startTime);
					}

					if (playTimestamps.displayTime > 0) {
						playStats.displayCost = (int) (playTimestamps.displayTime - playTimestamps.streamStartTime);
						playStats.totalCost = (int) (playTimestamps.displayTime - playTimestamps.startTime);
					}

					if (playTimestamps.streamStartTime > 0) {
						playStats.streamCost = (int) (playTimestamps.streamStartTime - playTimestamps.startTime);
					}
				}
			} else {
				playStats.connectCost = -1;
				playStats.headerCost = -1;
				playStats.displayCost = -1;
				playStats.streamCost = -1;
				playStats.totalCost = -1;
			}

			// Only the first start that ever displays a frame fills the first-stream fields, since
			// firstStreamType stops being -1 afterwards.
			if (statistics.firstStreamType == -1) {
				if (playTimestamps.displayTime > 0) {
					statistics.firstStreamType = playStats.streamType;
					statistics.firstStreamTime = playTimestamps.streamStartTime;
					statistics.firstDisplayTime = playTimestamps.displayTime;
					statistics.errorCode = 0;
				}
			}

			// When no frame has ever been shown, a start error still at 0 becomes -2 so the report
			// does not read as a success.
			if (statistics.firstStreamType == -1) {
				if (playStats.startErrorCode == 0) {
					playStats.startErrorCode = -2;
				}
			} else {
				statistics.errorCode = 0;
			}
		}
	}

	/**
	 * Returns true only when prepareStream gave 0; then it arms the prepare timeout, adds this
	 * player to the stall monitor unless downloading, and starts the shared monitor thread if none
	 * is alive.
	 */
	private boolean startTimeoutMonitor() {
		int ret = prepareStream();
		if (ret == 0) {
			// Keeps a single 101 pending; a 102 queued by startStream stays queued beside it.
			handler.removeMessages(101);
			handler.sendEmptyMessageDelayed(101, timeoutMs);
			if (downloadParam == null) {
				monitorLock.lock();
				PlayerStatistics stats = new PlayerStatistics();
				stats.startTime = System.currentTimeMillis();
				timeoutMap.put(self, stats);
				monitorLock.unlock();
			}

			// The thread ends once the map is empty, so the next start that adds an entry creates
			// a new one.
			if ((monitorThread == null || !monitorThread.isAlive()) && timeoutMap.isEmpty() == false) {
				monitorThread = new Thread(new Runnable() {

					@Override
					public void run() {
						int idleCount;
						// Each pass, about every 10 ms, reads buffer value 5 for every registered
						// player; idleCount counts consecutive empty polls after data was first
						// seen.
						while (timeoutMap.isEmpty() == false) {
							monitorLock.lock();
							Set<EZMediaPlayer> keySet = timeoutMap.keySet();
							for (EZMediaPlayer player : keySet) {
								PlayerStatistics ps = timeoutMap.get(player);
								int packetSize = player.player.getBufferValue(player.handle, 5);

								if (packetSize > 0) {
									long now = System.currentTimeMillis();
									// A gap of at least 15 empty polls is a stall, classed short
									// below 30, medium below 100 and long otherwise; for example
									// 20 empty polls after data at time T add now minus T to
									// shortStallTime.
									if (ps.idleCount >= 15) {
										float stallTime = now - ps.lastDataTime;
										if (ps.idleCount < 30) {
											ps.shortStallTime += stallTime;
											// Only live preview, with no cloud or download source,
											// reports stalls as progress.
											if (player.cloudStartTime == null && player.downloadParam == null && player.cloudSessionId == null) {
												player.notifyProgress(stallTime);
											}
										} else if (ps.idleCount < 100) {
											ps.mediumStallTime += stallTime;
											if (player.cloudStartTime == null && player.downloadParam == null && player.cloudSessionId == null) {
												player.notifyProgress(stallTime);
											}
										} else {
											ps.longStallTime += stallTime;
										}
									}

									ps.idleCount = 0;
									ps.lastDataTime = now;
								} else {
									// Counting starts only after data was seen once, so the wait
									// before the first packet is never a stall.
									if (ps.lastDataTime > 0) {
										idleCount = ps.idleCount;
										++idleCount;
										ps.idleCount = idleCount;
										// After every 100 empty polls, at least about a second,
										// live preview gets progress 1000.
										if (idleCount % 100 == 0) {
											if (player.cloudStartTime == null && player.downloadParam == null && player.cloudSessionId == null) {
												player.notifyProgress(1000);
											}
										}
									}
								}
							}

							monitorLock.unlock();
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								monitorLock.lock();
								timeoutMap.clear();
								monitorLock.unlock();
								return;
							}
						}
					}
				});
				monitorThread.start();
			}
		}
		return ret == 0;
	}

	/**
	 * Chooses the source in the order download, cloud playback, live preview; on 0 it arms the
	 * header timeout 102 if getHeaderTimeout gives one and the prepare timeout 101 otherwise, and
	 * on failure records the code and hands it to handleStreamError.
	 */
	private int startStream() {
		streamReady.set(false);
		if (streamClient == null) {
			// Code 4000 is not retryable in shouldRetry, so it ends as MEDIA_ERROR_UNKNOWN with
			// 4000.
			int err = 4000;
			handleStreamError(err);
			return err;
		}

		playTimestamps = new PlayTimestamps();
		playTimestamps.startTime = System.currentTimeMillis();

		int result;
		EZLog.debug("EZMediaPlayer", "streamtime_log startStream begin");

		if (downloadParam != null) {
			result = streamClient.startDownloadFromCloud(downloadParam);
		} else if (cloudSessionId != null || cloudStartTime != null) {
			result = streamClient.startPlayback(cloudStartTime, cloudEndTime, cloudSessionId);
		} else {
			result = streamClient.startPreview();
		}

		EZLog.debug("EZMediaPlayer", "streamtime_log startStream leave ret = " + result);

		if (result == 0) {
			TimeoutPair pair = getHeaderTimeout();

			handler.removeMessages(102);
			if (pair != null) {
				handler.sendEmptyMessageDelayed(102, pair.timeoutMs);
				EZLog.debug("EZMediaPlayer", "send msg for header  timeout = " + pair.timeoutMs);
			} else {
				handler.sendEmptyMessageDelayed(101, timeoutMs);
			}
		} else {
			recordErrorCode(result);
			handleStreamError(result);
		}
		return result;
	}

	/**
	 * Order matters: timeouts are cancelled first, stats are finalised, stall ratios are taken
	 * from this player's monitor entry before it is removed, then the port is freed and the client
	 * stopped.
	 */
	private void stopPlayback() {
		videoWidth = videoHeight = 0;

		cancelTimeoutMessages();
		updateStreamStats();
		PlayerStatistics stats = timeoutMap.get(this);
		if (stats != null) {
			if (playStats != null) {
				long now = System.currentTimeMillis();
				if (now - stats.startTime > 0) {
					// Ratio of stall time to time since this start, for example 300 ms of short
					// stalls over 6000 ms gives 0.05.
					playStats.shortStallRatio = (float) stats.shortStallTime / (float) (now - stats.startTime);
					playStats.mediumStallRatio = (float) stats.mediumStallTime / (float) (now - stats.startTime);
					playStats.longStallRatio = (float) stats.longStallTime / (float) (now - stats.startTime);
				}
			}
		}

		monitorLock.lock();
		Set<EZMediaPlayer> keySet = timeoutMap.keySet();
		// Breaks right after removing so the key-set iterator is never advanced over the changed
		// map.
		for (EZMediaPlayer player : keySet) {
			if (player == self) {
				timeoutMap.remove(player);
				break;
			}
		}

		monitorLock.unlock();

		freePlayer();
		closeStreamClient();
	}

	private void closeStreamClient() {
		if (streamClient == null) {
			return;
		}

		// Uses the same precedence as startStream so the stop call matches the start call that was
		// made.
		if (downloadParam != null) {
			streamClient.stopDownloadFromCloud();
		} else if (cloudSessionId != null || cloudStartTime != null) {
			streamClient.stopPlayback();
		} else {
			streamClient.stopPreview();
		}
	}

	/**
	 * Code 11 schedules a retry in 500 ms; the listed codes are first reported as a StatEvent when
	 * statSession is non-empty and then fall into the default branch, where 7 and 8 are token
	 * errors and shouldRetry decides between a retry and MEDIA_ERROR_UNKNOWN; for example 20001 is
	 * reported, then retried.
	 */
	private void handleStreamError(final int result) {
		if (0 != result) {
			switch (result) {
			case 11:
				scheduleRetryMessage();
				break;
			case 10423: {
				if (started && cloudActive) {
					if (initParam != null) {
						int tm = initParam.type;
					}
				}
				break;
			}
			case 20001:
			case 21008:
			case 21009:
			case 21208:
			case 21209: {
				if (initParam != null) {
					String stat = initParam.statSession;
					if (stat != null && stat.length() > 0) {
						StatEvent event = new StatEvent();
						event.streamId = statistics.streamId;
						event.time = System.currentTimeMillis();
						event.statSession = initParam.statSession;
						event.errorCode = result;
						StatsReporter.getInstance().report(event);
					}
				}
			}
			// falls through to the retry decision
			default:
				if (result == 7 || result == 8) {
					notifyError(ErrorCode.MEDIA_ERROR_INVALID_TOKEN, result);
				} else {
					if (shouldRetry(result)) {
						retryPlayback(result);
					} else {
						notifyError(ErrorCode.MEDIA_ERROR_UNKNOWN, result);
					}
				}
				break;

			}
		}
	}

	/**
	 * The early return avoids posting when no listener is set; the posted runnable checks again
	 * because the listener may change before it runs.
	 */
	private void notifyProgress(final float progress) {
		if (progressCallback == null) {
			return;
		}

		handler.post(new Runnable() {

			@Override
			public void run() {
				if (progressCallback != null) {
					progressCallback.onProgress(EZMediaPlayer.this, progress);
				}
			}
		});
	}

	private void notifyError(final ErrorCode error, final int code) {
		if (initParam != null) {
			EZLog.info("EZMediaPlayer", "onError sn = " + initParam.serial + "_" + initParam.channelNo + ",error = " + error + "_" + code);
		}

		// statistics.errorCode is overwritten only while it holds -2, so only the first failure
		// after that reset is kept.
		if (statistics.errorCode == -2) {
			statistics.errorCode = code;
		}

		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					callbackLock.lock();
					if (errorCallback != null) {
						errorCallback.onError(EZMediaPlayer.this, error, code);
					}
				} finally {
					callbackLock.unlock();
				}
			}
		});
	}

	private void notifyInfo(final InfoCode info) {
		if (eventCallback == null) {
			return;
		}

		handler.post(new Runnable() {

			@Override
			public void run() {
				if (eventCallback != null) {
					eventCallback.onEvent(EZMediaPlayer.this, info);
				}
			}
		});
	}

	/**
	 * Returns false on any failure; from the display callback on, each failure frees the port,
	 * sets handle to -1 and reports UNKNOWN with the player's last error plus an offset, for
	 * example last error 3 on setDisplayCBEx gives 6003.
	 */
	boolean openFile(String file) {
		handle = player.getPort();
		if (-1 == handle) {
			return false;
		}

		PlayerCallBack.PlayerFileRefCB fileRefCB = new PlayerCallBack.PlayerFileRefCB() {

			@Override
			public void onFileRefDone(Object user) {
			}
		};
		player.setFileRefCB(handle, fileRefCB);

		// The key is applied only when encrypted is set and the key is non-empty.
		if (encrypted) {
			if (secretKey != null && secretKey.length() > 0) {
				if (false == setDecryptKey(secretKey.getBytes())) {
					return false;
				}
			}
		}

		if (!player.openFile(handle, file)) {
			int stat = player.getLastError(handle);
			EZLog.error("EZMediaPlayer", "openFile is failed with: " + stat);
			return false;
		}

		if (!player.setDisplayCBEx(handle, displayCallback)) {
			int stat = player.getLastError(handle);
			player.freePort(handle);
			handle = -1;
			EZLog.debug("EZMediaPlayer", "mPlayer.setDisplayCB error");
			notifyError(ErrorCode.MEDIA_ERROR_UNKNOWN, (6000 + stat));
			return false;
		}

		if (!player.setFileEndCB(handle, playEndCallback)) {
			int stat = player.getLastError(handle);
			player.freePort(handle);
			handle = -1;
			EZLog.debug("EZMediaPlayer", "mPlayer.setFileEndCB error");
			notifyError(ErrorCode.MEDIA_ERROR_UNKNOWN, (9000 + stat));
			return false;
		}

		player.setHardDecode(handle, 1);
		if (lowLatency) {
			player.setLowLatency(handle, 1);
		}else{
			player.setLowLatency(handle, 0);
		}

		// Sets private-data rendering to 0 for flags 1, 2, 4, 8, 16 and 32.
		player.renderPrivateData(handle, 1, 0);
		player.renderPrivateData(handle, 2, 0);
		player.renderPrivateData(handle, 4, 0);
		player.renderPrivateData(handle, 1<<3, 0);
		player.renderPrivateData(handle, 1<<4, 0);
		player.renderPrivateData(handle, 1<<5, 0);

		if (!player.setEncryptTypeCallBack(handle, 1, encryptCallback)) {
			int stat = player.getLastError(handle);
			EZLog.debug("EZMediaPlayer", "mPlayer.setEncryptTypeCallBack error = " + stat);
			notifyError(ErrorCode.MEDIA_ERROR_UNKNOWN, (5000 + stat));
			player.freePort(handle);
			handle = -1;
			return false;
		}

		// Check if play exception occurs
		if (!setPlayerSurface()) {
			int stat = player.getLastError(handle);
			player.closeFile(handle);
			player.freePort(handle);
			handle = -1;
			EZLog.debug("EZMediaPlayer", "mPlayer.play error");
			notifyError(ErrorCode.MEDIA_ERROR_UNKNOWN, (8000 + stat));
			return false;
		}

		notifyInfo(InfoCode.MEDIA_INFO_PLAY_PREPARED);

		// A FEC failure is only logged; the file still counts as opened.
		if (enableFec) {
			if (!player.enableFEC(handle)) {
				int stat = player.getLastError(handle);
				EZLog.error("EZMediaPlayer", "enableFEC is failed with: " + stat);
			}
		}
		return true;
	}

	/**
	 * Logs the summary line and then each item list, in the order shown, between begin and end
	 * markers.
	 */
	void logStatistics() {
		EZLog.info("EZMediaPlayer", "statistics begin");
		EZLog.info("EZMediaPlayer", statistics.toStatString());

		logStatItems(statistics.statItems);
		logStatItems(statistics.previewItems);
		logStatItems(statistics.playbackItems);
		logStatItems(statistics.p2pItems);
		logStatItems(statistics.directItems);
		logStatItems(statistics.forwardItems);

		logStatItems(statistics.cloudItems);
		logStatItems(statistics.reverseItems);
		EZLog.info("EZMediaPlayer", "statistics end");
	}

	/**
	 * Every element is cast to StatItem, so each list must hold only StatItem objects.
	 */
	void logStatItems(ArrayList<?> items) {
		for (final Object item : items) {
			StatItem si = (StatItem) item;
			EZLog.info("EZMediaPlayer", si.toStatString());
		}
	}

	/**
	 * 释放mediaplayer实例
	 */
	public void release() {
		// Detaches first so stop finalises the stats that are then logged; runnables posted during
		// stop find the cleared callbacks null and drop their call if they run later.
		detachStreamClient();
		logStatistics();

		errorCallback = null;
		eventCallback = null;
	}

	/**
	 * 资源释放
	 */
	void detachStreamClient() {
		// Stops playback, unregisters and drops the client under streamLock, then removes this
		// player from the static players list; the return inside the loop still unlocks through
		// finally.
		stop();
		try {
			streamLock.lock();
			if (streamClient != null) {
				streamClient.unregister();
				streamClient = null;
			}
		} finally {
			streamLock.unlock();
		}

		try {
			playerListLock.lock();
			int listCnt = players.size();
			for (int i = 0; i < listCnt; i++) {
				EZMediaPlayer instance = players.get(i);
				if (instance == this) {
					players.remove(i);
					EZLog.info("EZMediaPlayer", "remove player playerCount = " + players.size() + ",this = " + this);
					return;
				}
			}
		} finally {
			playerListLock.unlock();
		}
	}

	/**
	 * Removes all four message types, 100 to 103, so no retry or timeout fires for a start that is
	 * over.
	 */
	void cancelTimeoutMessages() {
		handler.removeMessages(101);
		handler.removeMessages(100);
		handler.removeMessages(102);
		handler.removeMessages(103);
	}

	/**
	 * Work runs on a new thread named retryForError plus serial, channel and code. While fewer
	 * than 2 retries were made and the player is started, it adjusts initParam for the code, moves
	 * cloud playback to the on-screen time, pauses, restarts the stream under streamLock, raises
	 * RETRY_PLAYING, rearms 101 and resumes; otherwise it stops and reports TIMEOUT for code 15 or
	 * UNKNOWN.
	 */
	void retryPlayback(final int code) {
		StringBuilder builder = new StringBuilder("retryForError");
		if (initParam != null) {
			builder.append("_");
			builder.append(initParam.serial);
			builder.append("_");
			builder.append(initParam.channelNo);
			builder.append("_");
			builder.append(code);
			EZLog.info("EZMediaPlayer", "retry sn = " + initParam.serial + "_" + initParam.channelNo + ",mRetryCount = " + retryCount + ",result = " + code);
		}

		Thread retryThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// retry
				if (retryCount < 2 && started) {
					if (code == 15) {
						EZLog.debug("EZMediaPlayer", "timeout");

						int streamType = getStreamType();
						if (initParam != null) {
							retrying = true;
							// Marks the current stream type in streamInhibit, types 1, 2, 3 and 6
							// setting bits 4, 1, 2 and 8; for example type 2 turns a streamInhibit
							// of 0 into 1. Types 7 and 0 clear preferredType instead, and type 7
							// also sets forwardType to -1.
							switch (streamType) {
							case 1:
								initParam.streamInhibit |= 4;
								break;
							case 2:
								initParam.streamInhibit |= 1;
								break;
							case 3:
								initParam.streamInhibit |= 2;
								break;
							case 6:
								initParam.streamInhibit |= 8;
								break;
							case 7:
								initParam.forwardType = -1;
								// falls through
							case 0:
								if (initParam.preferredType != 0) {
									initParam.preferredType = 0;
								}
								break;
							default:
								break;
							}

							startStreamWithParam(initParam);
						}
					} else {
						// Codes 10355 to 10357 reset streamInhibit to -1 before sending the
						// parameters again.
						if (code >= 10355 && code <= 10357 && initParam != null) {
							initParam.streamInhibit = -1;
							startStreamWithParam(initParam);
						}
					}

					if (cloudStartTime != null || downloadParam != null || cloudSessionId != null) {
						SystemTime systemTime = getSystemTime();
						// If the port gives no time, cloudStartTime stays as it was.
						if (systemTime != null) {
							cloudStartTime = String.format("%04d%02d%02dT%02d%02d%02dZ", systemTime.year, systemTime.month, systemTime.day, systemTime.hour, systemTime.minute,
									systemTime.second);
						}
					}

					videoWidth = videoHeight = 0;
					// The port stays paused from here until the new stream is started and the
					// timeout is rearmed.
					player.pause(handle, 1);

					cancelTimeoutMessages();
					try {
						streamLock.lock();
						restartStream();
						resetPlayerChannels();
						notifyInfo(InfoCode.MEDIA_INFO_RETRY_PLAYING);
						// started is checked again because stop may have run on another thread
						// during the retry.
						if(started)
						{
							startStream();
						}
					} finally {
						streamLock.unlock();
					}
					// startStream may have queued a prepare timeout already; only one stays pending.
					handler.removeMessages(101);
					handler.sendEmptyMessageDelayed(101, timeoutMs);

					player.pause(handle, 0);
					++retryCount;
				} else {
					// Reached when the retries are used up or the player was stopped.
					stopPlayback();
					notifyError(code == 15 ? ErrorCode.MEDIA_ERROR_TIMEOUT : ErrorCode.MEDIA_ERROR_UNKNOWN, code);
				}
			}

		}, builder.toString());
		retryThread.start();
	}

	/**
	 * Throws when the manager has no task manager, because the handler needs its looper.
	 */
	public EZMediaPlayer(EZStreamClientManager manager) {
		clientManager = manager;
		taskScheduler = clientManager.getTaskMgr();
		if (taskScheduler == null) {
			throw new RuntimeException("EZTaskMgr cannot be null");
		}

		handler = new Handler(taskScheduler.getLooper(), this);
		player = Player.getInstance();
		self = this;
	}

	public void open(final String sn, boolean encrypted) {
		// Detaches any previous client first, then clears every source field so the new serial
		// starts in live preview until setCloudParams is called.
		detachStreamClient();

		try {
			playerListLock.lock();
			downloadParam = null;
			initParam = null;
			filePath = null;
			retryCount = 0;
			streamClient = clientManager.createClient(sn);
			streamClient.setCallback(this);
			cloudStartTime = null;
			cloudEndTime = null;
			cloudSessionId = null;
			this.encrypted = encrypted;
			// Registers this instance; detachStreamClient removes it again.
			players.add(this);
			EZLog.info("EZMediaPlayer", "add player playerCount = " + players.size() + ",this = " + this);
		} finally {
			playerListLock.unlock();
		}
	}

	public void setSurfaceHolder(SurfaceHolder sh) {
		// Only a change from no surface to a surface counts; a 101 is armed then because a 101
		// firing without a surface does nothing.
		boolean firstStart = surface == null && sh != null;
		surface = sh;
		if (handle != -1 && player != null) {
			player.setVideoWindow(handle, 0, sh);
			if (firstStart && started) {
				handler.sendEmptyMessageDelayed(101, timeoutMs);
			}
		}
	}

	public void setSurfaceTexture(SurfaceTexture st) {
		boolean firstStart = surface == null && st != null;
		surface = st;
		if (handle != -1 && player != null) {
			player.setVideoWindow(handle, 0, st);
			if (firstStart && started) {
				handler.sendEmptyMessageDelayed(101, timeoutMs);
			}
		}
	}

	/**
	 * Before any display, the start error is overwritten while it is 0 or below, so the first
	 * positive code sticks; after display only the first play error is kept. For example a code 15
	 * before any frame sets startErrorCode to 15 and a later 11 leaves it.
	 */
	void recordErrorCode(final int code) {
		if (playStats != null) {
			if (playTimestamps.displayTime > 0 || playStats.totalCost > 0) {
				if (playStats.playErrorCode == 0) {
					playStats.playErrorCode = code;
				}
			} else if (playStats.startErrorCode <= 0) {
				playStats.startErrorCode = code;
			}
		}
	}

	/**
	 * Taken under callbackLock so it never changes while notifyError's runnable is calling the old
	 * callback.
	 */
	public void setErrorCallback(ErrorCallback cb) {
		try {
			callbackLock.lock();
			errorCallback = cb;
		} finally {
			callbackLock.unlock();
		}
	}

	/**
	 * 设置事件回调函数
	 */
	public void setEventCallback(EventCallback cb) {
		// Set without a lock; notifyInfo's runnable reads it again when it runs.
		eventCallback = cb;
	}

	public void setConfigListener(ConfigListener listener) {

	}

	/**
	 * Passes the current handle to the client; after freePlayer this is -1.
	 */
	void releaseStreamHandle() {
		if (streamClient != null) {
			streamClient.setPlayPort(handle);
		}
	}

	/**
	 * Any non-null value switches the next start to cloud playback.
	 */
	public void setCloudParams(String start, String end, String sessionId) {
		cloudSessionId = sessionId;
		cloudStartTime = start;
		cloudEndTime = end;
	}

	/**
	 * Read by openFile, by the encryption callback and by isTokenReady.
	 */
	public void setSecretKey(String key) {
		secretKey = key;
	}

	boolean setDecryptKey(byte[] key) {
		// The player takes the key size in bits, for example 16 bytes give 128.
		int size = 8 * key.length;
		if (!player.setSecretKey(handle, 1, key, size)) {
			return false;
		}
		return true;
	}

	boolean isTokenReady() {
		// False only when the stream is encrypted, parameters are set and no key was given.
		return !encrypted || initParam == null || secretKey != null;
	}

	/**
	 * Synchronized with stop and refreshCloudParams. A second call while started does nothing;
	 * statistics.startTime is set only while negative, and a missing key ends the call with
	 * MEDIA_ERROR_SECRET_KEY and code 21 before started is set.
	 */
	public synchronized void play() {
		if (started) {
			return;
		}

		if (statistics.startTime < 0) {
			statistics.startTime = System.currentTimeMillis();
		}

		retryCount = 0;
		if (isTokenReady() == false) {
			notifyError(ErrorCode.MEDIA_ERROR_SECRET_KEY, 21);
			return;
		}

		started = true;
		cancelTimeoutMessages();
		if (filePath != null) {
			openFile(filePath);
		} else {
			startTimeoutMonitor();
		}
	}

	/**
	 * Clearing started and cloudActive first makes a running retry thread take its stop branch.
	 */
	public synchronized void stop() {
		started = cloudActive = false;
		cancelTimeoutMessages();
		if (filePath != null) {
			stopFile();
		} else {
			stopPlayback();
		}
	}

	/**
	 * 收到停止指令后，清理工作
	 */
	void stopFile() {
		// File mode has no stream client to close, so only the port is freed.
		videoWidth = videoHeight = 0;
		cancelTimeoutMessages();

		freePlayer();
	}

	/**
	 * 释放资源
	 */
	void freePlayer() {
		// Stops the port, turns low latency off, closes the file or stream to match the mode and
		// frees the port; handle becomes -1 even when nothing was open.
		if (handle != -1 && player != null) {
			EZLog.info("EZMediaPlayer", "freePlayer:" + handle);
			player.stop(handle);
			player.setLowLatency(handle, 0);

			if (filePath != null) {
				player.closeFile(handle);
			} else {
				player.closeStream(handle);
			}
			player.freePort(handle);
		}

		handle = -1;
		releaseStreamHandle();
	}

	void restartStream() {
		// Finalises stats and stops the client but keeps the port, so a retry reuses it.
		updateStreamStats();
		closeStreamClient();
	}

	int startStreamWithParam(InitParam initParam) {
		// Returns 2 without a client or parameters; otherwise it stores them and returns
		// updateParam's result.
		if (initParam == null || streamClient == null) {
			return 2;
		}

		this.initParam = initParam;
		int tmpTimeout = initParam.timeout;
		// initParam.timeout replaces timeoutMs only when it is positive and header timeouts are
		// off.
		if (tmpTimeout > 0 && clientManager.useHeaderTimeout == false) {
			timeoutMs = tmpTimeout;
		}
		return streamClient.updateParam(initParam);
	}

	/**
	 * 获取当前画面的bitmap资源
	 * 
	 * @return 当前画面bitmap
	 */
	@Deprecated
	public Bitmap getCurrentFrame() {
		if (player == null || handle == -1 || videoWidth <= 0 || videoHeight <= 0) {
			return null;
		}

		// Sized as a YUV 4:2:0 frame, width times height times 3 / 2, for example 1280 by 720
		// gives 1,382,400 bytes; the JPEG is decoded as RGB_565 and an out-of-memory error yields
		// null.
		int yuvBufSiz = (videoWidth * videoHeight * 3 / 2);
		Bitmap bmp = null;
		try {
			byte[] pYuvBuf = new byte[yuvBufSiz];
			Player.MPInteger pSize = new Player.MPInteger();
			if (player.getJPEG(handle, pYuvBuf, yuvBufSiz, pSize)) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				bmp = BitmapFactory.decodeByteArray(pYuvBuf, 0, pSize.value, opts);
			}
		} catch (OutOfMemoryError error) {
		}

		return bmp;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// 100 retries with code 11; 101, 102 and 103 are timeouts retried with code 15 only when
		// there is a surface, no header time or no stream start time, in that order. The message
		// is always reported as handled.
		int what = msg.what;
		EZLog.debug("EZMediaPlayer", "handleMessage = " + what);
		switch (what) {
		case 100: {
			recordErrorCode(11);
			retryPlayback(11);
			break;
		}
		case 101: {
			// 视频prepare超时
			if (surface != null) {
				recordErrorCode(15);
				retryPlayback(15);
			}
			break;
		}
		case 102: {
			if (playTimestamps.headerTime == 0) {
				recordErrorCode(15);
				retryPlayback(15);
			}
			break;
		}
		case 103: {
			if (playTimestamps.streamStartTime == 0) {
				recordErrorCode(15);
				retryPlayback(15);
			}
			break;
		}
		default:
			break;
		}
		return true;
	}

	public int getStreamType() {
		// -1 when no client is open.
		return streamClient != null ? streamClient.getClientType() : -1;
	}

	StreamTimes getStreamTimes() {
		if (streamClient == null) {
			return null;
		}

		// Parses the client's play info JSON with Gson; b and c are divided by 1000 on the way
		// out.
		String jsonStr = streamClient.getPlayInfo();
		if (jsonStr == null) {
			return null;
		}

		StreamTimes timestamps = GsonUtils.fromJson(jsonStr, StreamTimes.class);
		if (timestamps != null) {
			timestamps.b /= 1000;
			timestamps.c /= 1000;
		}

		return timestamps;
	}

	public SystemTime getSystemTime() {
		Player.MPSystemTime time = new Player.MPSystemTime();

		// Null when no port is open or the player cannot read the time.
		if (handle != -1 && player.getSystemTime(handle, time)) {
			return new SystemTime(time.year, time.month, time.day, time.hour, time.min, time.sec, time.ms);
		} else {
			return null;
		}
	}

	public StreamStats getStatistics() {
		return statistics;
	}

	TimeoutPair getHeaderTimeout() {
		// Only in live preview with header timeouts on: type 1 gets 5000 ms, types 2, 3 and 7 get
		// 3000 ms and type 0 gets 10000 ms; any other type gives null, and startStream then arms
		// 101 with timeoutMs.
		if (clientManager.useHeaderTimeout) {
			if (downloadParam == null && cloudSessionId == null && cloudStartTime == null) {
				int type = getStreamType();
				TimeoutPair pair = null;
				switch (type) {
				case 1:
					pair = new TimeoutPair(5000, 4000);
					break;
				case 2:
					pair = new TimeoutPair(3000, 4000);
					break;
				case 3:
					pair = new TimeoutPair(3000, 4000);
					break;
				case 7:
					pair = new TimeoutPair(3000, 4000);
					break;
				case 0:
					pair = new TimeoutPair(10000, 15000);
					break;
				}
				return pair;
			}
		}
		return null;
	}

	boolean hasCloudSource() {
		// Counts a local file as well as cloud sources.
		return filePath != null || cloudStartTime != null || downloadParam != null || cloudSessionId != null;
	}

	boolean shouldRetry(int code) {
		// In live preview codes 10355 to 10357 always retry; when the retries are spent the first
		// time, retryCount drops by one so retryPlayback's check passes once more, for example 2
		// becomes 1.
		if (hasCloudSource() == false && code >= 10355 && code <= 10357) {
			if (retryCount >= 2 && headerTimedOut == false) {
				retryCount--;
				headerTimedOut = true;
			}
			return true;
		}

		// Codes between 20000 and 30000 are taken as 20000 plus an inner code: 5410 retries only
		// during cloud playback and the listed inner codes never retry, so 25400 gives false and
		// 25401 gives true.
		if (code > 20000 && code < 30000) {
			code -= 20000;
			if (code == 0) {
				return false;
			} else if (code == 5410) {
				return cloudStartTime != null;
			} else {
				return (code != 5400 && code != 5402 && code != 5404 && code != 5407 && code != 5409 && code != 5415 && code != 5451 && code != 5452
						&& code != 5454 && code != 5503 && code != 5544 && code != 5545 && code != 5546 && code != 5600 && code != 3);
			}
		}
		return false;
	}

	public String getStreamId() {
		return statistics.streamId;
	}

	public int getVideoHeight() {
		// Reads both sizes from the port the first time and caches them; stop and retry reset them
		// to 0 so the next call reads again.
		if (videoHeight == 0 && handle != -1) {
			Player.MPInteger width = new Player.MPInteger();
			Player.MPInteger height = new Player.MPInteger();
			player.getPictureSize(handle, width, height);
			videoHeight = height.value;
			videoWidth = width.value;
		}

		return videoHeight;
	}

	public int getVideoWidth() {
		if (videoWidth == 0 && handle != -1) {
			Player.MPInteger width = new Player.MPInteger();
			Player.MPInteger height = new Player.MPInteger();
			player.getPictureSize(handle, width, height);
			videoHeight = height.value;
			videoWidth = width.value;
		}

		return videoWidth;
	}

	public synchronized void refreshCloudParams() {
		// Acts only for file or cloud sources, only while started and only once until stop clears
		// cloudActive.
		if ((cloudStartTime != null || downloadParam != null || cloudSessionId != null || filePath != null) == false) {
			return;
		}

		if (started == false || cloudActive == true) {
			return;
		}

		cloudActive = true;
		// File mode just pauses; cloud modes restart from the on-screen time with the retry count
		// reset.
		if (filePath != null) {
			player.pause(handle, 1);
		} else {
			SystemTime systemTime = getSystemTime();
			if (systemTime != null) {
				cloudStartTime = String.format("%04d%02d%02dT%02d%02d%02dZ", systemTime.year, systemTime.month, systemTime.day, systemTime.hour, systemTime.minute, systemTime.second);
				retryCount = 0;
				player.pause(handle, 1);
				cancelTimeoutMessages();
				restartStream();
				// Restarts from the time on screen, as a retry does.
				resetPlayerChannels();
				startStream();
				player.pause(handle, 0);
			}
		}
	}

	/**
	 * Static, so one map, lock and monitor thread serve every instance; the map holds the stall
	 * figures of each player being monitored.
	 */
	static Map<EZMediaPlayer, PlayerStatistics> timeoutMap = null;
	static ReentrantLock monitorLock = null;
	static Thread monitorThread = null;
	static {
		timeoutMap = new HashMap<EZMediaPlayer, PlayerStatistics>();
		monitorLock = new ReentrantLock();
	}

	/**
	 * All opened players, guarded by playerListLock; open adds and detachStreamClient removes.
	 */
	static ArrayList<EZMediaPlayer> players = new ArrayList<EZMediaPlayer>();
	static ReentrantLock playerListLock = new ReentrantLock();

	boolean setPlayerSurface() {
		// A SurfaceHolder uses play; anything else, including a null surface, is cast to
		// SurfaceTexture and uses playEx.
		if (surface instanceof SurfaceHolder) {
			return player.play(handle, (SurfaceHolder) surface);
		} else {
			return player.playEx(handle, (SurfaceTexture) surface);
		}
	}
}
