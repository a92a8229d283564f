/*
 * Central table of remote addresses for the channel lists, drama lists, website, slideshow,
 * messages, news, update check, update download and button settings. Each address exists in up to
 * three variants, one per hosting source, held in private static fields and read only through
 * public getters. Every getter switches on the single constant site_selector, so the whole app
 * moves between sources together when that one value changes. uri_indexer stands apart: it is
 * public and stays the same whatever the selector.
 */
package com.lanbenia.mov.ActionTV;

/**
 * site_selector picks where the lists and settings are loaded from:
 * <p>
 * 0 -> Google sites "gsite"
 * 1 -> github
 * 2 -> firebase
 */
public class StaticStrings {
    /**
     * Callers read this field directly, so site_selector has no effect on it.
     */
    public static final String uri_indexer = "https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/M3U%2Findexer.txt?alt=media&token=YOUR_FIREBASE_TOKEN";
    /**
     * Being private static final, this is a compile-time constant, so the switches below always
     * take the same branch at run time; with 0, every getter falls through to its default, the
     * first-source field.
     */
    private static final int site_selector = 0;
    /**
     * The fields in each group share a suffix naming their source, and each group's getter returns
     * the one that matches site_selector.
     */
    private static String uri_locally_gsite = "https://sites.google.com/site/exampleusersite/actiontv/m3u/arabic/channels/list_arabic";
    private static String uri_locally_github = "https://raw.githubusercontent.com/example-user/Mov/master/M3U/arabic/list_arabic";
    private static String uri_locally_firebase = "https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/M3U%2Flist_arabic.txt?alt=media&token=YOUR_FIREBASE_TOKEN";


    private static String uri_world_gsite = "https://sites.google.com/site/exampleusersite/actiontv/m3u/arabic/channels/list_world";
    private static String uri_world_github = "https://raw.githubusercontent.com/example-user/Mov/master/M3U/arabic/list_world";
    private static String uri_world_firebase = "https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/M3U%2Flist_world.txt?alt=media&token=YOUR_FIREBASE_TOKEN";


    private static String uri_sport_gsite = "https://sites.google.com/site/exampleusersite/actiontv/m3u/arabic/channels/list_sport";
    private static String uri_sport_github = "https://raw.githubusercontent.com/example-user/Mov/master/M3U/arabic/list_sport";
    private static String uri_sport_firebase = "";


    private static String url_root_series_gsite = "https://sites.google.com/site/exampleusersite/actiontv/m3u/arabic/drama/list_series";
    private static String url_root_series_github = "https://raw.githubusercontent.com/example-user/Mov/master/M3U/arabic/list_series";
    private static String url_root_series_firebase = "https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/M3U%2Flist_series.txt?alt=media&token=YOUR_FIREBASE_TOKEN";


    private static String url_root_movies_gsite = "https://sites.google.com/site/exampleusersite/actiontv/m3u/arabic/drama/list_movies";
    private static String url_root_movies_github = "https://raw.githubusercontent.com/example-user/Mov/master/M3U/arabic/list_movies";
    private static String url_root_movies_firebase = "";


    private static String url_root_more_gsite = "https://sites.google.com/site/exampleusersite/actiontv/m3u/arabic/drama/list_more";
    private static String url_root_more_github = "https://raw.githubusercontent.com/example-user/Mov/master/M3U/arabic/list_more";
    private static String url_root_more_firebase = "";


    /**
     * The website, slideshow, update and button-settings addresses have only a first-source
     * variant.
     */
    private static String url_root_website_gsite = "https://sites.google.com/site/exampleusersite/actiontv/m3u/arabic/website/home";

    private static String url_slide_show_gsite = "https://sites.google.com/site/exampleusersite/actiontv/m3u/arabic/slideshow/settings";

    private static String url_update_version_gsite = "https://sites.google.com/site/exampleusersite/actiontv/m3u/arabic/apk/version";

    private static String url_update_apk_gsite = "https://sites.google.com/site/exampleusersite/actiontv/m3u/arabic/apk/action_tv_arabic.apk";


    private static String uri_online_news_gsite = "https://sites.google.com/site/exampleusersite/actiontv/m3u/arabic/settings/news";
    private static String uri_online_news_github = "https://raw.githubusercontent.com/example-user/Mov/master/M3U/arabic/news";

    private static String uri_online_message_gsite = "https://sites.google.com/site/exampleusersite/actiontv/m3u/arabic/settings/message_on_mov";
    private static String uri_online_message_github = "https://raw.githubusercontent.com/example-user/Mov/master/M3U/arabic/message_on_mov";

    private static String uri_online_buttons_settings_gsite = "https://sites.google.com/site/exampleusersite/actiontv/m3u/arabic/settings/buttons";

    /**
     * Cases 1 and 2 return the alternate fields. Any other selector, including 0 or an
     * out-of-range value such as 7, reaches the return after the switch; with 0, nothing matches
     * and uri_locally_gsite is returned.
     */
    public static String getUri_locally() {
        switch (site_selector) {
            case 1:
                return uri_locally_github;
            case 2:
                return uri_locally_firebase;
        }
        return uri_locally_gsite;
    }

    public static String getUri_world() {
        switch (site_selector) {
            case 1:
                return uri_world_github;
            case 2:
                return uri_world_firebase;
        }
        return uri_world_gsite;
    }

    public static String getUri_sport() {
        switch (site_selector) {
            case 1:
                return uri_sport_github;
            case 2:
                return uri_sport_firebase;
        }
        return uri_sport_gsite;
    }

    /**
     * The series, movies and more getters make the same three-way choice as the channel-list
     * getters above.
     */
    public static String getUri_root_series() {
        switch (site_selector) {
            case 1:
                return url_root_series_github;
            case 2:
                return url_root_series_firebase;
        }
        return url_root_series_gsite;
    }

    public static String getUri_root_movies() {
        switch (site_selector) {
            case 1:
                return url_root_movies_github;
            case 2:
                return url_root_movies_firebase;
        }
        return url_root_movies_gsite;
    }

    public static String getUri_root_more() {
        switch (site_selector) {
            case 1:
                return url_root_more_github;
            case 2:
                return url_root_more_firebase;
        }
        return url_root_more_gsite;
    }

    /**
     * For selectors 1 and 2 this returns an empty string, so only the default branch yields a
     * website address.
     */
    public static String getUri_root_website() {
        switch (site_selector) {
            case 1:
                return "";
            case 2:
                return "";
        }
        return url_root_website_gsite;
    }

    /**
     * Like getUri_root_website, this resolves to an address only in the default branch.
     */
    public static String getUri_slide_show() {
        switch (site_selector) {
            case 1:
                return "";
            case 2:
                return "";
        }
        return url_slide_show_gsite;
    }

    /**
     * The message and news getters have addresses for selector 1 and for the default branch, while
     * selector 2 gets an empty string.
     */
    public static String getUri_online_message() {
        switch (site_selector) {
            case 1:
                return uri_online_message_github;
            case 2:
                return "";
        }
        return uri_online_message_gsite;
    }

    public static String getUri_online_news() {
        switch (site_selector) {
            case 1:
                return uri_online_news_github;
            case 2:
                return "";
        }
        return uri_online_news_gsite;
    }

    /**
     * The update version and the update download both resolve only in the default branch, so a
     * version check and its download always come from the same source.
     */
    public static String getUri_online_update_version() {
        switch (site_selector) {
            case 1:
                return "";
            case 2:
                return "";
        }
        return url_update_version_gsite;
    }

    public static String getUri_online_update_apk() {
        switch (site_selector) {
            case 1:
                return "";
            case 2:
                return "";
        }
        return url_update_apk_gsite;
    }

    public static String getUri_buttons_settings() {
        switch (site_selector) {
            case 1:
                return uri_online_buttons_settings_gsite;
            case 2:
                return "";
        }
        return uri_online_buttons_settings_gsite;
    }

}
