package com.eldalia.android.greenmonster.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.ShowApplication;
import com.eldalia.android.greenmonster.activity.PlayerActivity;
import com.eldalia.android.greenmonster.model.Episode;
import com.eldalia.android.greenmonster.model.Segment;
import com.eldalia.android.greenmonster.view.wrappers.SegmentCellViewWrapper;
import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Lists an episode's segments. Tapping one opens the player on just that segment.
 */
public class EpisodeSegments extends LinearLayout {
    // our segments library
    private List<Segment> _segments = null;
    private ListView _list;
    
    // the episode we are looking at
    private Episode _episode;
    
    public EpisodeSegments(Context context) {
        super(context);
        init(context);
    }
    
    public EpisodeSegments(Context context, AttributeSet attributes) {
        super(context, attributes);
        init(context);
    }
    
    private void init(Context context) {
        // inflate the layout
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.episode_segments, this, true);
        
        // hook our pointers
        _list = (ListView)findViewById(android.R.id.list);
        
        // do our best to keep scrolling on the page proper
        _list.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        
        // set a onclick listener so we respond to user ui events
        _list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                Log.d("EpisodeSegments", "onItemClick(v=" + v + ", position=" + position + ", id=" + id + ")");
                // With no segments the only row is the empty-message row, so a tap on it does
                // nothing.
                if (_segments == null || _segments.size() == 0) { return; }

                Segment segment = _segments.get(position);

                int startTime = segment.getTimecode();
                // The next segment's timecode ends this one. The last segment gets -1 for its end.
                int endTime = (_segments.size() > position+1 ? _segments.get(position+1).getTimecode() : -1);

                // open the player activity on the segment
                Intent i = new Intent(context, PlayerActivity.class);

                // what's the user's default selected quality
                SharedPreferences prefs = getContext().getSharedPreferences("playback", Context.MODE_PRIVATE);
                String prefQuality = prefs.getString("quality", Episode.Qualities.LARGE.toString());
                Episode.Qualities targetQuality = Episode.Qualities.LARGE;
                try {
                    // valueOf throws on a stored name that isn't a Qualities constant; the LARGE
                    // default is kept then.
                    targetQuality = Episode.Qualities.valueOf(prefQuality);
                } catch (Exception e) {
                    // the preference value didn't match any of our enum values,
                    // so just go with the default quality
                }

                // which stream url are we playing
                String mediaURL;
                // Otherwise the first target the map iterates is used; with no targets at all,
                // next() throws.
                if (_episode.getTargets().containsKey(targetQuality)) {
                    // the specified quality is available for this episode
                    mediaURL = _episode.getTargets().get(targetQuality).getUrl();
                } else {
                    // the episode itself doesn't have the desired quality
                    // so at this point we should choose whatever one it has
                    mediaURL = _episode.getTargets().values().iterator().next().getUrl();
                }

                // add our fingerprint to the media url
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("fingerprint", ShowApplication.getInstance().getFingerprint()));
                String q = URLEncodedUtils.format(params, "utf8");
                // Assumes the URL has no query yet; the fingerprint is appended with "?".
                mediaURL = mediaURL + "?" + q;

                // pass along the url we're to play back
                i.putExtra("url", mediaURL);

                // how we want to title the screen
                i.putExtra("title", _episode.getName());

                // make sure we play back only the segment we chose
                i.putExtra("startIndex", startTime);
                i.putExtra("endIndex", endTime);
                i.putExtra("quality", targetQuality.toString());
                // the player plays the media bundle and asks for the episode's ads
                i.putExtra(PlayerActivity.PARAM_SELECTED_MEDIA, Utils.fromMediaInfo(new MediaInfo.Builder(mediaURL)
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType("video/mp4").build()));
                i.putExtra("episode", _episode);
                i.putExtra("shouldStart", true);

                // spawn the activity
                context.startActivity(i);
            }
        });
    }
    
    public void setEpisode(Episode episode) {
        if (_episode != episode) {
            _episode = episode;
            // The list from the episode becomes the adapter's backing list.
            _segments = _episode.getSegments();
            update();
            setFocusable((_segments != null && _segments.size() > 0 ? true : false));
        }
    }
    
    private void update() {
        _list.setAdapter(new SegmentsAdapter(getContext()));
        // A transparent cache hint avoids a coloured flash while scrolling over a custom
        // background.
        _list.setCacheColorHint(Color.TRANSPARENT);
    }
    
    public boolean canFocus() {
        // Returns true only when there are segments, as the focusable flag set in setEpisode.
        return (_segments != null && _segments.size() > 0 ? true : false);
    }
    
    private class SegmentsAdapter extends ArrayAdapter<Segment> {
        /**
         * Fixed when the adapter is made; update builds a new adapter for each episode.
         */
        private boolean _listEmpty = (_segments == null || _segments.size() == 0 ? true : false);
        
         public SegmentsAdapter(Context context) {
             super(context, 0, _segments);
         }

         @Override
         public boolean areAllItemsEnabled() {
             return true;
         };
         
         @Override
         public boolean isEnabled(int position) {
             return true;
         }
         
         @Override
         public int getCount() {
             return (_listEmpty == true ? 1 : super.getCount());
         }
         
         public View getView(int position, View convertView, ViewGroup parent) {
             View rowView = null;
             // what kind of row we're dealing with
             Activity activity = (Activity)getContext();
             LayoutInflater inflater = activity.getLayoutInflater();
             
             // The empty row is built fresh every time and convertView is ignored, so it is never
             // reused as a segment row.
             if (_listEmpty == true) {
                 rowView = new EmptyRow(getContext());
                 ((EmptyRow)rowView).setText(getContext().getString(R.string.no_segments_available));
             } else {
                 rowView = convertView;
                 
                 SegmentCellViewWrapper viewCache;
                 
                 if (rowView == null) {
                     rowView = inflater.inflate(R.layout.row_segment, null);

                     viewCache = new SegmentCellViewWrapper(rowView);
                     rowView.setTag(viewCache);
                 } else {
                     viewCache = (SegmentCellViewWrapper)rowView.getTag();
                 }
                 Segment segment = getItem(position);
                 
                 // populate our image view imagery and text (these should really be cached/transitioned after first load)
                 viewCache.populateFrom(segment);
             }
             
             return rowView;
         }
     }
}
