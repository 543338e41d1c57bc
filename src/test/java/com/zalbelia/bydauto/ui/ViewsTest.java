package com.zalbelia.bydauto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalbelia.bydauto.example.ViewsExample;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private int color(int res) {
        return context.getColor(res);
    }

    private static int textColor(View root, int id) {
        return ((TextView) root.findViewById(id)).getCurrentTextColor();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // FunctionTileView

    @Test
    public void tileSubtitleFollowsToneAndIdleDims() {
        final FunctionTileView tile = new FunctionTileView(context);
        tile.bind(android.R.drawable.ic_menu_camera, "行车记录", "录制中", FunctionTileView.Tone.IDLE);
        assertEquals(color(R.color.tile_subtle), textColor(tile, R.id.subtitle));
        assertEquals(0.4f, tile.getAlpha(), 0f);
        tile.bind(android.R.drawable.ic_menu_camera, "行车记录", "录制中", FunctionTileView.Tone.DANGER);
        assertEquals(color(R.color.af_signal_danger), textColor(tile, R.id.subtitle));
        assertEquals(1f, tile.getAlpha(), 0f);
        assertEquals("行车记录", text(tile, R.id.title));
    }

    @Test
    public void tileShrinksWhilePressed() {
        final FunctionTileView tile = new FunctionTileView(context);
        tile.bind(android.R.drawable.ic_menu_camera, "行车记录", "录制中", FunctionTileView.Tone.NORMAL);
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0.97f, tile.getScaleX(), 0.001f);
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1f, tile.getScaleX(), 0.001f);
    }

    // MockFrameView

    private static int centerPixel(View view) {
        final Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void frameShowsPlaceholderThenTheChosenQuadrant() {
        final MockFrameView view = new MockFrameView(context);
        view.layout(0, 0, 100, 150);
        assertEquals(0xff1B2531, centerPixel(view));
        // Quadrants: top-left, top-right, bottom-left, bottom-right.
        final int[] colors = {0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffff00};
        final Bitmap frame = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) frame.setPixel(x, y, colors[(y / 10) * 2 + x / 20]);
        }
        view.setBitmap(frame, 0);
        assertEquals(colors[3], centerPixel(view));
        view.setBitmap(frame, 1);
        assertEquals(colors[1], centerPixel(view));
        view.setScaleMode(MockFrameView.ScaleMode.FIT);
        view.setBitmap(frame, 3);
        assertEquals(colors[2], centerPixel(view));
    }

    @Test
    public void sizeRequestIsReportedOncePerSizeAndZeroedByClear() {
        final MockFrameView view = new MockFrameView(context);
        final List<String> requests = new ArrayList<>();
        view.setOnSizeRequest((w, h) -> requests.add(w + "x" + h));
        view.layout(0, 0, 101, 40);
        view.updateSizeRequest();
        view.clearBitmap();
        view.updateSizeRequest();
        assertEquals(Arrays.asList("202x150", "0x0", "202x150"), requests);
    }

    // PermCardView

    private static PermCardView.Item item(String label, PermCardView.PermState state) {
        return new PermCardView.Item(label, state, state.name());
    }

    @Test
    public void permCardListsFourRowsCountsAllMissingAndRunsTheAction() {
        final PermCardView card = new PermCardView(context);
        final int[] clicks = {0};
        final List<PermCardView.Item> items = new ArrayList<>(Collections.nCopies(5,
                item("存储", PermCardView.PermState.MISSING)));
        items.add(0, item("相机", PermCardView.PermState.GRANTED));
        card.bindItems(items, true, () -> clicks[0]++);
        assertEquals(View.VISIBLE, card.getVisibility());
        final LinearLayout rows = card.findViewById(R.id.permItems);
        assertEquals(4, rows.getChildCount());
        assertEquals(color(R.color.af_signal_ok), textColor(rows.getChildAt(0), R.id.permRowState));
        assertEquals(color(R.color.af_signal_warn), textColor(rows.getChildAt(1), R.id.permRowState));
        assertEquals("缺 5 项", text(card, R.id.permCount));
        card.findViewById(R.id.permAction).performClick();
        assertEquals(1, clicks[0]);
    }

    @Test
    public void permCardHidesWhenNothingIsMissing() {
        final PermCardView card = new PermCardView(context);
        card.bindItems(Arrays.asList(item("相机", PermCardView.PermState.GRANTED),
                item("定位", PermCardView.PermState.NOT_APPLICABLE)), false, null);
        assertEquals(View.GONE, card.getVisibility());
    }

    // QuotaRowView

    @Test
    public void quotaColourFollowsEachTonesThresholds() {
        final QuotaRowView row = new QuotaRowView(context);
        row.bind("存储", "87%", 0.876f, QuotaRowView.Tone.QUOTA);
        assertEquals(color(R.color.af_signal_warn), textColor(row, R.id.quotaValue));
        assertEquals(87, ((ProgressBar) row.findViewById(R.id.quotaProgress)).getProgress());
        row.bind("系统盘", "87%", 0.876f, QuotaRowView.Tone.SYSTEM_DISK);
        assertEquals(color(R.color.af_signal_ok), textColor(row, R.id.quotaValue));
        row.bind("负载", "95%", 0.95f, QuotaRowView.Tone.LOAD);
        assertEquals(color(R.color.af_signal_warn), textColor(row, R.id.quotaValue));
        row.bind("负载", "150%", 1.5f, QuotaRowView.Tone.LOAD);
        assertEquals(color(R.color.af_signal_danger), textColor(row, R.id.quotaValue));
        assertEquals(100, ((ProgressBar) row.findViewById(R.id.quotaProgress)).getProgress());
    }

    @Test
    public void quotaWithoutMeasurementHidesTheBar() {
        final QuotaRowView row = new QuotaRowView(context);
        row.bind("存储", "—", null, QuotaRowView.Tone.QUOTA);
        assertEquals(View.GONE, row.findViewById(R.id.quotaProgress).getVisibility());
        assertEquals(color(R.color.tile_subtle), textColor(row, R.id.quotaLabel));
    }

    // RecCardView

    @Test
    public void recCardDescribesALevelOrItsAbsence() {
        final RecCardView card = new RecCardView(context);
        card.bind(2, 60, 40, 7 * 3600 + 30 * 60 + 59);
        assertEquals("推荐档位 2 · 实时 60% · 守护 40%", text(card, R.id.recSummary));
        assertEquals("推荐时间 07:30", text(card, R.id.recDetail));
        card.bind(-1, 0, 0, 0);
        assertEquals("暂无推荐", text(card, R.id.recSummary));
        assertEquals("暂无推荐详情", text(card, R.id.recDetail));
    }

    // The example

    @Test
    public void exampleShowsAllFiveViews() {
        final View root = Robolectric.buildActivity(ViewsExample.class).setup().get()
                .getWindow().getDecorView();
        final List<Class<?>> shown = new ArrayList<>();
        collectShown(root, shown);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(FunctionTileView.class,
                MockFrameView.class, PermCardView.class, QuotaRowView.class, RecCardView.class)));
    }

    private static void collectShown(View view, List<Class<?>> shown) {
        if (view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) shown.add(view.getClass());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectShown(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
