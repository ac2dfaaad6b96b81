/*
 * Shows a searchable list of audio files fetched from a server, with share and rate buttons and a
 * banner ad. onCreate binds the views and listeners, then checkInternetAndPullData either shows a
 * loading state and calls callApiForNaat or shows an offline message with a retry button. The
 * request callback parses the JSON reply with Gson into AudioFilesModel and, when its code is 200,
 * builds the adapter that afterTextChanged later filters. The retry button goes back through the
 * same check, so loading can be repeated after any failure.
 */
package com.dortedex.shiaringtones.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortedex.shiaringtones.R;
import com.dortedex.shiaringtones.adapter.AudioFilesViewAdapter;
import com.dortedex.shiaringtones.models.AudioFilesModel;
import com.dortedex.shiaringtones.volley.ParentActivity;
import com.dortedex.shiaringtones.volley.ServerCallbackVolley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AudioFilesView extends ParentActivity implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher {

    ListView listViewAudioFiles;
    ImageView imageViewRateApp, imageViewShareApp;
    EditText editTextSearch;
    AudioFilesViewAdapter audioFilesViewAdapter;
    Button buttonRetry;
    RelativeLayout layoutNoDataInternet;
    ProgressBar progressBarLoading;
    TextView textViewNotification;
    /**
     * Replaced whenever a non-null response arrives, even when the parsed code is not 200.
     */
    AudioFilesModel audioFilesModel;


    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_audiofile_view);
        listViewAudioFiles = findViewById(R.id.listViewAuthor);
        listViewAudioFiles.setOnItemClickListener(this);
        imageViewRateApp = findViewById(R.id.imageViewRating);
        imageViewShareApp = findViewById(R.id.imageViewShare);
        editTextSearch = findViewById(R.id.editText_search);
        buttonRetry = findViewById(R.id.retry);
        layoutNoDataInternet = findViewById(R.id.no_data_internet_layout);
        progressBarLoading = findViewById(R.id.progressBar);
        textViewNotification = findViewById(R.id.notification_text);
        editTextSearch.addTextChangedListener(this);
        buttonRetry.setOnClickListener(this);
        imageViewShareApp.setOnClickListener(this);
        imageViewRateApp.setOnClickListener(this);
        // Loads the list before the banner ad is requested.
        checkInternetAndPullData();

        adView = findViewById(R.id.adView);

        // A default request with no extra targeting options.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imageViewShare:
                String sharingText = getString(R.string.sharing_text);
                final Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                // With this flag, the share target is cleared from this task if the task is reset
                // from the launcher.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                // The text is sharing_text, a blank line, then a store link built from the package
                // name, so com.dortedex.shiaringtones ends the link as
                // ?id=com.dortedex.shiaringtones.
                i.putExtra(Intent.EXTRA_TEXT, sharingText + "\n\n Using: https://play.google.com/store/apps/details?id=" + this.getPackageName());
                // The chooser lets the user pick the sharing app each time, rather than reusing a
                // default.
                startActivity(Intent.createChooser(i, "Share link!"));
                break;
            case R.id.imageViewRating:
                Intent rateIntent;
                rateIntent = new Intent(Intent.ACTION_VIEW);
                // Any app that accepts the https store link can open this app's page, such as a
                // browser or the store app.
                rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName()));
                startActivity(rateIntent);
                break;
            case R.id.retry:
                // Retry runs the whole connectivity check again, so the loading state is shown
                // anew.
                checkInternetAndPullData();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the field itself rather than s, lowercased in the device locale before it is
        // passed to the adapter.
        String text = editTextSearch.getText().toString().toLowerCase(Locale.getDefault());
        // the adapter exists only once the file list has been loaded
        if (audioFilesViewAdapter != null) {
            audioFilesViewAdapter.filter(text);
        }
    }

    //check if device is connected, then load the list or show the offline state
    private void checkInternetAndPullData() {
        // isConnected is inherited from ParentActivity.
        if (isConnected()) {
            // Loading state: the status layout stays visible but shows the spinner and a wait
            // message in place of the retry button.
            buttonRetry.setVisibility(View.GONE);
            listViewAudioFiles.setVisibility(View.GONE);
            layoutNoDataInternet.setVisibility(View.VISIBLE);
            progressBarLoading.setVisibility(View.VISIBLE);
            textViewNotification.setText(getString(R.string.loading_wait_txt));
            textViewNotification.setVisibility(View.VISIBLE);
            callApiForNaat();
        } else {
            // Offline state: the same layout shows the retry button and no request is sent.
            listViewAudioFiles.setVisibility(View.GONE);
            layoutNoDataInternet.setVisibility(View.VISIBLE);
            progressBarLoading.setVisibility(View.GONE);
            buttonRetry.setVisibility(View.VISIBLE);
            textViewNotification.setText(getString(R.string.internet_is_not_connected));
            textViewNotification.setVisibility(View.VISIBLE);
        }
    }


    //get audio file list from server
    public void callApiForNaat() {


        // Sent as form parameters: request=listFolderFiles plus the audio directory from string
        // resources.
        Map<String, String> params = new HashMap<String, String>();
        params.put("request", "listFolderFiles");
        params.put("directory", getString(R.string.get_audios_path));
        postRequest(getString(R.string.api_url), "AuthorNamesModel", params,
                new ServerCallbackVolley() {
                    @Override
                    public void onCallComplete(String response) {
                        // A null response counts as a server failure and restores the retry layout
                        // with the cannot_connect_server message.
                        if (response == null) {
                            listViewAudioFiles.setVisibility(View.GONE);
                            layoutNoDataInternet.setVisibility(View.VISIBLE);
                            progressBarLoading.setVisibility(View.GONE);
                            buttonRetry.setVisibility(View.VISIBLE);
                            textViewNotification.setText(getString(R.string.cannot_connect_server));
                            textViewNotification.setVisibility(View.VISIBLE);
                        } else {
                            // The status layout is hidden before parsing, so a reply whose code is
                            // not 200 leaves the list showing its previous adapter, or nothing on
                            // the first load.
                            layoutNoDataInternet.setVisibility(View.GONE);
                            listViewAudioFiles.setVisibility(View.VISIBLE);
                            Gson gson = new Gson();
                            audioFilesModel = gson.fromJson(response, AudioFilesModel.class);
                            // Gson returns null for an empty response string, hence the null check
                            // before reading the code.
                            if (audioFilesModel != null && audioFilesModel.getCode() == 200) {
                                // Each successful reply builds a fresh adapter, and later searches
                                // filter this newest list.
                                audioFilesViewAdapter = new AudioFilesViewAdapter(AudioFilesView.this,audioFilesModel.getResult().getFiles());
                                listViewAudioFiles.setAdapter(audioFilesViewAdapter);
                            }


                        }
                    }
                });
    }


}
