/*
 * Renders a card listing permission items, built from its inflated layout, whose child views are
 * looked up once in the constructor and reused on every call to bindItems. bindItems first gathers
 * the items in the MISSING state. With none, it hides the whole card. Otherwise it rebuilds the
 * rows from scratch, colours each one through colorResFor, and sets the count, the warning marker,
 * the action click and the background. An Item holds a label, a PermState and the text shown for
 * that state, in final fields.
 */
package com.zalbelia.bydauto.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import androidx.core.content.ContextCompat;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import unnamed.Callback;
import unnamed.Colors;
import unnamed.Dimens;
import unnamed.DotDrawables;
import unnamed.Drawables;
import unnamed.Ids;
import unnamed.Layouts;
import unnamed.PermCardDimens;
import unnamed.Strings;

public final class PermCardView extends LinearLayout {
   private static final PermCardView.Companion companion = new PermCardView.Companion(null);
   private final TextView actionView;
   private final TextView countView;
   private final LinearLayout itemsContainer;
   private final TextView titleView;
   private final TextView warningIcon;

   /**
    * Passes mask 6, which has bits 2 and 4 set, so the default-arguments constructor replaces
    * attrs with null and defStyleAttr with 0.
    */
   public PermCardView(Context context) {
      this(context, null, 0, 6, null);
   }

   public PermCardView(Context context, AttributeSet attrs) {
      // Mask 4 keeps the given attrs and only sets defStyleAttr to 0.
      this(context, attrs, 0, 4, null);
   }

   public PermCardView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      // The inflated header, rows and footer stack top to bottom.
      super.setOrientation(VERTICAL);
      // Attaching to this view (third argument true) puts the layout's children directly under the
      // card, so the findViewById calls below can reach them.
      LayoutInflater.from(context).inflate(Layouts.permCard, this, true);
      View view = this.findViewById(Ids.permItems);
      // Each lookup is checked for null at once, so a layout lacking one of these ids fails here
      // during construction rather than later in bindItems.
      Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
      this.itemsContainer = (LinearLayout)view;
      view = this.findViewById(Ids.permWarning);
      Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
      this.warningIcon = (TextView)view;
      view = this.findViewById(Ids.permTitle);
      Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
      this.titleView = (TextView)view;
      view = this.findViewById(Ids.permCount);
      Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
      this.countView = (TextView)view;
      view = this.findViewById(Ids.permAction);
      Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
      this.actionView = (TextView)view;
      // The padding goes on the card itself, after inflation: dp(12) at the sides and dp(10) at
      // the top and bottom.
      int padStart = PermCardDimens.dp(this, 12);
      int padTop = PermCardDimens.dp(this, 10);
      int padEnd = PermCardDimens.dp(this, 12);
      int padBottom = PermCardDimens.dp(this, 10);
      this.setPadding(padStart, padTop, padEnd, padBottom);
   }

   // Default-arguments constructor: bit 2 of the mask drops attrs, bit 4 drops defStyleAttr.
   public PermCardView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
      // For example, mask 6 gives (6 & 2) = 2 and (6 & 4) = 4, so both values are replaced, while
      // mask 4 replaces only defStyleAttr; the marker only keeps this signature apart from the
      // others.
      this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
   }

   /**
    * Click handler for the action view: a null callback makes the click do nothing, so bindItems
    * can be given a null action.
    */
   private static final void onActionClick(Callback action, View it) {
      if (action != null) {
         action.invoke();
      }

   }

   /**
    * Returns a colour resource id, not a resolved colour; bindItems resolves it with
    * ContextCompat.getColor before using it.
    */
   private final int colorResFor(PermCardView.PermState state) {
      int colorRes;
      switch (state) {
         case GRANTED:
            colorRes = Colors.ok;
            break;
         case MISSING:
            colorRes = Colors.warning;
            break;
         case NOT_APPLICABLE:
            colorRes = Colors.muted;
            break;
         case UNKNOWN:
            colorRes = Colors.neutral;
            break;
         default:
            throw new NoWhenBranchMatchedException();
      }

      return colorRes;
   }

   /**
    * Every element must be an Item, because each one is cast without a check. The decision to show
    * the card and the count depend only on MISSING items, while the rows are drawn from all items
    * whatever their state. For example, six items with two MISSING give four rows and a count of
    * 2. With zero MISSING the card is hidden and rows from an earlier bind stay in the container.
    */
   public final void bindItems(List items, boolean showWarning, Callback action) {
      Intrinsics.checkNotNullParameter(items, "items");
      ArrayList missing = new ArrayList();
      Iterator iterator = items.iterator();

      while(iterator.hasNext()) {
         Object element = iterator.next();
         if (((PermCardView.Item)element).getState() == PermCardView.PermState.MISSING) {
            missing.add(element);
         }
      }

      if (missing.isEmpty()) {
         // A card with nothing missing takes no space in its parent.
         this.setVisibility(GONE);
      } else {
         this.setVisibility(VISIBLE);
         this.titleView.setText(this.getContext().getString(Strings.permCardTitle));
         this.itemsContainer.setVisibility(VISIBLE);
         // Clearing first keeps repeated binds from stacking new rows under those from earlier
         // calls.
         this.itemsContainer.removeAllViews();

         // Rows show at most the first four items; the count below covers every missing one.
         for (Object element : CollectionsKt.take(items, 4)) {
            PermCardView.Item item = (PermCardView.Item)element;
            // With attachToRoot false the row gets the container's layout params but is added only
            // after its label, state and dot are filled in.
            View row = LayoutInflater.from(this.getContext()).inflate(Layouts.permRow, this.itemsContainer, false);
            // The colour is resolved once and shared by the state text and the dot, so the two
            // match for every row.
            int color = ContextCompat.getColor(this.getContext(), this.colorResFor(item.getState()));
            ((TextView)row.findViewById(Ids.permRowLabel)).setText(item.getLabel());
            TextView text = (TextView)row.findViewById(Ids.permRowState);
            text.setText(item.getStateText());
            text.setTextColor(color);
            View dot = row.findViewById(Ids.permRowDot);
            // The dot background is built from that same colour and a radius read from resources
            // in pixels.
            dot.setBackground(DotDrawables.rounded(color, this.getResources().getDimensionPixelSize(Dimens.dotRadius)));
            this.itemsContainer.addView(row);
         }

         // When showWarning is false the marker is hidden and its text cleared.
         this.warningIcon.setVisibility(showWarning ? VISIBLE : GONE);
         this.warningIcon.setText(showWarning ? "⚠" : "");
         this.countView.setVisibility(VISIBLE);
         // The format argument is the number of MISSING items, not the number of rows shown.
         this.countView.setText(this.getContext().getString(Strings.permMissingCount, missing.size()));
         this.actionView.setVisibility(VISIBLE);
         // The listener is replaced on every bind, so a click runs only the callback from the
         // latest call.
         this.actionView.setOnClickListener((view) -> {
            onActionClick(action, view);
         });
         // showWarning also chooses the card background, so the marker and the background change
         // together.
         this.setBackground(ContextCompat.getDrawable(this.getContext(), showWarning ? Drawables.cardWarningBackground : Drawables.cardBackground));
      }
   }

   private static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }

   /**
    * Only MISSING makes the card visible and counts toward its total; the other three states
    * appear only as coloured rows.
    */
   public static enum PermState {
      GRANTED,
      MISSING,
      NOT_APPLICABLE,
      UNKNOWN;

      private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
   }

   /**
    * Value holder compared field by field: equals and hashCode both use label, state and
    * stateText, so Items with equal fields behave the same in sets and as map keys.
    */
   public static final class Item {
      private final CharSequence label;
      private final PermCardView.PermState state;
      private final CharSequence stateText;

      public Item(CharSequence label, PermCardView.PermState state, CharSequence stateText) {
         // All three fields are checked non-null here, which lets hashCode use them with no null
         // checks.
         Intrinsics.checkNotNullParameter(label, "label");
         Intrinsics.checkNotNullParameter(state, "state");
         Intrinsics.checkNotNullParameter(stateText, "stateText");
         this.label = label;
         this.state = state;
         this.stateText = stateText;
      }

      public final CharSequence getLabel() {
         return this.label;
      }

      public final PermCardView.PermState getState() {
         return this.state;
      }

      public final CharSequence getStateText() {
         return this.stateText;
      }

      @Override
      public String toString() {
         return "Item(label=" + this.label + ", state=" + this.state + ", stateText=" + this.stateText + ")";
      }

      @Override
      public int hashCode() {
         int result = this.label.hashCode();
         // Computes ((label hash * 31) + state hash) * 31 + stateText hash over the same fields
         // that equals compares.
         return (result * 31 + this.state.hashCode()) * 31 + this.stateText.hashCode();
      }

      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof PermCardView.Item)) {
            return false;
         } else {
            PermCardView.Item item = (PermCardView.Item)other;
            if (!Intrinsics.areEqual(this.label, item.label)) {
               return false;
            } else if (this.state != item.state) {
               return false;
            } else {
               return Intrinsics.areEqual(this.stateText, item.stateText);
            }
         }
      }
   }
}
