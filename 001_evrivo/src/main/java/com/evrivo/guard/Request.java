/*
 * Builds a URL with a query string. setUrl gives the base, each addParameter appends name=value
 * joined by '&', and getUrl adds '?' only after at least one parameter. Values are UTF-8
 * form-encoded on request; names never are.
 */
package com.evrivo.guard;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Request
{
    public enum Type
    {
        HTTP_GET("GET");

        final String method;

        Type(String method)
        {
            this.method = method;
        }
    }

    final Type type;
    private String url;
    private final StringBuilder query = new StringBuilder();

    public Request(Type type)
    {
        this.type = type;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public void addParameter(String name, String value, boolean encode)
    {
        if (query.length() > 0) {
            query.append('&');
        }
        // A null value is appended as the text null.
        if (encode && value != null) {
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always there
            }
        }
        query.append(name).append('=').append(value);
    }

    String getUrl()
    {
        return query.length() > 0 ? url + "?" + query : url;
    }
}
