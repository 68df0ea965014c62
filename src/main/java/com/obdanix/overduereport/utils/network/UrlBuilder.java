/*
 * Assembles a URL string from a base and key-value pairs. Pairs come from addParam and from any
 * query already in the base, which build() moves into the list. Nothing is percent-encoded, and an
 * optional replacement takes the place of spaces.
 */
package com.obdanix.overduereport.utils.network;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.List;

public class UrlBuilder {

    public static final String BASE_URL = "https://lender-portal.example/";
    public static final String TENANT_ID = "light";
    public static final String HOME_URL = BASE_URL + "fineract-provider/api/v1/";
    private List<NetworkPair> params = new LinkedList<>();
    private String baseUrl;
    private String replacement = null;

    public UrlBuilder(String baseUrl) {
        if (baseUrl == null || baseUrl.isEmpty()) {
            throw new NullPointerException("baseUrl cannot be null.");
        }
        this.baseUrl = baseUrl;
    }

    /**
     * Splits off any query. Its pairs are added to params after those from addParam, and the base
     * is rebuilt without the query. URI.create throws on spaces, so replaceSpaces must be set if
     * the base has any.
     */
    private String parseBaseUrl(String baseUrl) {
        URI uri = URI.create(baseUrl);
        String query = uri.getQuery();
        if (query == null) {
            return uri.toString();
        }
        parseQuery(query);
        try {
            return new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, uri.getFragment()).toString();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return uri.toString().replace(query, "");
        }
    }

    /**
     * Splits each pair at its first "=", so "a=b=c" gives key "a" and value "b=c".
     */
    private void parseQuery(String query) {
        if (query == null || query.isEmpty()) {
            return;
        }

        String[] pairs = query.split("&");

        for (String param : pairs) {
            int split = param.indexOf("=");
            String Key = param.substring(0, split);
            String Value = param.substring(split + 1);
            addParam(Key, Value);
        }
    }

    public UrlBuilder addParam(String Key, String Value) {
        params.add(new NetworkPair(Key, Value));
        return this;
    }

    public UrlBuilder replaceSpaces(String alternative) {
        replacement = alternative;
        return this;
    }

    /**
     * Example: new UrlBuilder("x/p?a=1").addParam("b","2").build() gives "x/p?b=2&a=1". The
     * stripped base is stored back into baseUrl, so a second build doesn't add "a=1" again.
     */
    public String build() {
        String base = baseUrl;
        if (replacement != null) {
            base = base.replaceAll(" ", replacement);
        }
        base = parseBaseUrl(base);
        baseUrl = base;
        StringBuilder builder = new StringBuilder(base);
        if (params.size() > 0) {
            builder.append("?");
            for (NetworkPair pair : params) {
                builder.append(pair.Key).append("=").append(pair.Value).append("&");
            }
            // Removes the "&" left after the last pair.
            builder.deleteCharAt(builder.length() - 1);
        }
        String result = builder.toString();
        if (replacement != null) {
            // Runs again because parameter values may hold spaces that the first pass over the
            // base didn't reach.
            result = result.replaceAll(" ", replacement);
        }
        return result;
    }

    private static class NetworkPair {
        String Key;
        String Value;

        private NetworkPair(String Key, String Value) {
            this.Key = Key;
            this.Value = Value;
        }
    }

}
