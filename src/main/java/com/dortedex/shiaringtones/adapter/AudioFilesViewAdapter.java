/*
 * Backs a list of downloadable audio files: each row shows a duration and a shortened name,
 * streams the file in an external player, downloads it to a folder on external storage, or sets it
 * as ringtone, alarm or notification sound. A row's download and settings handlers store that
 * row's index in the shared position field before a DownloadTask is built, because the task's
 * constructor reads its file from that field. filter rebuilds the shown list from a snapshot taken
 * in the constructor. Downloads run on AsyncTask in DownloadTask, and setRingTone registers a
 * downloaded file with MediaStore and makes it the default for the chosen kinds.
 */
package com.dortedex.shiaringtones.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortedex.shiaringtones.R;
import com.dortedex.shiaringtones.models.AudioFilesModel;
import com.dortedex.shiaringtones.notificationhelper.NotificationHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AudioFilesViewAdapter extends BaseAdapter {

    // Declare Variables
    Context context;
    /**
     * The list passed to the constructor, kept by reference; getView and the click handlers read
     * it, and filter clears and refills it in place, so the caller's list changes too.
     */
    List<AudioFilesModel.File> listAudioFiles;
    /**
     * Copy of every file taken at construction; filter always rebuilds from it, so entries hidden
     * by a search come back when the query is emptied.
     */
    List<AudioFilesModel.File> allAudioFiles;
    /**
     * Index of the row whose download or settings icon was last clicked; DownloadTask's
     * constructor and the settings dialog's done handler read it, so it must be set before either
     * of them runs.
     */
    int position;

    /**
     * Caches a row's child views in the row's tag so that a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView textViewDuration;
        TextView textViewNaatName;
        ImageView imageViewDownload;
        ImageView imageViewPlay;
        RelativeLayout layoutNaat;
        ImageView imageViewSetting;
    }

    public AudioFilesViewAdapter(Context mContext, List<AudioFilesModel.File> listAudioFiles) {
        context = mContext;
        this.listAudioFiles = listAudioFiles;
        allAudioFiles = new ArrayList<AudioFilesModel.File>();
        allAudioFiles.addAll(listAudioFiles);
    }

    @Override
    public int getCount() {
        // The count follows the filtered list, so after filter the list view shows only the
        // matches.
        return listAudioFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            mView = inflater.inflate(R.layout.singlerow_audiofile, null);
            // Locate the views in the row layout
            holder.textViewDuration = mView.findViewById(R.id.tvAuthorName);
            holder.textViewDuration.setText("   " +listAudioFiles.get(position).getDuration());
            holder.textViewNaatName = mView.findViewById(R.id.tvNaatName);
            holder.imageViewDownload = mView.findViewById(R.id.imageViewDownload);
            holder.imageViewPlay = mView.findViewById(R.id.imageView_play);
            holder.layoutNaat = mView.findViewById(R.id.layoutNaat);
            holder.imageViewSetting = mView.findViewById(R.id.imageView_setting);
            mView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textViewDuration.setText("   " + listAudioFiles.get(position).getDuration());
        // Names longer than five characters lose their last four, taken as the extension:
        // "song.mp3" (8 characters) shows as "song". A name of five characters or fewer, such as
        // "a.mp3", is shown whole.
        if (listAudioFiles.get(position).getName().length() > 5)
            holder.textViewNaatName.setText(listAudioFiles.get(position).getName().subSequence(0, listAudioFiles.get(position).getName().length() - 4));
        else
            holder.textViewNaatName.setText(listAudioFiles.get(position).getName());

        // Capture button clicks on ListView items
        holder.imageViewDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored before the dialog opens, because the DownloadTask built on YES reads the
                // file at this index.
                AudioFilesViewAdapter.this.position = position;
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                // Setting Dialog Title
                alertDialog.setTitle("Downloading");
                // Setting Dialog Message
                alertDialog.setMessage("Are you sure you want download this file?");
                // Setting Icon to Dialog
                alertDialog.setIcon(R.mipmap.ic_launcher);

                // Setting Positive "Yes" Btn
                alertDialog.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Storage must be mounted; otherwise a toast is shown and no task
                                // starts.
                                if (isExternalStorageWritable()) {
                                    // All three flags false: the file is only downloaded, and
                                    // NotificationHelper receives no tone choice.
                                    new DownloadTask(context,false,false,false).execute();
                                } else {
                                    Toast.makeText(context, R.string.enough_space, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                // Setting Negative "NO" Btn
                alertDialog.setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                // Showing Alert Dialog
                alertDialog.show();
            }
        });
        holder.imageViewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isConnected()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Spaces become %20 and the server's filesystem prefix is swapped for the web
                    // host prefix, turning the stored path into a URL an external player can
                    // stream. The row click below and DownloadTask use the same rewrite.
                    Uri data = Uri.parse((listAudioFiles.get(position).getUrl()).replaceAll(" ", "%20").replace("//home/samplesite/public_html/", "http://samplesite.example/"));
                    intent.setDataAndType(data, "audio/mp3");
                    try {
                        // If no installed app handles viewing audio/mp3, the exception is caught
                        // and logged, and nothing is shown to the user.
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Not connected to internet", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Tapping anywhere on the row does the same as the play icon.
        holder.layoutNaat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isConnected()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri data = Uri.parse((listAudioFiles.get(position).getUrl()).replaceAll(" ", "%20").replace("//home/samplesite/public_html/", "http://samplesite.example/"));
                    intent.setDataAndType(data, "audio/mp3");
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Not connected to internet", Toast.LENGTH_LONG).show();
                }
            }
        });
        holder.imageViewSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored for the done handler, which reads it later through
                // AudioFilesViewAdapter.this.position.
                AudioFilesViewAdapter.this.position = position;
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_screen);
                //taking care of the divider
                final int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                final View divider = dialog.findViewById(dividerId);
                if (divider != null) {
                    divider.setBackgroundColor(Color.TRANSPARENT);
                }
                // A transparent window background and MATCH_PARENT sizes let the popup layout fill
                // the screen and draw its own look.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setAttributes(params);
                dialog.setCancelable(true);
                final CheckBox checkBoxRingTone = dialog.findViewById(R.id.checkbox_ring_tone);
                final CheckBox checkBoxAlarmTone = dialog.findViewById(R.id.checkbox_alarm_tone);
                final CheckBox checkBoxNotificationTone = dialog.findViewById(R.id.checkbox_notification_tone);
                ImageView imageViewDone = dialog.findViewById(R.id.imageView_done);
                imageViewDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The download folder under the external storage root, created if missing;
                        // DownloadTask writes to this same path.
                        final File file = new File(Environment.getExternalStorageDirectory().getPath(), File.separator + context.getString(R.string.download_folder_name));
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        String filePath = file + File.separator + listAudioFiles.get(AudioFilesViewAdapter.this.position).getName();
                        final File downloadedFile = new File(filePath);
                        // A file already in the folder is used directly without downloading. The
                        // containment check rejects names such as "../x.mp3" that would resolve
                        // outside the folder.
                        if (downloadedFile.exists() && isInsideFolder(file, downloadedFile)) {
                            // With no box checked nothing is set, and the dialog just closes.
                            if (checkBoxRingTone.isChecked() || checkBoxAlarmTone.isChecked() || checkBoxNotificationTone.isChecked()) {
                                setRingTone(context, checkBoxRingTone.isChecked(), checkBoxAlarmTone.isChecked(), checkBoxNotificationTone.isChecked(), listAudioFiles.get(AudioFilesViewAdapter.this.position).getName());
                            }
                        } else {
                            if (isExternalStorageWritable()) {
                                if (checkBoxRingTone.isChecked() || checkBoxAlarmTone.isChecked() || checkBoxNotificationTone.isChecked()) {
                                    Toast.makeText(context, R.string.ringtone_willbe_set, Toast.LENGTH_LONG).show();
                                    // The file is not present yet, so it is downloaded first, and
                                    // the three choices travel with the task to
                                    // NotificationHelper.
                                    new DownloadTask(context,checkBoxRingTone.isChecked(), checkBoxAlarmTone.isChecked(), checkBoxNotificationTone.isChecked()).execute();
                                }
                            } else {
                                Toast.makeText(context, R.string.enough_space, Toast.LENGTH_LONG).show();
                            }
                        }
                        // Dismissed on every path, including no box checked and storage not
                        // mounted.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        return mView;
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The separator
     * appended to the base keeps a sibling such as "/sd/Tones2/a.mp3" from matching the folder
     * "/sd/Tones". If canonicalization throws, the child counts as outside.
     */
    private static boolean isInsideFolder(File folder, File child) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return child.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True only when there is an active network and it reports connected; getActiveNetworkInfo
     * returns null when no network is active.
     */
    private boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts as writable, so the read-only mounted state returns false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    // Filters the list for searching
    public void filter(String charText) {
        // The query is lowercased in the default locale and matched as a substring of each
        // lowercased name, so "ALI" finds "Ali Tone.mp3".
        charText = charText.toLowerCase(Locale.getDefault());
        // The shown list is cleared before refilling; an empty query restores every file from the
        // snapshot.
        listAudioFiles.clear();
        if (charText.length() == 0) {
            listAudioFiles.addAll(allAudioFiles);
        } else {
            for (AudioFilesModel.File audioFile : allAudioFiles) {
                if (audioFile.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    listAudioFiles.add(audioFile);
                }
            }
        }
        // Tells the list view to redraw with the new count and rows.
        notifyDataSetChanged();
    }

    /**
     * Writes a MediaStore audio row for the file named mContentTitle in the download folder, flags
     * it as ringtone, alarm or notification according to the three booleans, then makes the new
     * row's uri the default for each chosen type. The branches test all three flags first, then
     * the pairs, then single flags; because they are chained with else-if, a wider combination
     * must stay above its subsets or it would fall into a narrower branch.
     */
    public void setRingTone(Context mContext, boolean statusRingTone, boolean statusAlarmTone, boolean statusNotificationTone, String mContentTitle) {
        File downloadFilePath = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + mContext.getString(R.string.download_folder_name) + File.separator + mContentTitle);
        // Example: ring, alarm and notification all true takes this branch and sets all three
        // defaults to one uri.
        if (statusRingTone && statusAlarmTone && statusNotificationTone) {
            if (downloadFilePath != null) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, downloadFilePath.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, "" + mContentTitle);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                values.put(MediaStore.Audio.Media.ARTIST, "Sample Artist");
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                Uri uriDownloadFile = MediaStore.Audio.Media.getContentUriForPath(downloadFilePath.getAbsolutePath());
                // Deleting any row already holding this path stops repeated setting of the same
                // file from piling up duplicate rows; the insert then returns a fresh uri.
                mContext.getContentResolver().delete(uriDownloadFile, MediaStore.MediaColumns.DATA + "=?", new String[]{downloadFilePath.getAbsolutePath()});
                Uri newUri = mContext.getContentResolver().insert(uriDownloadFile, values);
                // The uri returned by the insert is what the system stores as the default sound.
                RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE, newUri);
                RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_ALARM, newUri);
                RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION, newUri);
            }
        } else if (statusRingTone && statusAlarmTone) {
            if (downloadFilePath != null) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, downloadFilePath.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, "" + mContentTitle);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                values.put(MediaStore.Audio.Media.ARTIST, "Sample Artist");
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                Uri uriDownloadFile = MediaStore.Audio.Media.getContentUriForPath(downloadFilePath.getAbsolutePath());
                mContext.getContentResolver().delete(uriDownloadFile, MediaStore.MediaColumns.DATA + "=?", new String[]{downloadFilePath.getAbsolutePath()});
                Uri newUri = mContext.getContentResolver().insert(uriDownloadFile, values);
                RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE, newUri);
                RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_ALARM, newUri);
            }
        } else if (statusRingTone && statusNotificationTone) {
            if (downloadFilePath != null) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, downloadFilePath.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, "" + mContentTitle);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                values.put(MediaStore.Audio.Media.ARTIST, "Sample Artist");
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                Uri uriDownloadFile = MediaStore.Audio.Media.getContentUriForPath(downloadFilePath.getAbsolutePath());
                mContext.getContentResolver().delete(uriDownloadFile, MediaStore.MediaColumns.DATA + "=?", new String[]{downloadFilePath.getAbsolutePath()});
                Uri newUri = mContext.getContentResolver().insert(uriDownloadFile, values);
                RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE, newUri);
                RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION, newUri);
            }
        } else if (statusAlarmTone && statusNotificationTone) {
            if (downloadFilePath != null) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, downloadFilePath.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, "" + mContentTitle);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                values.put(MediaStore.Audio.Media.ARTIST, "Sample Artist");
                values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                Uri uriDownloadFile = MediaStore.Audio.Media.getContentUriForPath(downloadFilePath.getAbsolutePath());
                mContext.getContentResolver().delete(uriDownloadFile, MediaStore.MediaColumns.DATA + "=?", new String[]{downloadFilePath.getAbsolutePath()});
                Uri newUri = mContext.getContentResolver().insert(uriDownloadFile, values);
                RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_ALARM, newUri);
                RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION, newUri);
            }
        } else if (statusRingTone) {
            if (downloadFilePath != null) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, downloadFilePath.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, "" + mContentTitle);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                values.put(MediaStore.Audio.Media.ARTIST, "Sample Artist");
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                Uri uriDownloadFile = MediaStore.Audio.Media.getContentUriForPath(downloadFilePath.getAbsolutePath());
                mContext.getContentResolver().delete(uriDownloadFile, MediaStore.MediaColumns.DATA + "=?", new String[]{downloadFilePath.getAbsolutePath()});
                Uri newUri = mContext.getContentResolver().insert(uriDownloadFile, values);
                RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE, newUri);
            }
        } else if (statusAlarmTone) {
            if (downloadFilePath != null) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, downloadFilePath.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, "" + mContentTitle);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                values.put(MediaStore.Audio.Media.ARTIST, "Sample Artist");
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                Uri uriDownloadFile = MediaStore.Audio.Media.getContentUriForPath(downloadFilePath.getAbsolutePath());
                mContext.getContentResolver().delete(uriDownloadFile, MediaStore.MediaColumns.DATA + "=?", new String[]{downloadFilePath.getAbsolutePath()});
                Uri newUri = mContext.getContentResolver().insert(uriDownloadFile, values);
                RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_ALARM, newUri);
            }
        } else if (statusNotificationTone) {
            if (downloadFilePath != null) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, downloadFilePath.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, "" + mContentTitle);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                values.put(MediaStore.Audio.Media.ARTIST, "Sample Artist");
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                Uri uriDownloadFile = MediaStore.Audio.Media.getContentUriForPath(downloadFilePath.getAbsolutePath());
                mContext.getContentResolver().delete(uriDownloadFile, MediaStore.MediaColumns.DATA + "=?", new String[]{downloadFilePath.getAbsolutePath()});
                mContext.getContentResolver().delete(uriDownloadFile, MediaStore.MediaColumns.DATA + "=?", new String[]{downloadFilePath.getAbsolutePath()});
                Uri newUri = mContext.getContentResolver().insert(uriDownloadFile, values);
                RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION, newUri);
            }
        }
        // Shown after the branch chain, whichever branch ran.
        Toast.makeText(mContext, R.string.ringtone_set_successfully, Toast.LENGTH_LONG).show();
    }

    /*
     * Downloads the audio file selected when the task is made into the download folder,
     * reporting progress through a notification; a failed download is dropped and reported.
     */
    public class DownloadTask extends AsyncTask<Integer, Integer, Void> {
        private NotificationHelper mNotificationHelper;
        private final AudioFilesModel.File audioFile;
        Context context;
        SharedPreferences.Editor editor;
        SharedPreferences settings;
        private static final String PREFERENCE_FILE = "preference";
        private static final String ISDOWNLOADED = "isdownloaded";

        /**
         * Reads listAudioFiles.get(position) now, so the file stays fixed even if filter or
         * another click later changes the list or position; position must already point at the
         * chosen row.
         */
        public DownloadTask(Context context,boolean statusRingTone, boolean statusAlarmTone,boolean statusNotificationTone) {
            this.context = context;
            audioFile = listAudioFiles.get(position);
            mNotificationHelper = new NotificationHelper(context , statusRingTone , statusAlarmTone ,statusNotificationTone);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the notification exists before
            // any progress is reported.
            mNotificationHelper.createNotification(audioFile.getName());
        }

        @Override
        protected Void doInBackground(Integer... args) {
            File partFile = null;
            try {
                // Same path-to-URL rewrite as playback.
                String fileUrl = (audioFile.getUrl()).replaceAll(" ", "%20").replace("//home/samplesite/public_html/", "http://samplesite.example/");
                Log.e("PAth", fileUrl);
                URL url = new URL(fileUrl);
                URLConnection connection = url.openConnection();
                connection.connect();
                // Get file length
                int lengthOfFile = connection.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lengthOfFile);

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream());
                // Output stream to write file

                File file = new File(Environment.getExternalStorageDirectory().getPath(), File.separator + context.getString(R.string.download_folder_name));
                if (!file.exists()) {
                    file.mkdir();
                }
                // The name supplied with the file is resolved inside the download folder. A name
                // that escapes it closes the input and throws, so the catch treats it as a failed
                // download; partFile is still null there, so no file is deleted.
                File outputFile = new File(file, audioFile.getName());
                if (!isInsideFolder(file, outputFile)) {
                    input.close();
                    throw new IOException("Invalid file name: " + audioFile.getName());
                }
                OutputStream output = new FileOutputStream(outputFile);
                // Recorded only after the output stream is open, so the catch deletes only a file
                // this task opened for writing.
                partFile = outputFile;

                byte data[] = new byte[1024];

                long total = 0;
                int count;
                // Reads up to 1024 bytes per pass. Progress is total*100/length: 256000 of 1024000
                // bytes gives 25. total is a long, so total*100 stays exact for files over about
                // 21 MB, where an int would overflow.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // reporting the progress
                    Log.d("%Percentage%", "" + (int) ((total * 100) / lengthOfFile));
                    onProgressUpdate((int) ((total * 100) / lengthOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // Any exception, from the URL, the connection, the name check or the write, ends
                // here.
                Log.e("ZIP UTILL", e.toString());
                // a part of the file is not taken for the whole, and no completion is reported
                if (partFile != null) {
                    partFile.delete();
                }
                // cancel(false) marks the task cancelled without interrupting it, so after this
                // method returns AsyncTask calls onCancelled instead of onPostExecute.
                cancel(false);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            mNotificationHelper.progressUpdate(progress[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs only when the task was not cancelled, that is, when every byte was written and
            // the streams closed.
            mNotificationHelper.completed();
        }

        @Override
        protected void onCancelled() {
            // Reached when doInBackground cancelled the task after an error; the notification is
            // marked failed and the user is told.
            mNotificationHelper.failed();
            Toast.makeText(context, "Download failed", Toast.LENGTH_LONG).show();
        }
    }
}
