// Stand-in for a Google Cast SDK internal (not served): the status constant zzba.java reads.
package com.google.android.gms.cast;

class zzo {
    static final int zzaq = 0;
}
