package com.weldera.jincaopan.net;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包
 * <p>Downloads a URL on a background thread into
 * {external storage}/aows/app/jincaopan.apk, the file the about screen then installs. Progress
 * (0-100) and the end go to the listener on the main thread; a failed download is only
 * logged.</p>
 */
public class DownloadTask {

	public interface Listener {
		void update(int progress);

		void doSucess();
	}

	Context mContext;
	String mUrl;
	Listener mListener;
	/**
	 * Bound to the main looper, so the listener always runs on the main thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	public DownloadTask(Context context, String url, Listener listener) {
		mContext = context;
		mUrl = url;
		mListener = listener;
	}

	private static File getFile() {
		return new File(Environment.getExternalStorageDirectory().toString() + "/aows/app/jincaopan.apk");
	}

	/**
	 * @param append true keeps the bytes already in the file and asks the server only for the
	 *            rest; false starts the file afresh
	 * @param url the address to download; null means the one given to the constructor
	 */
	public void download(final boolean append, String url) {
		final String address = url != null ? url : mUrl;
		new Thread() {
			@Override
			public void run() {
				try {
					File file = getFile();
					file.getParentFile().mkdirs();
					// Resumes only from an existing file. For example, 1048576 bytes on disk asks
					// for "bytes=1048576-".
					long done = append && file.exists() ? file.length() : 0;
					HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					if (done > 0) {
						conn.setRequestProperty("Range", "bytes=" + done + "-");
					}
					// Any answer but 206 Partial Content is taken as the whole file, so counting
					// restarts and the file is overwritten.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						done = 0;
					}
					// A 206 length counts only the rest: 1000 bytes held plus 3000 sent gives
					// 4000. An unknown length (-1) posts no progress.
					long length = conn.getContentLength();
					if (length >= 0) {
						length += done;
					}
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file, done > 0);
					byte[] buf = new byte[4096];
					int n;
					int last = -1;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						done += n;
						if (length > 0) {
							// Posted only when the whole percent changes, so there are at most 101
							// posts.
							int progress = (int) (done * 100 / length);
							if (progress != last) {
								last = progress;
								postUpdate(progress);
							}
						}
					}
					out.close();
					in.close();
					// Sent only after both streams are closed.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mListener != null) {
								mListener.doSucess();
							}
						}
					});
				} catch (Exception e) {
					Log.w("DownloadTask", address, e);
				}
			}
		}.start();
	}

	private void postUpdate(final int progress) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.update(progress);
				}
			}
		});
	}
}
