package app.download;

import java.util.ArrayList;
import java.util.List;

/**
 * The {link RequestBuilder} used to build objects holding information about http request.
 */
public class RequestBuilder {

    public String body = null;

    public String url = null;

    public List<NameValuePair> headers = null;

    public List<NameValuePair> params = null;

    public String filePath = null;

    public long resumeOffset = 0;

    public boolean checkMd5 = false;

    public int connectTimeout = 0;

    public int readTimeout = 0;

    public int mode = 0;

    public boolean silent = false;

    /**
     * Append the specified name/value pair to field headers.
     * @param name the name indexed by which the value is to be appended
     * @param value the value to be appended
     * @return the RequestBuilder
     */
    public RequestBuilder addHeader(String name, String value) {
        // The list stays null until the first header is added. Names may repeat, because pairs are
        // appended in insertion order and never replaced.
        List<NameValuePair> headers = this.headers;
        if (headers == null) {
            headers = new ArrayList<>();
            this.headers = headers;
        }
        headers.add(new NameValuePair(name, value));
        return this;
    }

    /**
     * Append the specified name/value pair to field params.
     * @param name the name indexed by which the value is to be appended
     * @param value the value to be appended
     * @return the RequestBuilder
     */
    public RequestBuilder addParam(String name, String value) {
        // Works like addHeader: the list is created on first use, and duplicate names are appended
        // rather than replaced.
        List<NameValuePair> params = this.params;
        if (params == null) {
            params = new ArrayList<>();
            this.params = params;
        }
        params.add(new NameValuePair(name, value));
        return this;
    }
}
