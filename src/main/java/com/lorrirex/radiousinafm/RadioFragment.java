/*
 * Shows the radio's widget text. It reads the "Radio" SiteConfig from the fragment arguments that
 * PlayerActivity's navigation graph supplies, inflates radio_fragment and sets the msgrolando
 * TextView to getWidget().
 */
package com.lorrirex.radiousinafm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.playback.SiteConfig;

public class RadioFragment extends Fragment {

    private View rootView;
    private Bundle arguments;
    private TextView messageView;
    private SiteConfig radio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        arguments = getArguments();
        // The cast needs "Radio" to be present; PlayerActivity supplies it as a default navigation
        // argument.
        radio = (SiteConfig) arguments.getSerializable("Radio");
        rootView = inflater.inflate(R.layout.radio_fragment,container,false);
        messageView = rootView.findViewById(R.id.msgrolando);
        messageView.setSelected(true);
        messageView.setText(radio.getWidget());
        return rootView;
    }
}
