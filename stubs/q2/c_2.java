package q2;

/** Stand-in for the app-indexing service's indexable builders: a(name, url) makes a simple page. */
public final class c_2 {
    private c_2() {
    }

    public static p2.e_2 a(String name, String url) {
        return new p2.e_2(name, url);
    }
}
