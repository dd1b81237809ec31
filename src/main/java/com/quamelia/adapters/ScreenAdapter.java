/*
 * Lists screen elements as rows with a title, an optional count badge and an optional icon loaded
 * by Picasso. Building the adapter starts one background thread per element that has a counter
 * URL. Each thread fetches its URL, stores the summed count in preferences under that URL and
 * posts a message that redraws the list. getView never fetches; it reads whatever count is stored,
 * so badges change only after a fetch finishes and the list is redrawn.
 */
package com.quamelia.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.quamelia.R;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;

import java.io.File;
import java.util.List;

public class ScreenAdapter extends BaseAdapter {

    private static final String TAG = "ScreenAdapter";
    private List<ScreenElement> screenElements;
    private Context context;
    private AppPreferences preferences;


    public ScreenAdapter(Context context, List<ScreenElement> elements) {
        preferences = new AppPreferences(context);
        this.context = context;
        this.screenElements = elements;

        // The element list must be non-null; fetches start here, once per adapter, not on each
        // redraw.
        for (ScreenElement element :screenElements) {
            if(element.getCounter() != null) {
                setupCountFetch(element.getCounter());
            }
        }

    }

    @Override
    public int getCount() {
        return screenElements.size();
    }

    @Override
    public Object getItem(int position) {
        return screenElements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions, so an id stays tied to an element only while the list is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        ViewHolder holder;
        // Recycled rows reuse the holder kept in the view's tag, so the layout is inflated and
        // bound only for new rows.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_screen, null);
            holder  = new ViewHolder(view);
            view.setTag(holder);
        }else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }


        final ScreenElement screenElement = (ScreenElement) getItem(position);
        holder.tvtitle.setText(screenElement.getTitle());

        // The badge shows only for a logged-in user (non-null username) whose stored count for
        // this counter URL is not "0"; a stored "8" shows as "8".
        if(screenElement.getCounter()!=null && preferences.getUsername()!=null &&
                !preferences.getValueForKey(screenElement.getCounter()).equals("0")){
            holder.tvCount.setVisibility(View.VISIBLE);
            holder.tvCount.setText(preferences.getValueForKey(screenElement.getCounter()));
        }else {
            holder.tvCount.setVisibility(View.GONE);
        }

        Picasso picasso = Picasso.with(context);
        picasso.setIndicatorsEnabled(false);
        if (screenElement.getIcon() != null && !screenElement.getIcon().isEmpty()) {
            String iconUrl;
            // With the client-updates flag "Y", icons come from newicons/<icon color>/<icon>; any
            // other value uses the fixed client folder under clients.
            if (preferences.getClientUpdatesApp().equals("Y")) {
                iconUrl = new NetUtils().getBaseURL() + "newicons" + File.separator +
                        preferences.getIconColor() + File.separator + screenElement.getIcon();
            } else {
                iconUrl = new NetUtils().getBaseURL() + "clients" + File.separator + "dpfdl4211" +
                        File.separator + screenElement.getIcon();
            }
            picasso.load(iconUrl).placeholder(R.drawable.ic_loading).into(holder.ivIcon);
            holder.ivIcon.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE rather than GONE keeps the icon's space, so rows without icons keep the
            // same layout.
            holder.ivIcon.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    private void setupCountFetch(final String url) {
        // Without a username no fetch runs, matching getView, which hides badges in that case.
        if (preferences.getUsername() == null) {
            return;
        }

        // The Handler binds to the looper of the thread building the adapter, so
        // notifyDataSetChanged runs there rather than on the fetch thread; only message 1 redraws.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    ScreenAdapter.this.notifyDataSetChanged();
                }
            }
        };
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                String result = NetUtils.executeGetRequest(url);
                if (result != null) {
                    // Response is a comma-separated list of counts; store their sum
                    String[] queues = result.split(",");
                    int count = 0;
                    for (String queue : queues) {
                        // For example, "3, 5,0" is stored as "8". A piece that is not an integer
                        // ends the fetch, so no message is sent and the cached count stays.
                        try {
                            count += Integer.parseInt(queue.trim());
                        } catch (NumberFormatException e) {
                            return;
                        }
                    }
                    // The key is the counter URL itself, the same key getView reads back.
                    preferences.setKeyValue(url,  count + "");
                    handler.sendEmptyMessage(1);
                } else {
                    // Message 0 is ignored by the handler, so a failed request leaves the list as
                    // it is.
                    handler.sendEmptyMessage(0);
                }
            }
        };
        thread.start();
    }

    /**
     * Holds the three row views, bound once per inflated row, so getView skips repeated view
     * lookups.
     */
    static class ViewHolder{

        @BindView(R.id.tvTitle)
        TextView tvtitle;

        @BindView(R.id.ivItem)
        ImageView ivIcon;

        @BindView(R.id.tvCount)
        TextView tvCount;

        public ViewHolder(View view){
            ButterKnife.bind(this, view);
        }
    }
}
