/*
 * Shows a landing screen read from a locally cached file as a list of screen elements, a banner
 * image and a title, and hands the background file name to the base activity. onCreate reads the
 * landing name and title from the launching intent. When the cached file exists it builds the list
 * right away, and it tells setupInitialData whether that file is missing. Row clicks go to
 * handleEvent with the tapped element.
 */
package com.quamelia;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;

import java.io.File;

public class LandingActivity extends BasicActivity {

    private static final String TAG = "LandingActivity";
    private String landing;
    private String bgFileName;

    @BindView(R.id.listView)
    ListView listView;

    @BindView(R.id.imageViewBanner)
    ImageView imageViewBanner;

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    private ScreenAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        ButterKnife.bind(this);
        // Both extras must be present, since getExtras() is read without a null check; "landing"
        // names the cached screen file used by every later lookup.
        landing =  getIntent().getExtras().getString("landing");
        String title = getIntent().getExtras().getString("title");
        getSupportActionBar().setTitle(title);
        setupUI();
        // With a cached file the list is filled before setupInitialData runs, which then gets
        // false; without one the list stays empty and it gets true.
        if(new FileHandler(this).fileExists(landing)){
            setupData(landing);
            setupInitialData(landing, false);
        }else {
            setupInitialData(landing, true);
        }
        setupBackground();
    }

    @Override
    protected boolean hasData() {
        return new FileHandler(this).fileExists(landing);
    }

    private void setupUI() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ScreenElement screenElement = (ScreenElement) adapter.getItem(position);
                handleEvent(screenElement);
            }
        });
    }

    @Override
    protected void setupData(String landingName) {
        Screen screen =   new FileHandler(LandingActivity.this).getScreen(landing);
        AppPreferences prefs = new AppPreferences(getApplicationContext());
        String securityLevel = prefs.getSecurityLevel();
        if (screen != null && screen.getScreenElements() != null) {
            // Non-admin users don't get the admin messaging entry
            if (securityLevel != null && !securityLevel.equals("admin")) {
                // Only the first element is checked, by exact title, and a null security level
                // keeps it.
                if (screen.getScreenElements().size() > 0
                        && screen.getScreenElements().get(0).getTitle().equals("Messaging (Admin Only)")) {
                    screen.getScreenElements().remove(0);
                }
            }
            adapter = new ScreenAdapter(this, screen.getScreenElements());
            listView.setAdapter(adapter);
            // The listener looks up the adapter field at click time, so clicks reach the adapter
            // just built.
            setupUI();
        }
        if (screen == null) {
            return;
        }
        Picasso picasso = Picasso.with(this);
        picasso.setIndicatorsEnabled(false);
        // The banner URL joins the base URL, "clients", a fixed client segment and the screen's
        // image3 name with File.separator, which is "/" on Android.
        String url = new NetUtils().getBaseURL() + "clients" + File.separator+"dpfdl4211" + File.separator + screen.getImage3();
        picasso.load(url).into(imageViewBanner);
        // bgFileName is only set here, so getBackgroundFileName returns null until a screen has
        // been read.
        bgFileName = screen.getImage2();
        tvTitle.setText(screen.getName());
    }

    @Override
    protected String getBackgroundFileName() {
        return bgFileName;
    }
}
