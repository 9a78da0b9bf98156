// Stand-in for the support library's FragmentManager, wrapping the platform one.
package android.support.v4.app;

public class FragmentManager {
    private final android.app.FragmentManager m;

    FragmentManager(android.app.FragmentManager m) {
        this.m = m;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(m.beginTransaction());
    }
}
