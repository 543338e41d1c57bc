/*
 * Shows one labelled usage row: a label, a value text and a progress bar coloured by how full the
 * measured resource is. The three child views are found once in the constructor and reused by
 * every bind. bind sets both texts, then either mutes the row when there is no fraction, or shows
 * the bar at the clamped percentage and picks its colour through colorForTone.
 */
package com.zalbelia.bydauto.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import kotlin.NoWhenBranchMatchedException;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import unnamed.Colors;
import unnamed.Ids;
import unnamed.Layouts;
import unnamed.QuotaRowDimens;

public final class QuotaRowView extends LinearLayout {
   private final ProgressBar progressBar;
   private final TextView valueView;
   private final TextView labelView;

   public QuotaRowView(Context context) {
      this(context, null, 0, 6, null);
   }

   public QuotaRowView(Context context, AttributeSet attrs) {
      this(context, attrs, 0, 4, null);
   }

   public QuotaRowView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      super.setOrientation(VERTICAL);
      LayoutInflater.from(context).inflate(Layouts.quotaRow, this, true);
      View view = this.findViewById(Ids.quotaLabel);
      Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
      this.labelView = (TextView)view;
      view = this.findViewById(Ids.quotaValue);
      Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
      this.valueView = (TextView)view;
      view = this.findViewById(Ids.quotaProgress);
      Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
      this.progressBar = (ProgressBar)view;
      // Only vertical padding is set, dp(5) above and below, so horizontal spacing comes from the
      // layout.
      this.setPadding(0, QuotaRowDimens.dp(this, 5), 0, QuotaRowDimens.dp(this, 5));
   }

   // Default-arguments constructor: bit 2 of the mask drops attrs, bit 4 drops defStyleAttr.
   public QuotaRowView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
      this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
   }

   /**
    * Above 0.95 is critical for every tone. The warning threshold is 0.8 for QUOTA and LOAD but
    * 0.9 for SYSTEM_DISK. For example, 0.85 gives warning for QUOTA but ok for SYSTEM_DISK. The
    * fraction is not clamped here, so 1.2 still gives critical.
    */
   private final int colorForTone(QuotaRowView.Tone tone, float fraction) {
      int colorRes;
      switch (tone) {
         case QUOTA:
            colorRes = fraction > 0.95F ? Colors.critical : (fraction > 0.8F ? Colors.warning : Colors.ok);
            break;
         case SYSTEM_DISK:
            colorRes = fraction > 0.95F ? Colors.critical : (fraction > 0.9F ? Colors.warning : Colors.ok);
            break;
         case LOAD:
            colorRes = fraction > 0.95F ? Colors.critical : (fraction > 0.8F ? Colors.warning : Colors.ok);
            break;
         default:
            throw new NoWhenBranchMatchedException();
      }

      return colorRes;
   }

   public final void bind(CharSequence labelText, CharSequence valueText, Float fraction, QuotaRowView.Tone tone) {
      Intrinsics.checkNotNullParameter(labelText, "labelText");
      Intrinsics.checkNotNullParameter(valueText, "valueText");
      Intrinsics.checkNotNullParameter(tone, "tone");
      this.labelView.setText(labelText);
      this.valueView.setText(valueText);
      // A null fraction means there is no reading: the bar is hidden and both texts are muted,
      // while the bar keeps whatever progress it had before.
      if (fraction == null) {
         this.progressBar.setVisibility(GONE);
         this.labelView.setTextColor(ContextCompat.getColor(this.getContext(), Colors.muted));
         this.valueView.setTextColor(ContextCompat.getColor(this.getContext(), Colors.muted));
      } else {
         this.progressBar.setVisibility(VISIBLE);
         // The fraction is clamped to 0..1, scaled by 100 and truncated, so 0.837 becomes 83 and
         // -0.2 becomes 0.
         this.progressBar.setProgress((int)(RangesKt.coerceIn(fraction.floatValue(), 0.0F, 1.0F) * 100));
         // The colour comes from the raw fraction, not the clamped one.
         int color = this.colorForTone(tone, fraction.floatValue());
         // One resolved colour tints the bar and the value text, and the label returns to the
         // primary text colour after the muted branch may have greyed it.
         this.progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(this.getContext(), color)));
         this.valueView.setTextColor(ContextCompat.getColor(this.getContext(), color));
         this.labelView.setTextColor(ContextCompat.getColor(this.getContext(), Colors.primaryText));
      }
   }

   /**
    * Selects which warning threshold colorForTone applies; the critical threshold is the same for
    * all three tones.
    */
   public static enum Tone {
      QUOTA,
      SYSTEM_DISK,
      LOAD;

      private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
   }
}
