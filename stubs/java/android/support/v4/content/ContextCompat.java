// Stand-in for the support library's ContextCompat (permission check only).
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    public static int checkSelfPermission(Context c, String p) {
        return c.checkPermission(p, Process.myPid(), Process.myUid());
    }
}
