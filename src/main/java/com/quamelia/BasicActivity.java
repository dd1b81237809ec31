/*
 * Base for screen activities: setupInitialData fetches a screen file by its landing name and saves
 * it with FileHandler. On a first opening only, it then has the subclass read and show the file
 * and loads the background with Picasso. Subclasses answer hasData, so a failed fetch or save
 * shows the not-loaded message only while nothing is on screen. handleEvent opens a new
 * LandingActivity for a tapped element.
 */
package com.quamelia;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.ApiServiceAdapter;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.FileHandler;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/** Downloads and stores screen files, shows a screen's background, opens tapped elements' screens. */
public abstract class BasicActivity extends AppCompatActivity {

    /**
     * Whether a screen is already shown; failure checks it so that a failed refresh stays silent.
     */
    protected abstract boolean hasData();

    protected abstract void setupData(String landing);

    /**
     * Background file name within the clients folder, or null to load none.
     */
    protected abstract String getBackgroundFileName();

    /** Fetches the screen file in the background and stores it; when firstTime, then shows it. */
    protected void setupInitialData(final String landing, final boolean firstTime) {
        ApiServiceAdapter.getInstance(true).getFile(landing, new Callback<Response>() {
            @Override
            public void success(Response response, Response raw) {
                try {
                    byte[] data = ((TypedByteArray) response.getBody()).getBytes();
                    new FileHandler(BasicActivity.this).saveFile(landing, data);
                } catch (IOException e) {
                    // A failed save counts as a failed fetch, and the return keeps firstTime from
                    // showing a file that was never stored.
                    failure(null);
                    return;
                }
                // When false, the stored screen is already shown, so the fresh copy is only saved
                // and appears on the next opening.
                if (firstTime) {
                    setupData(landing);
                    setupBackground();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!hasData()) {
                    Toast.makeText(BasicActivity.this, R.string.screen_not_loaded, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    protected void setupBackground() {
        if (getBackgroundFileName() != null) {
            Picasso.with(this).load(new NetUtils().getBaseURL() + "clients/dpfdl4211/" + getBackgroundFileName())
                    .into((ImageView) findViewById(R.id.ivBackground));
        }
    }

    protected void handleEvent(ScreenElement element) {
        // Elements without a landing, such as the test's About entry, ignore taps.
        if (element.getLanding() != null) {
            startActivity(new Intent(this, LandingActivity.class)
                    .putExtra("landing", element.getLanding()).putExtra("title", element.getTitle()));
        }
    }
}
