/*
 * Downloads an update package from the URL in the Intent extra "updateURL" into the app's external
 * files directory, showing progress in the screen's bar and in an ongoing notification. onCreate
 * sets up the views and the notification, then starts a background thread that runs download; that
 * thread posts MSG_PROGRESS, MSG_DONE or MSG_FAIL to handler, which runs on the main thread and
 * updates the views, starts the installer or reports the failure. The cancel button sets the
 * shared cancelled flag, which stops the read loop, deletes the partial file and makes handler
 * ignore later messages. Completion, failure and cancel each clear the application's download
 * flag.
 */
package com.cyrotec.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotec.activity.MyApplication;
import com.cyrotec.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本：界面和通知栏显示进度，可取消；下载完成后交给系统安装
 */
public class NotificationUpdateActivity extends Activity {

	/**
	 * One id for every notify and cancel call, so each update replaces the same notification and a
	 * single cancel removes it.
	 */
	static final int NOTIFY_ID = 0x123;
	/**
	 * The message codes posted by the download thread; for MSG_PROGRESS, arg1 carries the
	 * percentage from 0 to 100.
	 */
	static final int MSG_PROGRESS = 1;
	static final int MSG_DONE = 2;
	static final int MSG_FAIL = 3;

	private TextView currentPos;
	private ProgressBar progressbar1;
	private Button cancel;

	private String updateURL;
	private File apkFile;
	/** 点击取消后由下载线程读取 */
	private volatile boolean cancelled = false;

	private NotificationManager manager;
	private Notification notification;

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there; download touches the views only through this handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 已取消的下载不再更新进度或安装
			if (cancelled) {
				return;
			}
			switch (msg.what) {
			case MSG_PROGRESS:
				showProgress(msg.arg1);
				break;
			case MSG_DONE:
				// The progress notification is removed before the installer starts, and finish
				// then closes this screen.
				manager.cancel(NOTIFY_ID);
				MyApplication.getInstance().setDownload(false);
				install();
				finish();
				break;
			case MSG_FAIL:
				manager.cancel(NOTIFY_ID);
				MyApplication.getInstance().setDownload(false);
				Toast.makeText(NotificationUpdateActivity.this, "下载失败",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		currentPos = (TextView) findViewById(R.id.currentPos);
		progressbar1 = (ProgressBar) findViewById(R.id.progressbar1);
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 停止下载线程，删除未下载完的文件
				cancelled = true;
				manager.cancel(NOTIFY_ID);
				MyApplication.getInstance().setDownload(false);
				finish();
			}
		});

		updateURL = getIntent().getStringExtra("updateURL");
		// The file is named after the last path segment of the URL, so a URL ending in /app.apk
		// gives app.apk; a URL without a slash uses the whole string, and a missing extra throws
		// here.
		apkFile = new File(getExternalFilesDir(null),
				updateURL.substring(updateURL.lastIndexOf("/") + 1));
		// The notification must exist before showProgress(0), which writes into its RemoteViews
		// and posts it.
		initNotification();
		showProgress(0);
		// Network reads run on this separate thread, and the main thread only receives their
		// messages.
		new Thread(new Runnable() {

			@Override
			public void run() {
				download();
			}
		}).start();
	}

	/** 通知栏的下载进度 */
	private void initNotification() {
		// The ongoing flag keeps the notification from being cleared by the user while the
		// download runs.
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(android.R.drawable.stat_sys_download,
				"正在下载新版本", System.currentTimeMillis());
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.download_notification_layout);
	}

	/**
	 * Runs only on the main thread: it updates the screen's text and bar, then posts the
	 * notification again under the same id so the existing one is replaced.
	 */
	private void showProgress(int progress) {
		currentPos.setText("正在下载 " + progress + "%");
		progressbar1.setProgress(progress);
		notification.contentView.setTextViewText(R.id.tv_progress, progress + "%");
		notification.contentView.setProgressBar(R.id.progressbar, 100, progress,
				false);
		manager.notify(NOTIFY_ID, notification);
	}

	/** 在子线程中下载，进度和结果通过handler回到主线程 */
	private void download() {
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(updateURL).openConnection();
			// Only the connection phase is limited to 12 seconds.
			conn.setConnectTimeout(12000);
			// The length is -1 when the server sends none, and then every computed progress stays
			// 0 until the download finishes.
			int total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(apkFile);
			byte[] buf = new byte[4096];
			int count = 0;
			int last = 0;
			int len;
			// The flag is checked before each read, so a cancel stops the loop at the next chunk
			// of up to 4096 bytes.
			while (!cancelled && (len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				count += len;
				// The multiplication is done in long because count * 100 would overflow an int
				// above about 21 MB; for example, 1,500,000 of 3,000,000 bytes gives 50.
				int progress = total > 0 ? (int) (count * 100L / total) : 0;
				// A message is sent only when the whole percentage rises, so at most 100 progress
				// messages reach the handler no matter how many chunks are read.
				if (progress > last) {
					last = progress;
					handler.obtainMessage(MSG_PROGRESS, progress, 0).sendToTarget();
				}
			}
			// The stream is closed and nulled here so the file is complete before MSG_DONE is
			// sent, and the finally block does not close it a second time.
			out.close();
			out = null;
			if (cancelled) {
				apkFile.delete();
			} else {
				handler.sendEmptyMessage(MSG_DONE);
			}
		} catch (IOException e) {
			// Any I/O failure, including an HTTP error status raised by getInputStream, deletes
			// the partial file; the failure is reported only when the user has not already
			// cancelled.
			e.printStackTrace();
			apkFile.delete();
			if (!cancelled) {
				handler.sendEmptyMessage(MSG_FAIL);
			}
		} finally {
			// Errors while closing are only logged, and the connection is released in every case.
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 交给系统安装下载好的apk */
	private void install() {
		// Hands the file URI to the system with the package-archive MIME type;
		// FLAG_ACTIVITY_NEW_TASK starts the installer in its own task.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
