// Stand-in for a Google Cast SDK internal (not served): the members zzba.java uses, doing nothing.
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

class zzak {
    int zzdr;
    int zzdo;
    final List<zzp> zzek = new ArrayList<>();

    void zzp() {
    }

    void zzn() {
    }

    static void access$7400(zzak target, int status) {
    }
}
