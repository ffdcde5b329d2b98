/*
 * Shows an about screen with the app version and links to rule pages, and runs an update check.
 * Tapping update fetches server version info and compares it with the installed versionName; a
 * newer server version brings up a confirm dialog. Confirming stores the URL in a static field,
 * opens a progress dialog and starts a background thread that downloads the package to external
 * storage. The thread writes a shared progress field and posts to mHandler on the main thread,
 * which moves the bar and, at end of stream, launches the installer on the saved file. The cancel
 * button sets cancelUpdate, which the download loop checks between chunks.
 */
package com.weldera.jincaopan.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.bean.VersionBean;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.DownloadTask;
import com.weldera.jincaopan.net.VersionTask;
import com.weldera.jincaopan.ui.activity.RuleActivity;
import com.weldera.jincaopan.utils.Debug;
import com.weldera.jincaopan.utils.VersionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AboutFragment extends BaseFragment {
	/**
	 * Set by the confirm button just before the download thread starts, and read by that thread.
	 * In new URL(URL) the type name and this field resolve separately.
	 */
	private static String URL;
	private Dialog mDownloadDialog;
	private String mSavePath;
	/* 进度条与通知ui刷新的handler和msg常量 */
	private ProgressBar mProgress;

	/**
	 * Message codes for mHandler: DOWNLOAD redraws the bar from progress, and DOWNLOAD_FINISH
	 * starts installApk.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	/* 记录进度条数量 */
	private int progress;
	/* 是否取消更新 */
	private boolean cancelUpdate = false;
	private TextView text_msg;
	/**
	 * A no-argument Handler binds to the Looper of the thread that creates the fragment, so these
	 * view and install calls run there and not on the download thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 正在下载
			case DOWNLOAD:
				// 设置进度条
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				// 安装文件
				installApk();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The layout is inflated once and kept in mLayout. On later calls it is detached from its old
	 * parent so it can be returned and attached again.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView tv;
		mContext = inflater.getContext();
		if (mLayout != null) {
			((ViewGroup) mLayout.getParent()).removeView(mLayout);
		} else {
			mLayout = inflater.inflate(R.layout.first_about_layout, container, false);
			this.setTitle("关于");
			tv = (TextView) mLayout.findViewById(R.id.tv_code);
			tv.setText(VersionUtil.getVersion(mContext));

			mLayout.findViewById(R.id.tv_about_private).setOnClickListener(this);
			mLayout.findViewById(R.id.tv_about_rule).setOnClickListener(this);
			mLayout.findViewById(R.id.tv_update).setOnClickListener(this);
		}
		return mLayout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mColorRes", 1);
	}

	@Override
	public void click(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_update:
			final ProgressDialog dialog = new ProgressDialog(mContext);
			dialog.setMessage("正在获取版本信息");
			dialog.show();
			// The progress dialog stays up until doSuccess or doFail dismisses it.
			new VersionTask(new BaseTask.Listener() {
				@Override
				public void doSuccess(Object obj) {
					dialog.dismiss();
					VersionBean bean = (VersionBean) obj;
					String version = bean.getVersion();
					String localVerName = "";
					Log.e("bean", bean.getUrl());
					try {
						// If the hard-coded package name is not found, localVerName stays the
						// empty string and is compared as it is.
						localVerName = mContext.getPackageManager().getPackageInfo("com.weldera.jincaopan", 0).versionName;
					} catch (PackageManager.NameNotFoundException e1) {
						e1.printStackTrace();
					}
					Debug.d("localVerName =" + localVerName);
					Debug.d("version =" + version);
					// A negative result means the installed version is older than the server's, so
					// the update is offered; otherwise only a toast is shown.
					if (VersionUtil.compare(localVerName, version) < 0) {
						// Passing a null activity means cancelling the offer just closes the
						// dialog without finishing any screen.
						dialog(mContext, bean.getUrl(), null);
					} else {
						Toast.makeText(mContext, "当前为最新版本", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void doFail(Object obj) {
					dialog.dismiss();
					Toast.makeText(mContext, (String) obj, Toast.LENGTH_SHORT).show();
				}
			}).get();
			break;
		case R.id.tv_about_rule:
			intent.setClass(mContext, RuleActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_about_private:
			intent.setClass(mContext, RuleActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		default:
			break;

		}
	}

	/**
	 * Builds a prompt that cannot be dismissed by back or outside taps. Confirm stores url in the
	 * static URL field and opens the progress dialog, which starts the download. Cancel finishes
	 * activity only when one was passed.
	 */
	public void dialog(final Context context, final String url, final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("有新的版本，是否要更新？");
		builder.setTitle("提示");
		builder.setCancelable(false);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				final ProgressDialog pd = new ProgressDialog(context);
				URL = url;
				showDownloadDialog();
			}

			// Hands url to DownloadTask, shows its percentage in pd, then dismisses pd and calls
			// autoInstall when the task reports success.
			private void download(String url, final ProgressDialog pd) {
				new DownloadTask(context, url, new DownloadTask.Listener() {
					@Override
					public void update(int progress) {
						pd.setMessage("已下载：" + progress + "%");
					}

					@Override
					public void doSucess() {
						pd.dismiss();
						autoInstall(context);
					}
				}).download(false, url);
				pd.setMessage("正在下载...");
				pd.show();
			}

			/**
			 * 显示下载进度对话框
			 */
			private void showDownloadDialog() {
				// mProgress and text_msg must be assigned here before downloadApk starts the
				// thread, because the handler and runable write to them on every chunk.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("正在更新");
				final LayoutInflater inflater = LayoutInflater.from(mContext);
				View v = inflater.inflate(R.layout.progress, null);
				mProgress = (ProgressBar) v.findViewById(R.id.progress);
				text_msg = (TextView) v.findViewById(R.id.upda_text_msg);
				builder.setCancelable(false);
				builder.setView(v);
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// The loop reads this flag only after writing a chunk, so the download
						// stops after the current chunk. The partial file is closed but
						// DOWNLOAD_FINISH is not sent, so no install follows.
						cancelUpdate = true;
					}
				});
				mDownloadDialog = builder.create();
				mDownloadDialog.show();
				// 下载apk文件
				downloadApk();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (activity != null)
					activity.finish();
			}
		});
		builder.create().show();
	}

	/**
	 * Opens the package installer on a fixed path under external storage in a new task. The cast
	 * for the transition means context must be an Activity.
	 */
	private static void autoInstall(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File file = new File(Environment.getExternalStorageDirectory().toString() + "/aows/app/jincaopan.apk");
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.activity_start_in, R.anim.activity_start_out);
	}

	/*
	 * 百度计数
	 */
	public void onResume() {
		super.onResume();
		// 在Fragment中统计页面需要用StatService.onResume(this)
		StatService.onResume(this);
	};

	public void onPause() {
		super.onPause();
		// 在Fragment中统计页面需要用StatService.onPause(this)
		StatService.onPause(this);
	};

	/**
	 * 下载apk
	 */
	private void downloadApk() {
		// The flag is cleared first so that an earlier cancel does not end the new download after
		// its first chunk.
		cancelUpdate = false;
		new downloadApkThread().start();
	}

	/**
	 * 下载文件线程
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {

			// Nothing is downloaded unless external storage is mounted; in every case, including
			// an exception, the dialog is dismissed after the try.
			try {
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory() + "/";
					mSavePath = sdpath + "download";
					URL url = new URL(URL);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						// mkdir creates only the last directory level, under the storage root
						// taken above.
						file.mkdir();
					}
					// installApk rebuilds this same directory and name, so the two must stay in
					// step.
					File apkFile = new File(mSavePath, "jincaopan");
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						// Math.max keeps count from dropping when read returns -1 at end of
						// stream. For example, with length 4096, after 1024 bytes progress is
						// (1024 / 4096) * 100 = 25.
						int numread = is.read(buf);
						count += Math.max(numread, 0);
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						mHandler.sendEmptyMessage(DOWNLOAD);
						// Each chunk posts both the bar update and runable, so the bar and the
						// text label refresh together on the handler's thread.
						mHandler.post(runable);
						// End of stream sends DOWNLOAD_FINISH and leaves before writing, so the
						// final negative read count never reaches fos.write.
						if (numread <= 0) {
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 取消下载取消
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 取消下载对话框显示
			mDownloadDialog.dismiss();
		}
	};

	/**
	 * Reads the shared progress field when it runs, so the text can show a value newer than the
	 * one current when it was posted.
	 */
	Runnable runable = new Runnable() {
		public void run() {
			text_msg.setText("下载进度" + progress + "%");
		}
	};

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		File apkfile = new File(mSavePath, "jincaopan");
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(i);

	}
}
