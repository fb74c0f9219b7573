/*
 * A Runnable that hands one bitmap to MainService.SaveImageOpenCV, reaching the service through
 * the MainService$67 owner passed in. The bitmap is fixed when the Runnable is built, so it must
 * not be recycled before this runs.
 */
package com.selvitro.backgroundcapturecamera;

import android.graphics.Bitmap;

public final class MainService$67$1 implements Runnable{
                                    public final MainService$67 owner;
                                    public final Bitmap finalBmp;

                                    public MainService$67$1(MainService$67 owner, Bitmap finalBmp) {
                                        this.owner = owner;
                                        this.finalBmp = finalBmp;
                                    }

                                    @Override
                                    public void run() {
                                        MainService m = owner.mainService;
                                        m.SaveImageOpenCV(finalBmp);
                                    }
                                }
