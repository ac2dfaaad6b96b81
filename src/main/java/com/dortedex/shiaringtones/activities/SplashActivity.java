package com.dortedex.shiaringtones.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a push message's tap hands on the app that it announces: open its store page instead of the list
        String newAppName = getIntent().getStringExtra("newAppName");
        if (newAppName != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + newAppName)));
        } else {
            startActivity(new Intent(this, AudioFilesView.class));
        }
        finish();
    }
}
