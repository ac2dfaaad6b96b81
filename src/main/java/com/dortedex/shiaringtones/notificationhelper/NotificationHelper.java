/*
 * Shows an ongoing download-progress notification for one file. When the download completes, it
 * points the notification at the saved file and can register that file in MediaStore as the
 * ringtone, alarm and/or notification sound. Calls are meant to go createNotification, then any
 * number of progressUpdate calls, then completed or failed. The later calls use
 * mNotificationManager, mNotification, mContentTitle and mContentIntent, which are set in
 * createNotification, so calling them first throws NullPointerException. The three booleans fixed
 * in the constructor decide which defaults setRingTone replaces. completed and setRingTone each
 * rebuild the file path as external storage root, then the download_folder_name string, then the
 * title.
 */
package com.dortedex.shiaringtones.notificationhelper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dortedex.shiaringtones.R;

import java.io.File;

public class NotificationHelper {
    /**
     * Progress, completion and cancel all use this id, so they act on one status-bar entry. Every
     * instance starts with 1, so two helpers in use at the same time share that entry.
     */
    private int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private PendingIntent mContentIntent;
    /**
     * Holds the name passed to createNotification. It is both the progress title and the file name
     * inside the download folder.
     */
    private CharSequence mContentTitle;
    private Context mContext;
    /**
     * Set once in the constructor. These choose which of ringtone, alarm and notification sound
     * setRingTone assigns the downloaded file to.
     */
    boolean statusRingTone,statusAlarmTone,statusNotificationTone;

    public NotificationHelper(Context context, boolean statusRingTone,boolean statusAlarmTone,boolean statusNotificationTone) {
        this.mContext = context;
        this.statusRingTone=statusRingTone;
        this.statusAlarmTone=statusAlarmTone;
        this.statusNotificationTone=statusNotificationTone;
    }

    public void createNotification(String naatName) {
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = android.R.drawable.stat_sys_download;
        CharSequence tickerText = "Downloading";
        long when = System.currentTimeMillis();
        mNotification = new Notification(
                icon, tickerText, when);
        mContentTitle = naatName;
        CharSequence contentText = "0% complete";
        // An empty intent, so tapping the progress entry opens nothing in particular. completed
        // later replaces it with a view intent.
        Intent notificationIntent = new Intent();
        mContentIntent = PendingIntent.getActivity(
                mContext, 0, notificationIntent, 0);
        mNotification.setLatestEventInfo(
                mContext, mContentTitle, contentText, mContentIntent);
        // The ongoing flag stops the user from swiping the entry away while the download runs.
        // completed replaces it with FLAG_AUTO_CANCEL.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);


    }

    /**
     * Only the content text changes; the same Notification object is reposted under the same id,
     * so the entry updates in place. For example, 42 shows "42% complete". The value is not
     * range-checked and is shown as given.
     */
    public void progressUpdate(int percentageComplete) {
        CharSequence contentText = percentageComplete + "% complete";
        mNotification.setLatestEventInfo(mContext, mContentTitle, contentText,
                mContentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);

    }

    /**
     * Removes the progress entry without posting a failure notice. mNotificationManager is set
     * only in createNotification, so that call must come first.
     */
    public void failed() {
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    public void completed() {
        final Intent notificationIntent = new Intent();

        // Uri.parse of a plain path gives a URI with no scheme, so String.valueOf turns it back
        // into the same path text for the toast and the File below.
        Uri downloadFilePath = Uri.parse(Environment.getExternalStorageDirectory().
                getPath() + File.separator + mContext.getString(R.string.download_folder_name) +
                File.separator + mContentTitle);

        final Toast toastDownload = Toast.makeText(mContext, String.valueOf(downloadFilePath),
                Toast.LENGTH_LONG);
        toastDownload.show();
        // Keep re-showing the toast so the saved path stays visible longer
        new CountDownTimer(9000, 1000) {

            // The timer ticks about every 1000 ms across 9000 ms. Each tick, and the finish, calls
            // show again on the same Toast object.
            public void onTick(long millisUntilFinished) {
                toastDownload.show();
            }

            public void onFinish() {
                toastDownload.show();
            }
        }.start();

        notificationIntent.setAction(Intent.ACTION_VIEW);
        final File outputFile = new File(String.valueOf(downloadFilePath));
        notificationIntent.setDataAndType(Uri.fromFile(outputFile), "audio/*");

        // Replaces the empty intent from createNotification, so tapping the finished entry opens
        // the file.
        mContentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
        CharSequence contentText = mContext.getString(R.string.download_complete_text);
        CharSequence dialogTitle = mContext.getString(R.string.download_completed_noti_title);

        mNotification.setLatestEventInfo(mContext, dialogTitle, contentText, mContentIntent);
        // Plain assignment, not OR, drops FLAG_ONGOING_EVENT. The entry becomes dismissible and is
        // removed when tapped.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        // setRingTone runs only if at least one sound type was requested.
        if (statusRingTone || statusAlarmTone || statusNotificationTone)
        {
            setRingTone();
        }
    }

    /**
     * Chooses one of seven branches from the flags, most specific first: all three, then each
     * pair, then each single flag. Every branch does the same steps. It builds a MediaStore row
     * for the file whose IS_RINGTONE, IS_ALARM and IS_NOTIFICATION values match the chosen types.
     * It deletes any row with the same DATA path, inserts the new row, and sets the returned URI
     * as the system default for each chosen type.
     */
    public void setRingTone()
    {

        // This is the same path completed builds. A constructor result is never null, so every
        // downloadFilePath != null check below holds.
        File downloadFilePath = new File(Environment.getExternalStorageDirectory().getPath() +
                File.separator + mContext.getString(R.string.download_folder_name) +
                File.separator + mContentTitle);

        // Order matters here: the three-way test must come before the pairs, and the pairs before
        // the singles. Otherwise, for example, ringtone plus alarm would match the ringtone-only
        // branch and the alarm default would not be set.
        if (statusRingTone && statusAlarmTone && statusNotificationTone) {
            if (downloadFilePath != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DATA, downloadFilePath.getAbsolutePath());
                contentValues.put(MediaStore.MediaColumns.TITLE, mContentTitle + "");
                // The MIME type is audio/mpeg for every file, whatever its real format. ARTIST is
                // likewise the same fixed string in all branches.
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                contentValues.put(MediaStore.Audio.Media.ARTIST, "Noor Hassan");
                contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                contentValues.put(MediaStore.Audio.Media.IS_ALARM, true);
                contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);

                // getContentUriForPath picks the internal or the external audio table, depending
                // on whether the path is on external storage.
                Uri uriDownloadFile = MediaStore.Audio.Media.getContentUriForPath(downloadFilePath.getAbsolutePath());

                // Deleting any row with this DATA path first means that downloading the same file
                // again replaces its MediaStore entry instead of adding a second one.
                mContext.getContentResolver().delete(
                        uriDownloadFile,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[]{downloadFilePath.getAbsolutePath()});

                // insert returns the content URI of the new row. RingtoneManager stores that URI,
                // not the file path, as the default, and a null result would be passed on
                // unchanged.
                Uri newUri = mContext.getContentResolver().insert(uriDownloadFile,
                        contentValues);

                // setActualDefaultRingtoneUri writes to system settings, so the app needs
                // permission to modify them or these calls fail.
                RingtoneManager.setActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_RINGTONE, newUri);
                RingtoneManager.setActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_ALARM, newUri);
                RingtoneManager.setActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_NOTIFICATION, newUri);
            }
        }
        else if (statusRingTone && statusAlarmTone) {
            if (downloadFilePath != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DATA, downloadFilePath.getAbsolutePath());
                contentValues.put(MediaStore.MediaColumns.TITLE, mContentTitle + "");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                contentValues.put(MediaStore.Audio.Media.ARTIST, "Noor Hassan");
               
                // In this branch ringtone and alarm are true and notification is false, so the
                // current notification default is left unchanged.
                contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                contentValues.put(MediaStore.Audio.Media.IS_ALARM, true);
                contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
               

                Uri uriDownloadFile = MediaStore.Audio.Media.getContentUriForPath(downloadFilePath.getAbsolutePath());

                mContext.getContentResolver().delete(
                        uriDownloadFile,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[]{downloadFilePath.getAbsolutePath()});

                Uri newUri = mContext.getContentResolver().insert(uriDownloadFile,
                        contentValues);

                RingtoneManager.setActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_RINGTONE, newUri);
                RingtoneManager.setActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_ALARM, newUri);
                
            }
        }
        else if (statusRingTone && statusNotificationTone) {
            // Ringtone plus notification: IS_ALARM is false and only those two defaults are
            // replaced.
            if (downloadFilePath != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DATA, downloadFilePath.getAbsolutePath());
                contentValues.put(MediaStore.MediaColumns.TITLE, mContentTitle + "");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                contentValues.put(MediaStore.Audio.Media.ARTIST, "Noor Hassan");
                contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                contentValues.put(MediaStore.Audio.Media.IS_ALARM, false);
                contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);


                Uri uriDownloadFile = MediaStore.Audio.Media.getContentUriForPath(downloadFilePath.getAbsolutePath());

                mContext.getContentResolver().delete(
                        uriDownloadFile,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[]{downloadFilePath.getAbsolutePath()});

                Uri newUri = mContext.getContentResolver().insert(uriDownloadFile,
                        contentValues);

                RingtoneManager.setActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_RINGTONE, newUri);
                RingtoneManager.setActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_NOTIFICATION, newUri);
            }
        }

        else if (statusAlarmTone && statusNotificationTone) {
            // Alarm plus notification: IS_RINGTONE is false, so the phone ringtone default is left
            // as it was.
            if (downloadFilePath != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DATA, downloadFilePath.getAbsolutePath());
                contentValues.put(MediaStore.MediaColumns.TITLE, mContentTitle + "");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                contentValues.put(MediaStore.Audio.Media.ARTIST, "Noor Hassan");
                contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                contentValues.put(MediaStore.Audio.Media.IS_ALARM, true);
                contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);

                Uri uriDownloadFile = MediaStore.Audio.Media.getContentUriForPath(downloadFilePath.getAbsolutePath());

                mContext.getContentResolver().delete(
                        uriDownloadFile,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[]{downloadFilePath.getAbsolutePath()});

                Uri newUri = mContext.getContentResolver().insert(uriDownloadFile,
                        contentValues);

                RingtoneManager.setActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_ALARM, newUri);

                RingtoneManager.setActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_NOTIFICATION, newUri);
            }
        }

        else if (statusRingTone) {
            // Ringtone only: just the TYPE_RINGTONE default is replaced.
            if (downloadFilePath != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DATA, downloadFilePath.getAbsolutePath());
                contentValues.put(MediaStore.MediaColumns.TITLE, mContentTitle + "");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                contentValues.put(MediaStore.Audio.Media.ARTIST, "Noor Hassan");
                contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                contentValues.put(MediaStore.Audio.Media.IS_ALARM, false);
                contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);

                Uri uriDownloadFile = MediaStore.Audio.Media.getContentUriForPath(downloadFilePath.getAbsolutePath());

                mContext.getContentResolver().delete(
                        uriDownloadFile,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[]{downloadFilePath.getAbsolutePath()});

                Uri newUri = mContext.getContentResolver().insert(uriDownloadFile,
                        contentValues);

                RingtoneManager.setActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_RINGTONE, newUri);
            }
            
        }

        else if (statusAlarmTone)
        {
            // Alarm only: the flags are put in a different order, but the resulting row matches
            // the pattern of the other single-type branches.
            if (downloadFilePath != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DATA, downloadFilePath.getAbsolutePath());
                contentValues.put(MediaStore.MediaColumns.TITLE, mContentTitle + "");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                contentValues.put(MediaStore.Audio.Media.ARTIST, "Noor Hassan");
                contentValues.put(MediaStore.Audio.Media.IS_ALARM, true);
                contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);

                Uri uriDownloadFile = MediaStore.Audio.Media.getContentUriForPath(downloadFilePath.getAbsolutePath());

                mContext.getContentResolver().delete(
                        uriDownloadFile,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[]{downloadFilePath.getAbsolutePath()});

                Uri newUri = mContext.getContentResolver().insert(uriDownloadFile,
                        contentValues);

                RingtoneManager.setActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_ALARM, newUri);
            }
        }

        else if (statusNotificationTone) {
            // Notification only: just the TYPE_NOTIFICATION default is replaced.
            if (downloadFilePath != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DATA, downloadFilePath.getAbsolutePath());
                contentValues.put(MediaStore.MediaColumns.TITLE, mContentTitle + "");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                contentValues.put(MediaStore.Audio.Media.ARTIST, "Noor Hassan");
                 contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                 contentValues.put(MediaStore.Audio.Media.IS_ALARM, false);
                 contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);

                Uri uriDownloadFile = MediaStore.Audio.Media.getContentUriForPath(downloadFilePath.getAbsolutePath());

                mContext.getContentResolver().delete(
                        uriDownloadFile,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[]{downloadFilePath.getAbsolutePath()});

                Uri newUri = mContext.getContentResolver().insert(uriDownloadFile,
                        contentValues);

                RingtoneManager.setActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_NOTIFICATION, newUri);


            }
        }

        // Shown after whichever branch ran, whether or not insert or the default updates worked.
        // If setRingTone is called directly with all flags false, no branch runs and the toast
        // still appears.
        Toast.makeText(mContext,R.string.ringtone_set_successfully,Toast.LENGTH_LONG).show();

    }
}
