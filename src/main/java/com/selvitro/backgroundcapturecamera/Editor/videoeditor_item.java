/*
 * An immutable pair of a display name and the filter type it selects; the adapter shows the name
 * and applies mFilter on tap.
 */
package com.selvitro.backgroundcapturecamera.Editor;

import com.selvitro.backgroundcapturecamera.Constants;

public final class videoeditor_item {
   public final Constants.VideoEditor_FilterType mFilter;
   public final String name;

   public videoeditor_item(String str, Constants.VideoEditor_FilterType videoEditor_FilterType) {
      this.name = str;
      this.mFilter = videoEditor_FilterType;
   }
}
