// Stand-in for the support library's FragmentTransaction, wrapping the platform one.
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction t;

    FragmentTransaction(android.app.FragmentTransaction t) {
        this.t = t;
    }

    public FragmentTransaction replace(int id, Fragment f) {
        t.replace(id, f);
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        t.addToBackStack(name);
        return this;
    }

    public int commit() {
        return t.commit();
    }
}
