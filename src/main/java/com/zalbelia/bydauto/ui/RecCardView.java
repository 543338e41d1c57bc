/*
 * Shows a recommendation as a summary line and a detail line, both found once in the constructor
 * and rewritten on every bind. bind passes the level and the two percentages to
 * RecFormatter.summary for the summary line. It then uses the level alone to choose between an
 * unavailable message and a time message built from daySec.
 */
package com.zalbelia.bydauto.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import unnamed.Ids;
import unnamed.Layouts;
import unnamed.RecCardDimens;
import unnamed.RecFormatter;
import unnamed.Strings;

public final class RecCardView extends LinearLayout {
   private final TextView detailView;
   private final TextView summaryView;

   public RecCardView(Context context) {
      this(context, null, 0, 6, null);
   }

   public RecCardView(Context context, AttributeSet attrs) {
      this(context, attrs, 0, 4, null);
   }

   public RecCardView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      super.setOrientation(VERTICAL);
      LayoutInflater.from(context).inflate(Layouts.recCard, this, true);
      View view = this.findViewById(Ids.recSummary);
      Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
      this.summaryView = (TextView)view;
      view = this.findViewById(Ids.recDetail);
      Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
      this.detailView = (TextView)view;
      int padStart = RecCardDimens.dp(this, 12);
      int padTop = RecCardDimens.dp(this, 10);
      int padEnd = RecCardDimens.dp(this, 12);
      int padBottom = RecCardDimens.dp(this, 10);
      // Same padding as the permission card: dp(12) at the sides and dp(10) at the top and bottom.
      this.setPadding(padStart, padTop, padEnd, padBottom);
   }

   // Default-arguments constructor: bit 2 of the mask drops attrs, bit 4 drops defStyleAttr.
   public RecCardView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
      this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
   }

   /**
    * The summary is set before the level check, so RecFormatter.summary also receives a level of
    * -1; daySec is read only when the level is not -1.
    */
   public final void bind(int level, int livePct, int shieldPct, int daySec) {
      RecFormatter formatter = RecFormatter.INSTANCE;
      Context context = this.getContext();
      // The context is checked non-null before it is handed to the formatter.
      Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
      this.summaryView.setText(formatter.summary(context, level, livePct, shieldPct));
      // A level of -1 means there is no recommendation to describe.
      if (level == -1) {
         this.detailView.setText(this.getContext().getString(Strings.recUnavailable));
      } else {
         // Strings.recTime is filled with the text formatTime builds from daySec.
         this.detailView.setText(this.getContext().getString(Strings.recTime, formatter.formatTime(daySec)));
      }

   }
}
