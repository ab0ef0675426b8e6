/*
 * Downloads one AudioSound's file on a background thread into the app directory, naming it after
 * the URL's last path segment, while a spinner dialog covers the screen. The worker reaches the UI
 * only through publishProgress: a String becomes the dialog's text, while null shows the message
 * field as a toast. On success the sound's local path is saved and the sound marked active.
 * onPostExecute then hands the sub item and sound to Main.openSubMain, which opens the player.
 */
package com.dravalia.buheji.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.dravalia.buheji.Stats;
import com.dravalia.buheji.db.AudioSound;
import com.dravalia.buheji.db.AudioSub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class DownloadTask extends AsyncTask {
	final Main main;
	/**
	 * Toast text, written by the worker just before it publishes a null progress value.
	 */
	private String message;
	private ProgressDialog progressDialog;
	private AudioSound audio;
	private AudioSub asub;
	private Context context;

	public DownloadTask(Main main, Context context, AudioSub subItem, AudioSound audio) {
		message = null;
		this.main = main;
		this.context = context;
		asub = subItem;
		this.audio = audio;
	}

	/**
	 * Returns whether the file was fully saved; a failed database update only skips the toast.
	 * Example: a URL ending in /talks/x.mp3 gives the path Stats.getAppDir() + "/x.mp3".
	 */
	private Boolean downloadAudio() {
		Boolean result = false;
		Log.i("Main2", "doInBackground: ");
		String fileUrl = audio.getUrl();

		String fileName = audio.getUrl();
		String filePath = null;
		if (fileName == null) {
			filePath = null;
		} else {
			fileName = Uri.parse(fileName).getLastPathSegment();
			filePath = Stats.getAppDir() + "/" + fileName;
			// A URL with no path segment yields a null or empty name, which is handled like a
			// missing URL.
			if (fileName == null || fileName.length() == 0) {
				filePath = null;
			}
		}
		if (filePath == null || filePath.length() == 0) {
			message = "خطئ في الملف الصوتي/url (ID:" + audio.getAid() + ")!";
			publishProgress(new String[]{null});
		} else {

			try {
				// An interrupt only cuts the half-second wait short; the download still goes
				// ahead.
				Thread.sleep(500);
			} catch (InterruptedException ignored) {
			}
			boolean downloaded = downloadFile(fileUrl, filePath);
			if (downloaded) {
				audio.setLocal(filePath);
				audio.markActive();
				boolean updated = audio.update();
				if (updated) {
					Log.i("Main2", "تحديث: " + audio);
					message = "تحديث ملف الصوت";
					publishProgress(new String[]{null});
				}
			}
			result = downloaded;
		}
		return result;
	}

	/**
	 * Streams the GET body into the target file and returns true only once the end of the stream
	 * is reached; every error path is logged and leaves false.
	 */
	private boolean downloadFile(String fFrom, String to) {
		FileOutputStream fos = null;
		InputStream is = null;
		boolean result = false;

		Log.i("Main2", "تخزين الملف");

		HttpClient client = new DefaultHttpClient();

		try {
			HttpGet getRequest = new HttpGet(fFrom);
			// The output file is created before the request is sent, so a refused or failed
			// request still leaves a file, which the delete below removes.
			fos = new FileOutputStream(to);

			HttpResponse response = client.execute(getRequest);
			// Only a 200 answer is the recording; an error page is not saved as audio.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("HTTP " + response.getStatusLine());
			}
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			byte buf[] = new byte[16384];
			int totalBytesSoFar = 0;
			do {
				int read = is.read(buf, 0, buf.length);
				if (read == -1) {
					fos.flush();
					result = true;
					break;
				}
				// The text shows the bytes saved before this chunk: above 1,048,576 as MB, above
				// 1024 as KB, otherwise raw bytes. Example: 1536 gives 1.50KB, while exactly 1024
				// still gives 1024B.
				String sms = "تحميل ..... "
						+ ((totalBytesSoFar > 0x100000) ? (String.format("%.2f",
						(float) totalBytesSoFar / 0x100000) + "MB")
						: ((totalBytesSoFar > 1024) ? (String.format("%.2f",
						(float) totalBytesSoFar / 1024) + "KB") : (totalBytesSoFar + "B")));
				publishProgress(new String[]{sms});
				fos.write(buf, 0, read);
				totalBytesSoFar += read;
			} while (true);

		} catch (IOException e) {
			Log.i("Main2", "downloadFile IOException: " + e.toString());
		} catch (Exception e) {
			Log.i("Main2", "downloadFile Exception: " + e.toString());
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (Exception en) {
				}
			if (fos != null)
				try {
					fos.close();
				} catch (Exception en) {
				}
		}
		// Runs after both streams are closed, on success and failure alike.
		client.getConnectionManager().shutdown();
		// A failed or cut-off download leaves no file, so the next tap downloads it again.
		if (!result) {
			new File(to).delete();
		}
		return result;
	}

	@Override
	protected final Object doInBackground(Object objs[]) {
		return downloadAudio();
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The dialog is closed whatever the result, but SubMain opens only on true, so a failed
		// download returns the user to the list.
		Boolean bresult = (Boolean) result;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		progressDialog = null;
		if (bresult != null && bresult.booleanValue()) {
			main.openSubMain(asub, audio);
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();

		Log.i("Main2", "onPreExecute");
		progressDialog = new ProgressDialog(context);
		// setCancelable(false) keeps the back key from cancelling the dialog.
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("جاري تحميل الملف");
		progressDialog.setMessage("الرجاء  الانتظار");
		progressDialog.setOnCancelListener(new CancelListener(this));
		progressDialog.show();
	}

	@Override
	protected final void onProgressUpdate(Object objs[]) {
		// publishProgress is passed a String[], which is itself an Object[], so the array arrives
		// here unchanged and the cast holds.
		String progMsg[] = (String[]) objs;

		try {
			// A non-null first element replaces the dialog text; null shows message as a toast if
			// it is set. Any failure while updating the UI is dropped.
			if (progMsg[0] != null) {
				progressDialog.setMessage(progMsg[0]);
			} else if (message != null && message.length() != 0) {
				Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
			}
		} catch (final Exception e) {
		}
	}

}
