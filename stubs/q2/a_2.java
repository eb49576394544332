package q2;

/** Stand-in for the app-indexing service's action builders: a(title, url) makes a view action. */
public final class a_2 {
    private a_2() {
    }

    public static p2.a_2 a(String title, String url) {
        return new p2.a_2(title, url);
    }
}
