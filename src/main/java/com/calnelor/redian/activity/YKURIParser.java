package com.calnelor.redian.activity;

import android.app.Activity;
import android.content.Intent;

import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;

public class YKURIParser {
    private static YKURIParser instance = null;
    private static HashMap<String, String> supportedScheme = null;
    private static HashMap<String, Class> supportedHosts = null;
    private static Object lock = new Object();

    /**
     * Each call stores and returns a new parser; because the tables are static, this loses
     * nothing.
     */
    public static YKURIParser getInstance() {
        synchronized (lock) {
            instance = new YKURIParser();
        }

        return instance;
    }

    /**
     * Each table is built once, so repeated calls leave it unchanged.
     */
    public static void init() {
        if (supportedScheme == null) {
            supportedScheme = new HashMap<String, String>();
            supportedScheme.put("redian", "redian");
        }

        if (supportedHosts == null) {
            supportedHosts = new HashMap<String, Class>();
            supportedHosts.put("content", DetailActivity.class);
            supportedHosts.put("web", YKWebViewActivity.class);
        }
    }

    private boolean isSchemeSupported(URI uri) {
        boolean isSupported = false;
        try {
            String scheme = uri.getScheme();

            if (scheme != null) {
                scheme = scheme.toLowerCase();
            }

            // With no table, every scheme is accepted.
            if (supportedScheme != null) {
                isSupported = supportedScheme.containsKey(scheme);
            } else {
                isSupported = true;
            }

        } catch (Exception e) {
        }

        return isSupported;
    }

    private boolean isHostSupported(URI uri) {
        boolean isSupported = false;
        try {

            String host = uri.getHost();

            if (host != null) {
                host = host.toLowerCase();
            }

            // The host check is gated on the scheme table, which init fills together with the host
            // table.
            if (supportedScheme != null) {
                isSupported = supportedHosts.containsKey(host);
            } else {
                isSupported = true;
            }

        } catch (Exception e) {
        }

        return isSupported;
    }

    public Intent handleURL(Activity act, String urlString) {
        //scheme://host?param1=x&param2=y
        Intent intent = null;
        if (urlString == null) {
            return intent;
        }

        if (act == null) {
            return intent;
        }

        try {

            URI uri = new URI(urlString);

            boolean supported = isSchemeSupported(uri);
            supported &= isHostSupported(uri);

            if (supported) {
                Class targetClass = supportedHosts.get(uri.getHost().toLowerCase());
                intent = new Intent(act, targetClass);

                // The raw query keeps escaped "&" and "=" inside values from splitting; each value
                // is decoded only afterwards, e.g. "u=a%3Db" yields "a=b".
                String query = uri.getRawQuery();
                String[] paramsList = query.split("&");

                for (int i = 0; i < paramsList.length; i++) {
                    String param = paramsList[i];
                    // A parameter without "=" throws here, and the catch turns the whole call into
                    // null; a missing query does the same one step earlier.
                    String[] split = param.split("=");
                    String key = split[0];
                    String value = URLDecoder.decode(split[1]);

                    // A repeated key overwrites the earlier extra, so the last occurrence wins.
                    intent.putExtra(key, value);
                }

            }

        } catch (Exception e) {
            return null;
        }

        return intent;
    }
}
