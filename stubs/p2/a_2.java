package p2;

/** Stand-in for the app-indexing service's user action: a view of a page (title, URL). */
public class a_2 {
    private final String title;
    private final String url;

    public a_2(String title, String url) {
        this.title = title;
        this.url = url;
    }

    @Override
    public String toString() {
        return "view " + title + " " + url;
    }
}
