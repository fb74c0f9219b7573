/*
 * Handles the dialog button that turns on the extended filter set. It saves AllowExtended as true,
 * appends six dual and prop items to the fragment's itemList, and removes the item that offered
 * the extension. It then flips allowExtended and reattaches the adapter so the list shows the new
 * items.
 */
package com.selvitro.backgroundcapturecamera;

import android.content.DialogInterface;

import com.selvitro.backgroundcapturecamera.filterOES.videoeditor_opengl_item;

public final class CameraFilterFragment$2$2 implements DialogInterface.OnClickListener {
    public final /* synthetic */ CameraFilterFragment$2 owner;

    public CameraFilterFragment$2$2(CameraFilterFragment$2 cameraFilterFragment$2) {
        this.owner = cameraFilterFragment$2;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // commit() stores the flag synchronously before the list is changed.
        this.owner.fragment.mSharedPreferences.edit().putBoolean("AllowExtended", true).commit();
        CameraFilterFragment cameraMainServiceFragment = this.owner.fragment;
        // Each item pairs a label with the filter code that the click listeners switch on. Here
        // the codes are 8, 9, 19, 11, 15 and 26, in that order.
        cameraMainServiceFragment.itemDual = new videoeditor_opengl_item("Dual", 8);
        cameraMainServiceFragment.itemList.add(cameraMainServiceFragment.itemDual);
        CameraFilterFragment cameraMainServiceFragment2 = this.owner.fragment;
        cameraMainServiceFragment2.itemDualMagic = new videoeditor_opengl_item("Dual\nMagic", 9);
        cameraMainServiceFragment2.itemList.add(cameraMainServiceFragment2.itemDualMagic);
        CameraFilterFragment cameraMainServiceFragment3 = this.owner.fragment;
        cameraMainServiceFragment3.itemDualRemoveBack = new videoeditor_opengl_item("Dual\nRemove\nBack", 19);
        cameraMainServiceFragment3.itemList.add(cameraMainServiceFragment3.itemDualRemoveBack);
        CameraFilterFragment cameraMainServiceFragment4 = this.owner.fragment;
        cameraMainServiceFragment4.itemDualWide = new videoeditor_opengl_item("Dual\nWide", 11);
        cameraMainServiceFragment4.itemList.add(cameraMainServiceFragment4.itemDualWide);
        CameraFilterFragment cameraMainServiceFragment5 = this.owner.fragment;
        // Code 15 is one of the codes the prop listener maps to a GlOESCatFilter.
        cameraMainServiceFragment5.itemDualProp = new videoeditor_opengl_item("Dual\nProp", 15);
        cameraMainServiceFragment5.itemList.add(cameraMainServiceFragment5.itemDualProp);
        CameraFilterFragment cameraMainServiceFragment6 = this.owner.fragment;
        cameraMainServiceFragment6.itemDualDisableExtended = new videoeditor_opengl_item("Disable\nExtended", 26);
        cameraMainServiceFragment6.itemList.add(cameraMainServiceFragment6.itemDualDisableExtended);
        CameraFilterFragment cameraMainServiceFragment7 = this.owner.fragment;
        // itemDualExtended can be null, so it is removed only when it has been set.
        if (cameraMainServiceFragment7.itemDualExtended != null) {
            cameraMainServiceFragment7.itemList.remove(cameraMainServiceFragment7.itemDualExtended);
        }
        CameraFilterFragment cameraMainServiceFragment8 = this.owner.fragment;
        // Toggled, not set: a false value becomes true, but a true value would become false.
        cameraMainServiceFragment8.allowExtended = !cameraMainServiceFragment8.allowExtended;
        // Assigning the adapter again makes the list view bind its rows from the updated itemList.
        this.owner.fragment.recyclerView.setAdapter(this.owner.itemArrayAdapter);
    }
}
