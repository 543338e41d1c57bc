package com.zalbelia.bydauto.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalbelia.bydauto.ui.FunctionTileView;
import com.zalbelia.bydauto.ui.MockFrameView;
import com.zalbelia.bydauto.ui.PermCardView;
import com.zalbelia.bydauto.ui.QuotaRowView;
import com.zalbelia.bydauto.ui.RecCardView;

import java.util.Arrays;

import unnamed.R;

/** The five views of ui/, each bound as a screen of the app binds it. */
public final class ViewsExample extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int gap = (int) (12 * getResources().getDisplayMetrics().density);
        final LinearLayout screen = new LinearLayout(this);
        screen.setBackgroundColor(getColor(R.color.af_bg_primary));
        screen.setPadding(gap, gap, gap, gap);

        final LinearLayout left = column(screen, gap);
        final FunctionTileView tile = new FunctionTileView(this);
        tile.bind(android.R.drawable.ic_menu_camera, "行车记录", "录制中 · 前后双路", FunctionTileView.Tone.NORMAL);
        left.addView(tile);
        final QuotaRowView quota = new QuotaRowView(this);
        quota.bind("存储配额", "87%", 0.87f, QuotaRowView.Tone.QUOTA);
        left.addView(quota);
        final RecCardView rec = new RecCardView(this);
        rec.bind(2, 60, 40, 7 * 3600 + 30 * 60);
        left.addView(rec);

        // A four-up frame of solid quadrants; the view shows the bottom-right one.
        final Bitmap frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(frame);
        final int[] quadrants = {0xff8e2430, 0xff1f6e3a, 0xff1f3f8e, 0xff6a4a10};
        final Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(quadrants[i]);
            canvas.drawRect(i % 2 * 160, i / 2 * 90, i % 2 * 160 + 160, i / 2 * 90 + 90, paint);
        }
        final MockFrameView preview = new MockFrameView(this);
        preview.setBitmap(frame, 0);
        preview.setLabels("4", "右下", "07:30", "哨兵", 0);
        column(screen, gap).addView(preview, new LinearLayout.LayoutParams(-1, -1));

        final PermCardView perms = new PermCardView(this);
        perms.bindItems(Arrays.asList(
                new PermCardView.Item("相机", PermCardView.PermState.GRANTED, "已授权"),
                new PermCardView.Item("麦克风", PermCardView.PermState.MISSING, "未授权"),
                new PermCardView.Item("存储", PermCardView.PermState.MISSING, "未授权"),
                new PermCardView.Item("定位", PermCardView.PermState.NOT_APPLICABLE, "不需要"),
                new PermCardView.Item("悬浮窗", PermCardView.PermState.UNKNOWN, "未知")),
                true, () -> Toast.makeText(this, "去设置开启权限", Toast.LENGTH_SHORT).show());
        column(screen, 0).addView(perms);
        setContentView(screen);
    }

    private LinearLayout column(LinearLayout screen, int gapEnd) {
        final LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1, 1f);
        params.setMarginEnd(gapEnd);
        screen.addView(column, params);
        return column;
    }
}
