/*
 * Shows a static screen from the activity_huginn layout with a back button and one invite button.
 * The toolbar back button and the system back action both end the activity through
 * onCloseSettings. The invite button passes a web address to whatever app handles ACTION_VIEW.
 */
package com.dorlaria.learnoldnorsefree;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

public class Huginn extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huginn);

        ImageButton backButton = findViewById(R.id.back_button_imageView);
        backButton.setOnClickListener(view -> {
            onCloseSettings();
        });






        ScrollView settingsScrollView = findViewById(R.id.settings_scrollView);
        RelativeLayout textOnlyScrollView = findViewById(R.id.text_only_scrollView);


        CardView toolbar = findViewById(R.id.toolbar);

        Norse norse = new Norse();

        settingsScrollView.getViewTreeObserver()
                .addOnScrollChangedListener(() -> settingsScrollView.getScrollY());



        AppCompatButton huginnInviteAppCompatButton = findViewById(R.id.huginn_invite_appCompatButton);
        huginnInviteAppCompatButton.setOnClickListener(view -> {
            // If no installed app can handle the view intent, startActivity throws
            // ActivityNotFoundException, and it is not caught here.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://discord.com/application-directory/YOUR_DISCORD_APPLICATION_ID")));
        });

        OnBackPressedCallback pressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onCloseSettings();
            }
        };
        // Registering the callback with this activity as the LifecycleOwner removes it when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, pressedCallback);

    }

    public void onCloseSettings(){
        finish();
    }
}
