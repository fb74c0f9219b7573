/*
 * Lists video-editor filter entries in a RecyclerView and shows each entry's name in a row. When a
 * name is tapped, it records that entry's filter on the editor activity and switches which
 * controls are shown. onCreateViewHolder inflates listItemLayout and finds the text view, and
 * onBindViewHolder fills in the text and attaches the tap listener. The listener reaches the
 * activity only by casting onClickListener to VideoEditorActivity$1, so a listener of any other
 * type fails that cast. A null listener makes taps do nothing.
 */
package com.selvitro.backgroundcapturecamera.Editor;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvitro.backgroundcapturecamera.Constants;
import com.selvitro.backgroundcapturecamera.R;

import java.util.Objects;

import java.util.ArrayList;

public final class videoeditor_arrayadapter extends RecyclerView.Adapter {
   /**
    * Source of the rows; while it is null the list shows zero rows instead of failing.
    */
   public ArrayList<videoeditor_item> itemList;
   public int listItemLayout;
   /**
    * Has no methods of its own; a tap on a name casts it to VideoEditorActivity$1 to reach the
    * activity.
    */
   public OnClickListener onClickListener;
   public String TAG;

   /**
    * Holds the row's text view; it is the click listener for the whole row view, set in
    * onCreateViewHolder.
    */
   public static final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      public TextView txt;

      @Override
      public final void onClick(View view) {
         Objects.toString(this.txt.getText());
      }

      public ViewHolder(View view) {
         super(view);
      }
   }

   /**
    * A marker type with no methods, so tap handling depends on the concrete class rather than on
    * any callback here.
    */
   public interface OnClickListener {
   }

   @Override
   public final int getItemCount() {
      ArrayList<videoeditor_item> arrayList = this.itemList;
      if (arrayList == null) {
         return 0;
      }
      return arrayList.size();
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
      final videoeditor_item videoeditor_item1 = this.itemList.get(i);
      ViewHolder viewHolder2 = (ViewHolder) viewHolder;
      viewHolder2.txt.setText(videoeditor_item1.name);
      viewHolder2.txt.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            videoeditor_arrayadapter videoeditor_arrayadapter1 = videoeditor_arrayadapter.this;
            String str = videoeditor_arrayadapter1.TAG;
            String name = videoeditor_item1.name;
            OnClickListener onClickListener1 = videoeditor_arrayadapter1.onClickListener;
            if (onClickListener1 != null) {
               // Throws ClassCastException if the listener is not the activity's
               // VideoEditorActivity$1 instance.
               VideoEditorActivity videoEditorActivity = ((VideoEditorActivity$1) onClickListener1).activity;
               String str2 = videoEditorActivity.TAG;
               // Stored before any branch, so every filter type is recorded, including those that
               // show no controls.
               videoEditorActivity.selectedFilterType = videoeditor_item1.mFilter;
               Constants.VideoEditor_FilterType filterType = videoeditor_item1.mFilter;
               // These four filters take a level. The seekbar and its label both start at 35 and
               // must show the same number.
               if (filterType == Constants.VideoEditor_FilterType.Brightness || filterType == Constants.VideoEditor_FilterType.Contrast || filterType == Constants.VideoEditor_FilterType.GammaCorrection || filterType == Constants.VideoEditor_FilterType.Sharpen) {
                  videoEditorActivity.seekbar.setVisibility(View.VISIBLE);
                  videoEditorActivity.seekbar.setProgress(35);
                  videoEditorActivity.txtseekbar.setVisibility(View.VISIBLE);
                  videoEditorActivity.txtseekbar.setText("35");
                  videoEditorActivity.radColorGroup.setVisibility(View.GONE);
                  videoEditorActivity.radSettingsGroup.setVisibility(View.GONE);
                  videoEditorActivity.radRotate.setVisibility(View.GONE);
                  videoEditorActivity.radFasterGroup.setVisibility(View.GONE);
               } else if (filterType == Constants.VideoEditor_FilterType.WaterMark) {
                  videoEditorActivity.seekbar.setVisibility(View.GONE);
                  videoEditorActivity.txtseekbar.setVisibility(View.GONE);
                  videoEditorActivity.radColorGroup.setVisibility(View.VISIBLE);
                  videoEditorActivity.radSettingsGroup.setVisibility(View.VISIBLE);
                  videoEditorActivity.radRotate.setVisibility(View.GONE);
                  videoEditorActivity.radFasterGroup.setVisibility(View.GONE);
               } else if (filterType == Constants.VideoEditor_FilterType.Rotate) {
                  videoEditorActivity.seekbar.setVisibility(View.GONE);
                  videoEditorActivity.txtseekbar.setVisibility(View.GONE);
                  videoEditorActivity.radRotate.setVisibility(View.VISIBLE);
                  videoEditorActivity.radColorGroup.setVisibility(View.GONE);
                  videoEditorActivity.radFasterGroup.setVisibility(View.GONE);
                  videoEditorActivity.radSettingsGroup.setVisibility(View.GONE);
               } else if (filterType == Constants.VideoEditor_FilterType.Faster) {
                  videoEditorActivity.seekbar.setVisibility(View.GONE);
                  videoEditorActivity.txtseekbar.setVisibility(View.GONE);
                  videoEditorActivity.radFasterGroup.setVisibility(View.VISIBLE);
                  videoEditorActivity.radRotate.setVisibility(View.GONE);
                  videoEditorActivity.radColorGroup.setVisibility(View.GONE);
                  videoEditorActivity.radSettingsGroup.setVisibility(View.GONE);
               } else {
                  videoEditorActivity.seekbar.setVisibility(View.GONE);
                  videoEditorActivity.radFasterGroup.setVisibility(View.GONE);
                  videoEditorActivity.txtseekbar.setVisibility(View.GONE);
                  videoEditorActivity.radColorGroup.setVisibility(View.GONE);
                  videoEditorActivity.radSettingsGroup.setVisibility(View.GONE);
                  videoEditorActivity.radRotate.setVisibility(View.GONE);
               }
            }
         }
      });
   }

   @Override
   public final ViewHolder onCreateViewHolder(android.view.ViewGroup recyclerView, int i) {
      // attachToRoot is false because RecyclerView adds the row to itself.
      View view = LayoutInflater.from(recyclerView.getContext()).inflate(this.listItemLayout, recyclerView, false);
      ViewHolder viewHolder = new ViewHolder(view);
      // Taps on the text view go to the listener set in onBindViewHolder; only taps elsewhere on
      // the row reach ViewHolder.onClick.
      view.setOnClickListener(viewHolder);
      viewHolder.txt = view.findViewById(R.id.row_item);
      ImageView imageView = view.findViewById(R.id.row_item_image);
      return viewHolder;
   }
}
