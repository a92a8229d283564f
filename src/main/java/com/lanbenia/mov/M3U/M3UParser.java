package com.lanbenia.mov.M3U;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an M3U playlist from an http(s) URL or a local file path, in file order. An #EXTINF line
 * gives the duration, the tvg-logo icon and the title (after the first comma outside quotes) of
 * the next line; a line with a URL scheme and no #EXTINF is named after its last path segment.
 * Other lines are ignored, so a text that is not a playlist gives no items.
 */
public class M3UParser {
    private static final Pattern LOGO = Pattern.compile("tvg-logo=\"([^\"]*)\"");

    public M3UPlaylist parseFile(String path) throws IOException {
        M3UPlaylist playlist = new M3UPlaylist();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(open(path.trim()), StandardCharsets.UTF_8))) {
            M3UItem item = null;
            String line;
            boolean first = true;
            while ((line = reader.readLine()) != null) {
                if (Thread.interrupted()) throw new InterruptedIOException();
                if (first && line.startsWith("\uFEFF")) line = line.substring(1);
                first = false;
                line = line.trim();
                if (line.isEmpty()) continue;
                if (line.regionMatches(true, 0, "#EXTINF:", 0, 8)) {
                    item = parseInfo(line.substring(8));
                } else if (!line.startsWith("#") && (item != null || line.contains("://"))) {
                    if (item == null) item = new M3UItem();
                    if (item.getItemName() == null || item.getItemName().isEmpty())
                        item.setItemName(nameOf(line));
                    item.setItemUrl(line);
                    playlist.getPlaylistItems().add(item);
                    item = null;
                }
            }
        }
        return playlist;
    }

    private static M3UItem parseInfo(String info) {
        int comma = -1;
        boolean quoted = false;
        for (int i = 0; i < info.length() && comma < 0; i++) {
            char c = info.charAt(i);
            if (c == '"') quoted = !quoted;
            else if (c == ',' && !quoted) comma = i;
        }
        String head = comma < 0 ? info : info.substring(0, comma);
        M3UItem item = new M3UItem();
        item.setItemDuration(head.trim().split("\\s+", 2)[0]);
        Matcher m = LOGO.matcher(head);
        if (m.find()) item.setItemIcon(m.group(1));
        item.setItemName(comma < 0 ? "" : info.substring(comma + 1).trim());
        return item;
    }

    private static String nameOf(String url) {
        String s = url;
        int q = s.indexOf('?');
        if (q > 0) s = s.substring(0, q);
        while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        s = s.substring(s.lastIndexOf('/') + 1);
        return s.isEmpty() ? url : s;
    }

    private static InputStream open(String path) throws IOException {
        String low = path.toLowerCase(Locale.ROOT);
        if (!low.startsWith("http://") && !low.startsWith("https://")) return new FileInputStream(path);
        URL url = new URL(path);
        for (int i = 0; i < 6; i++) {
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            c.setInstanceFollowRedirects(false);
            int code = c.getResponseCode();
            String location = c.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null) {
                c.disconnect();
                url = new URL(url, location);
            } else if (code >= 400) {
                c.disconnect();
                throw new IOException("HTTP " + code);
            } else {
                return c.getInputStream();
            }
        }
        throw new IOException("Too many redirects");
    }
}
