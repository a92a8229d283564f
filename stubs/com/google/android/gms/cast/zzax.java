// Stand-in for a Google Cast SDK internal (not served): the holder zzba.java reads.
package com.google.android.gms.cast;

class zzax {
    zzak zzex;
}
