// Stand-in for a Google Cast SDK internal (not served): a status listener zzba.java notifies.
package com.google.android.gms.cast;

class zzp {
    void zzb(int status) {
    }
}
