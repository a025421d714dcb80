// Stands in for datatransport's Encoding: the name of a payload's encoding.
package app.encoding;

public final class Encoding {
    public final String name;

    public Encoding(String name) {
        this.name = name;
    }
}
