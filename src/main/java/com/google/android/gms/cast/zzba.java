/*
 * Runnable that, given a target and a status, runs a fixed sequence on target.zzex: calls zzp,
 * sets zzdr, reports the status to listeners, calls zzn, then zzak.access$7400.
 */
package com.google.android.gms.cast;

final class zzba implements Runnable {
    private final int zzez;
    private final zzax zzey;

    zzba(zzax target, int status) {
        this.zzey = target;
        this.zzez = status;
    }

    @Override
    public final void run() {
        this.zzey.zzex.zzp();
        this.zzey.zzex.zzdr = zzo.zzaq;
        // Locking on zzek keeps listener iteration consistent with concurrent changes.
        synchronized (this.zzey.zzex.zzek) {
            for (zzp listener : this.zzey.zzex.zzek) {
                listener.zzb(this.zzez);
            }
        }
        this.zzey.zzex.zzn();
        zzak.access$7400(this.zzey.zzex, this.zzey.zzex.zzdo);
    }
}
