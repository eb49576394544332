package p2;

/** Stand-in for the app-indexing service's indexable: a page (name, URL). */
public class e_2 {
    private final String name;
    private final String url;

    public e_2(String name, String url) {
        this.name = name;
        this.url = url;
    }

    @Override
    public String toString() {
        return name + " " + url;
    }
}
