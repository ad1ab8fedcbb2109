/*
 * Turns a tapped drawer item into an action by matching its id against each known item in turn.
 * Links, dialling, mail and maps start an activity built from the station's SiteConfig. The social
 * items go to PlayerActivity.openSocialLink, which picks between the app and the web. The about
 * item reads the developer details from the cached XML and shows them in a dialog. An id that
 * matches none of these does nothing.
 */
package com.lorrirex.radiousinafm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MenuItem;

import app.playback.DeveloperInfo;
import app.playback.SiteConfig;

/**
 * Carries out the drawer's items with the station config.
 */
public class NavigationHandler {

    /**
     * Used only to build the CacheXmlReader for the about dialog; every activity is started
     * through the PlayerActivity that is passed in.
     */
    private Context context;
    private SiteConfig radio;

    public NavigationHandler(Context context, SiteConfig radio) {
        this.context = context;
        this.radio = radio;
    }

    /**
     * The checks run in a fixed order, and only the first match acts, so each tap starts at most
     * one action.
     */
    public void handleItem(MenuItem item, PlayerActivity activity) {
        int id = item.getItemId();
        if (id == R.id.nav_item_site) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(radio.getSite())));
        } else if (id == R.id.nav_item_face) {
            // Passes the main value, an alternate value and a label to openSocialLink; Twitter
            // passes the same value twice.
            activity.openSocialLink(radio.getFacebook(), radio.getFacebookAlt(), "Facebook");
        } else if (id == R.id.nav_item_twitter) {
            activity.openSocialLink(radio.getTwitter(), radio.getTwitter(), "Twitter");
        } else if (id == R.id.nav_item_insta) {
            activity.openSocialLink(radio.getInstagram(), radio.getInstagramAlt(), "Instagram");
        } else if (id == R.id.nav_item_messenger) {
            activity.openSocialLink(radio.getMessenger(), radio.getMessengerAlt(), "Messenger");
        } else if (id == R.id.nav_item_tel) {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + radio.getTelephone())));
        } else if (id == R.id.nav_item_mail) {
            activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + radio.getContact())));
        } else if (id == R.id.nav_item_maps) {
            // Uri.encode escapes the spaces, commas and accents in the address, so "Praça Central,
            // São Paulo" reaches the maps query as one parameter.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(radio.getLocation()))));
        } else if (id == R.id.nav_item_sobre_app) {
            // The developer info is read from the cache each time this item is chosen, so it
            // reflects the XML that was last downloaded.
            DeveloperInfo devInfo = new CacheXmlReader(context).readDevInfo();
            new AlertDialog.Builder(activity, R.style.DialogStyle)
                    .setTitle(item.getTitle())
                    .setIcon(new BitmapDrawable(activity.getResources(), devInfo.getLogo()))
                    .setMessage(devInfo.getEmail() + "\n" + devInfo.getSite())
                    .setPositiveButton("OK", null)
                    .show();
        }
    }
}
