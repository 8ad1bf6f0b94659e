/*
 * Report card that marks pain start positions on a body map image. bindFrequentStartPositions
 * keeps the positions whose value reaches 34. If none remain, or the report is null or empty, it
 * hides the map and shows the not-enough-data text. Otherwise drawPainPositions builds one
 * drawable id per PainPosition and a selection list of ordinals. It then labels the map through
 * createPainMapDrawable and hands everything to partsImage with touch selection off.
 */
package app.lorrador.viewholder

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import androidx.core.content.ContextCompat
import app.resources.R
import app.ui.binding.ImagePartsBinding
import com.garbenor.migraineapp.util.LatoFont
import com.garbenor.migraineapp.view.adapter.lorrador.viewholder.base.LockableReportViewHolder
import com.garbenor.migraineapp.view.model.lorrador.LorraDorData
import com.garbenor.migraineapp.view.model.lorrador.LorraDorType
import com.garbenor.service.migraine.PainPosition
import java.util.EnumSet
import java.util.Locale

public class PainPositionViewHolder(binding: ImagePartsBinding) : LockableReportViewHolder(binding) {
   public override fun getBackgroundResId(): Int {
      return R.drawable.bg_report_pain_position;
   }

   public override fun getIconResId(): Int {
      return R.drawable.ic_report_pain_position;
   }

   public override fun getButtonTextResId(): Int {
      return R.string.report_pain_position_button;
   }

   public override fun formatLockedCount(lockedRecordCount: Int): String {
      val lockedText: String = context.getString(R.string.report_pain_position_locked);
      return lockedText;
   }

   private fun getPainLocationDrawableId(index: Int): Int {
      // Index 0 gives "pain_location_r_1", so names are 1-based. Locale.ENGLISH keeps the digits
      // ASCII. getIdentifier returns 0 when no drawable has that name.
      val imageName: String = String.format(Locale.ENGLISH, "pain_location_r_%d", index + 1);
      return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
   }

   private fun drawPainPositions(painPositionSet: Set<PainPosition>) {
      val resouceId: Int = R.drawable.pain_position_map;
      val foregroundId: Int = R.drawable.pain_position_foreground;
      // Slot i holds the drawable for ordinal i. This is why resetIds can list ordinals directly,
      // and it requires the drawable numbering to follow enum order.
      val touchIds: IntArray = IntArray(PainPosition.values().size);

      for (i in touchIds.indices) {
         touchIds[i] = this.getPainLocationDrawableId(i);
      }

      val resetIds: IntArray = IntArray(painPositionSet.size);
      var i: Int = 0;

      // The set passed in is an EnumSet, so ordinals come out in ascending order.
      for (painLocation in painPositionSet) {
         resetIds[i] = painLocation.ordinal;
         i++;
      }

      val onImageDrawable: Drawable? = context.getDrawable(resouceId);
      // The cast throws if the map resource is missing or is not a bitmap.
      val resultImageDrawable: Drawable = this.createPainMapDrawable(onImageDrawable as BitmapDrawable);
      (binding as ImagePartsBinding).partsImage.setPartsWithSelection(resultImageDrawable, foregroundId, touchIds, resetIds);
      // Disabling touch leaves the selection as the card's read-only display.
      binding.partsImage.setTouchSelectionEnabled(false);
   }

   // Overlays the side labels on top of the body map image
   private fun createPainMapDrawable(onImageDrawable: BitmapDrawable): Drawable {
      // Label placement and size scale with the bitmap. For a 760×1020 map, the text size is 40,
      // the x centres are 95 and 633, and the y baselines are 60 and 566.
      val width: Int = onImageDrawable.getBitmap().getWidth();
      val height: Int = onImageDrawable.getBitmap().getHeight();
      val textBitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      val canvas: Canvas = Canvas(textBitmap);
      val textPaint: Paint = Paint();
      // With CENTER alignment each drawText x value is the label's centre, not its left edge.
      textPaint.setTextAlign(Paint.Align.CENTER);
      textPaint.setColor(ContextCompat.getColor(context, R.color.pain_position_label));
      textPaint.setTypeface(LatoFont.REGULAR.typeFace);
      textPaint.setTextSize((width / 19).toFloat());
      onImageDrawable.draw(canvas);
      // The first label sits top-left and bottom-right, and the second top-right and bottom-left,
      // forming a diagonal pattern.
      canvas.drawText(context.getString(R.string.pain_position_label_first), (width / 8).toFloat(), (height / 17).toFloat(), textPaint);
      canvas.drawText(context.getString(R.string.pain_position_label_second), (width.toDouble() / 1.2).toInt().toFloat(), (height / 17).toFloat(), textPaint);
      canvas.drawText(context.getString(R.string.pain_position_label_second), (width / 8).toFloat(), (height.toDouble() / 1.8).toInt().toFloat(), textPaint);
      canvas.drawText(context.getString(R.string.pain_position_label_first), (width.toDouble() / 1.2).toInt().toFloat(), (height.toDouble() / 1.8).toInt().toFloat(), textPaint);
      // Layers are drawn in array order, so the label bitmap sits above the base map.
      val array: Array<Drawable> = arrayOf(onImageDrawable, BitmapDrawable(textBitmap));
      return LayerDrawable(array);
   }

   override fun bindReport(type: LorraDorType, data: LorraDorData) {
      this.bindFrequentStartPositions(type, data as LorraDorData.FrequentStartPositions);
   }

   internal fun bindFrequentStartPositions(type: LorraDorType, data: LorraDorData.FrequentStartPositions) {
      if (data.painPositionReport != null && !data.painPositionReport!!.significantPainPositions.isEmpty()) {
         // An EnumSet keeps positions in ordinal order for the later ordinal list.
         val set: MutableSet<PainPosition> = EnumSet.noneOf(PainPosition::class.java);
         val significantPainPositions = data.painPositionReport!!.significantPainPositions;

         // Keep only the positions whose value reaches the threshold
         for (position in data.painPositionReport!!.significantPainPositions.keys) {
            // The comparison is inclusive: a value of 34 is kept, 33.9 is dropped.
            if (significantPainPositions.getValue(position).toFloat() >= 34.0F) {
               set.add(position);
            }
         }

         // No position over the threshold is shown like a missing report.
         if (set.isEmpty()) {
            (binding as ImagePartsBinding).layoutReportPainPosition.setVisibility(View.GONE);
            binding.textViewNotEnoughData.setVisibility(View.VISIBLE);
         } else {
            this.drawPainPositions(set);
            (binding as ImagePartsBinding).layoutReportPainPosition.setVisibility(View.VISIBLE);
            binding.textViewNotEnoughData.setVisibility(View.GONE);
         }
      } else {
         (binding as ImagePartsBinding).layoutReportPainPosition.setVisibility(View.GONE);
         binding.textViewNotEnoughData.setVisibility(View.VISIBLE);
      }
   }

   public companion object {
   }
}
