/*
 * Downloads the sound and sub-sound XML feeds in the background and merges them into the local
 * tables, showing a non-cancelable progress dialog while it runs. onPreExecute shows the dialog,
 * and doInBackground calls syncSounds before syncSubSounds. Each merge reports counts through
 * publishProgress, and onProgressUpdate writes them into the dialog. onPostExecute dismisses the
 * dialog and asks Main to refresh its list. The dialog exists only between onPreExecute and
 * onPostExecute.
 */
package com.dravalia.buheji.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.dravalia.buheji.db.AudioSound;
import com.dravalia.buheji.db.AudioSub;
import com.dravalia.buheji.util.AudioUtils;

final class SyncTask extends AsyncTask {
    final Main activity;
    private Context context;
    /**
     * Starts as null. onProgressUpdate shows it as a toast only when it is non-empty.
     */
    private String errorMessage;
    private ProgressDialog progressDialog;
    /**
     * When true, only the tables that are still empty are synced. When false, both feeds are
     * always merged.
     */
    private boolean fullSync;

    public SyncTask(Main activity, Context context, boolean fullSync) {
        this.activity = activity;
        this.errorMessage = null;
        this.context = context;
        this.fullSync = fullSync;
    }

    /**
     * Returns true once every element under a schema root has been handled. It returns false when
     * the download gives no data, the root has another name, an element other than audio_sub
     * appears, or any exception occurs. Rows written before an early false stay in the table.
     */
    private boolean syncSubSounds() {
        final String subURL = "http://audio.example/feeds/audio_sub.xml";
        publishProgress(new String[]{"تحميل الملفات الفرعية..."});
        byte[] data = AudioUtils.download(subURL);
        if (data != null) {
            try {
                InputStream f = new ByteArrayInputStream(data);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    // Refuse DOCTYPE declarations so no external entities are resolved
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                    // Feature not supported by this parser
                }
                // Parsing the downloaded bytes in memory means a network failure shows up as null
                // data above, not as a parse error.
                Document doc = factory.newDocumentBuilder().parse(f, null);
                Element root = doc.getDocumentElement();
                NodeList rootNodes = root.getChildNodes();
                int length = rootNodes.getLength();
                Log.i("Main2", "Root: " + length);
                if (root.getNodeName().equals("schema")) {
                    int count = 0;
                    for (int i = 0; i <= length; i++) {
                        Node childNode = rootNodes.item(i);
                        if (childNode != null) {
                            // Whitespace text and other non-element children are skipped, so only
                            // elements are checked against audio_sub.
                            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                                if (childNode.getNodeName().equals("audio_sub")) {
                                    final AudioSub newSub = new AudioSub();
                                    newSub.parseXml(childNode);
                                    final AudioSub oldSub = new AudioSub();
                                    // A sub is matched by both aid and asid. A match has its seek
                                    // and title overwritten from the feed, and anything else is
                                    // inserted as a new row.
                                    if (oldSub.loadByAidAndAsid(newSub.getAid(), newSub.getAsid())) {
                                        oldSub.setSeek(newSub.getSeek());
                                        oldSub.setTitle(newSub.getTitle());
                                        if (oldSub.update()) {
                                            // count only counts successful writes. For example,
                                            // three audio_sub elements with one failed update end
                                            // at 2, yet the method still returns true.
                                            count++;
                                        }
                                    } else {
                                        long asid = newSub.insert();
                                        if (asid > 0) {
                                            count++;
                                        }
                                    }
                                    // Posted after each element, so the dialog shows a running
                                    // total.
                                    publishProgress(new String[]{String.format("انزال العناوين الفرعية: %d", count)});
                                } else {
                                    Log.d("Main2", "خطئ في الربط مع السيرفر");
                                    return false;
                                }
                            }
                        }
                    }
                    return true;
                } else {
                    Log.d("Main2", "خطئ في الربط مع السيرفر");
                }
            } catch (Exception e) {
                Log.i("Main2", "parse Error: " + e.toString());
                return false;
            }
        }
        return false;
    }

    /**
     * Mirrors syncSubSounds for the audio_sound feed, matching existing rows by aid alone. On a
     * match only url, title and duration are copied from the feed onto the loaded record before
     * update(). Unmatched sounds are inserted. It returns true only when every element under the
     * schema root was an audio_sound.
     */
    private boolean syncSounds() {
        final String soundURL = "http://audio.example/feeds/audio_sound.xml";
        publishProgress(new String[]{"انزال العناوين ....."});
        byte[] data = AudioUtils.download(soundURL);
        if (data != null) {
            try {
                InputStream f = new ByteArrayInputStream(data);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    // Refuse DOCTYPE declarations so no external entities are resolved
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                    // Feature not supported by this parser
                }
                Document doc = factory.newDocumentBuilder().parse(f, null);
                Element root = doc.getDocumentElement();
                NodeList rootNodes = root.getChildNodes();
                int length = rootNodes.getLength();
                if (root.getNodeName().equals("schema")) {
                    int count = 0;
                    for (int i = 0; i <= length; i++) {
                        Node childNode = rootNodes.item(i);
                        if (childNode != null) {
                            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                                if (childNode.getNodeName().equals("audio_sound")) {
                                    final AudioSound newSound = new AudioSound();
                                    newSound.parseXml(childNode);
                                    final AudioSound oldSound = new AudioSound();
                                    if (oldSound.loadByAid(newSound.getAid())) {
                                        oldSound.setUrl(newSound.getUrl());
                                        oldSound.setTitle(newSound.getTitle());
                                        oldSound.setDuration(newSound.getDuration());
                                        if (oldSound.update()) {
                                            Log.i("Main2", "م اضافة الملف الصوتي");
                                            count++;
                                        }
                                    } else {
                                        // An id of 0 or below is treated as a failed insert and
                                        // not counted.
                                        long aid = newSound.insert();
                                        if (aid > 0) {
                                            Log.i("Main2", "تم اضافة الملف الصوتي");
                                            count++;
                                        }
                                    }
                                    publishProgress(new String[]{String.format("تحميل العناوين: %d", count)});

                                } else {
                                    Log.d("Main2", "خطئ في بيانات السيرفر");
                                    return false;
                                }
                            }
                        }
                    }
                    return true;
                } else {
                    Log.d("Main2", "لايوجد ارتباط بالسيرفر");
                }
            } catch (Exception e) {
                Log.i("Main2", "parse Error: " + e.toString());
                return false;
            }
        }
        return false;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        Log.i("Main2", "doInBackground: ");
        if (fullSync) {
            // sync only the tables that are still empty
            AudioSound audioSound = new AudioSound();
            Cursor soundCursor = audioSound.loadAll();
            // A null cursor counts as empty, so the feed is downloaded.
            boolean isEmpty = ((soundCursor != null) ? soundCursor.getCount() : 0) == 0;
            if (soundCursor != null) {
                // Each cursor is closed right after counting, because only its size is needed.
                soundCursor.close();
            }
            if (isEmpty) {
                syncSounds();
            }
            AudioSub subSound = new AudioSub();
            Cursor subCursor = subSound.loadAll();
            boolean isSubEmpty = ((subCursor != null) ? subCursor.getCount() : 0) == 0;
            if (subCursor != null) {
                subCursor.close();
            }
            if (isSubEmpty) {
                syncSubSounds();
            }
        } else {
            // sync sounds & sub sounds
            syncSounds();
            syncSubSounds();
        }
        // The results of the two sync methods are not passed on. The task returns true, so
        // onPostExecute refreshes the list after every run.
        return true;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean success = (Boolean) result;

        // Dismissed only if it is still showing. The dismiss fires SyncDismissListener.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        this.progressDialog = null;
        if (success != null && success) {
            // refreshList runs on the UI thread after the background writes have finished, so the
            // list sees the merged rows.
            activity.refreshList();
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        Log.i("Main2", "onPreExecute");
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("معالجة");
        progressDialog.setMessage("الرجاء الانتظار...");
        progressDialog.setOnCancelListener(new SyncCancelListener(this));
        progressDialog.setOnDismissListener(new SyncDismissListener(this));
        progressDialog.show();
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        String[] progress = (String[]) values;
        try {
            if (progress[0] != null) {
                progressDialog.setMessage(progress[0]);
            } else if (this.errorMessage != null && errorMessage.length() != 0) {
                Toast notification = Toast.makeText(context, errorMessage, Toast.LENGTH_LONG);
                notification.setGravity(Gravity.BOTTOM, 0, 0);
                notification.show();
                return;
            }
        } catch (Exception e) {
            return;
        }
    }
}
