/*
 * A Runnable that cancels the given compatibility toast when run, so it can be posted to hide the
 * toast later; any exception from cancel is logged under BccTAG instead of thrown.
 */
package com.selvitro.backgroundcapturecamera;

import android.util.Log;

import me.drakeet.support.toast.ToastCompat;

public final class MainService$52$1 implements Runnable{
                    public final ToastCompat toastCompact;

                    public MainService$52$1(ToastCompat toastCompact) {
                        this.toastCompact = toastCompact;
                    }

                    @Override
                    public void run() {
                        try {
                            //cancel
                            toastCompact.cancel();
                        } catch (Exception e) {
                            Log.e("BccTAG", e.toString());
                        }
                    }
                }
