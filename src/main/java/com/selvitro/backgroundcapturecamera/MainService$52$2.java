/*
 * A Runnable that cancels a plain Android Toast when run, such as after a handler delay, and
 * catches and logs any exception under BccTAG so a failed cancel does not reach the posting
 * thread's looper.
 */
package com.selvitro.backgroundcapturecamera;

import android.util.Log;
import android.widget.Toast;

public final class MainService$52$2 implements Runnable{
                            public final Toast toast;

                            public MainService$52$2(Toast toast) {
                                this.toast = toast;
                            }

                            @Override
                            public void run() {
                                //cancel
                                try {
                                    toast.cancel();
                                } catch (Exception e) {
                                    Log.e("BccTAG", e.toString());
                                }
                            }
                        }
