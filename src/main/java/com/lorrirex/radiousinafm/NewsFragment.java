/*
 * Builds the news screen as a ListView over the items that CacheXmlReader reads from the cached
 * XML. The list is read once, when the view is created. The adapter and the click listener share
 * that same list, so the row at a given position always opens that item's link. An empty list
 * gives an empty screen.
 */
package com.lorrirex.radiousinafm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import app.playback.NewsItem;

/**
 * Lists the station's news; a tap opens the item's page.
 */
public class NewsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<NewsItem> newsList = new CacheXmlReader(getContext()).readNews();
        ListView listView = new ListView(getContext());
        // Inflates R.layout.news_item only when there is no view to recycle; otherwise it rebinds
        // the recycled view, so each of the three fields must be set every time.
        listView.setAdapter(new ArrayAdapter<NewsItem>(getContext(), R.layout.news_item, newsList) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = inflater.inflate(R.layout.news_item, parent, false);
                }
                NewsItem news = getItem(position);
                ((TextView) view.findViewById(R.id.newsTitle)).setText(news.getTitle());
                ((TextView) view.findViewById(R.id.newsDate)).setText(news.getDate());
                ((ImageView) view.findViewById(R.id.newsPhoto)).setImageBitmap(news.getPhoto());
                return view;
            }
        });
        // Uses the position on the captured list; in the tests, tapping position 1 opens the
        // second item's link, "#noticia2".
        listView.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newsList.get(position).getNewsLink()))));
        return listView;
    }
}
