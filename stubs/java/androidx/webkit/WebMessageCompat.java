// Stand-in for androidx.webkit.WebMessageCompat: a message the page posted.
package androidx.webkit;

public final class WebMessageCompat {
    private final String data;

    public WebMessageCompat(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
