/*
 * Draws two lines of text, a larger primary line above a smaller secondary line, as one
 * replacement span inside a line of text, both in the same color. The constructor copies the given
 * paint, sizes both paints from dimension resources scaled by the system font scale, measures both
 * strings, then ellipsizes any string wider than maxWidth and measures it again. getSize reports
 * the wider of the two measured widths. draw stacks the two lines around the host line's baseline
 * and shifts the narrower one right so that the two are centered on each other.
 */
package textspan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.support.appcompat.R;

import fontsize.FontSizeUtils;

/**
 * 按钮描述信息的 - SPAN, 主要是封装了 主按钮文字描述 + 副按钮文字描述
 * <p>
 * 可以实现富文本,一个大标题,一个小标题的的描述
 */
public class DescriptionSpan extends ReplacementSpan {

    // 按钮的 - 主 - 描述文字
    public String primaryText;
    // 按钮的 - 副 - 描述文字
    public String subText;
    // 按钮上 - 主 - 副 按钮 - 描述文字限制的 - 最大宽度
    public int maxWidth;
    // 主 副 描述文字的 间距
    public int gap;
    public Context context;
    public int paddingWidth;
    // 文字颜色
    public int textColor;
    // 副描述文字的上边距
    public int topMargin;
    /**
     * Copy of the paint passed to the constructor; initPaints sets its size and color, and
     * subPaint is cloned from it.
     */
    public TextPaint primaryPaint;
    // 副面板描述的字体画笔
    public TextPaint subPaint;
    // 主按钮描述文字 的 渲染宽度
    public int primaryWidth;
    // 副按钮描述文字 的 渲染宽度
    public int subWidth;
    // 为true时绘制起点向右偏移半个空格, 否则向左偏移
    public boolean reversed;

    /**
     * A negative gap is clamped to 0. The order of the last three steps matters: initPaints
     * creates subPaint and measures both widths, and fitTextToMaxWidth reads those widths, so it
     * must run after initPaints.
     */
    public DescriptionSpan(Context context, String primaryText, String subText, int maxWidth, int gap, int paddingWidth, int textColor, @NonNull Paint paint, boolean reversed) {
        this.primaryText = primaryText;
        this.subText = subText;
        this.maxWidth = maxWidth;
        this.gap = gap < 0 ? 0 : gap;
        this.context = context;
        this.paddingWidth = paddingWidth;
        this.textColor = textColor;
        this.reversed = reversed;

        primaryPaint = new TextPaint(paint);
        initPaints();
        fitTextToMaxWidth();
    }

    /**
     * 对文本内容进行截断处理
     *
     * @param text     文本
     * @param maxWidth 最大的宽度
     * @param paint    字体画笔
     * @return 返回处理后的结果
     */
    public final String ellipsizeText(String text,int maxWidth, TextPaint paint) {
        // A null or empty text, or a negative width, gives an empty string, which makes
        // getTotalWidth return 0.
        if (TextUtils.isEmpty(text) || maxWidth < 0) {
            return "";
        }
        // Lays the text out on a single line no wider than maxWidth, ellipsizing at the end, and
        // returns the laid-out text as a String.
        StaticLayout staticLayout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, maxWidth).setMaxLines(1).setEllipsize(TextUtils.TruncateAt.END).build();
        return staticLayout.getText().toString();
    }

    // 获取span总宽度 - 所需要的宽度信息
    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        return getTotalWidth();
    }

    public final int getTotalWidth() {
        // Both strings must be non-empty; otherwise the span reports zero width even though draw
        // still runs.
        if (!TextUtils.isEmpty(subText)
                && !TextUtils.isEmpty(primaryText)) {
            return Math.max(subWidth, primaryWidth);
        }
        return 0;
    }

    /**
     * 重新绘制span的执行逻辑
     */
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Paint.FontMetricsInt subFontMetrics = subPaint.getFontMetricsInt();
        Paint.FontMetricsInt primFontMetrics = primaryPaint.getFontMetricsInt();
        // Half the height of the secondary line plus its top margin; ascent is negative, so
        // descent - ascent is the glyph height. For example, descent 5, ascent -15, leading 0 and
        // topMargin 4 give (5 + 15 + 0 + 4) / 2 = 12.
        int subTextHeight = (subFontMetrics.descent - subFontMetrics.ascent + subFontMetrics.leading + topMargin) / 2;
        // Raises the primary baseline by that half height so the two-line block sits centered on
        // the host baseline y.
        int primaryStart = y - subTextHeight;
        int primaryEnd = primaryStart + primFontMetrics.bottom;
        // Despite its name, this is the vertical baseline of the secondary line: the bottom of the
        // primary line, plus leading, the secondary ascent and the top margin.
        int subText_x = primaryEnd + subFontMetrics.leading  + Math.abs(subFontMetrics.ascent) + topMargin;

        // 渲染主按钮的描述信息
        int spaceWidth = getSpaceWidth();
        int offset = getCenterOffset();
        // Moves the start half a space to the right when reversed, otherwise half a space to the
        // left.
        float drawX = x - (reversed ? -spaceWidth : spaceWidth);
        // 哪边 - short - 需要考虑一下offset的偏移
        if (primaryWidth > subWidth) {
            canvas.drawText(primaryText, drawX, primaryStart, primaryPaint);
            canvas.drawText(subText, drawX + offset, subText_x, subPaint);
        } else {
            canvas.drawText(primaryText, offset + drawX, primaryStart, primaryPaint);
            canvas.drawText(subText, drawX, subText_x, subPaint);
        }
    }

    /**
     *  居中偏移量
     */
    public final int getCenterOffset() {
        // Half the width difference, rounded down by integer division, e.g. |61 - 100| / 2 = 19.
        return Math.abs(primaryWidth - subWidth) / 2;
    }

    /**
     * 对文字进行处理 - 按照宽度限制进行截取
     */
    public final void fitTextToMaxWidth() {
        // Relies on the widths measured in initPaints; after ellipsizing, the width is measured
        // again so that getSize and draw use the shortened text.
        if (subWidth > maxWidth) {
            subText = ellipsizeText(subText,maxWidth,subPaint);
            subWidth = (int) subPaint.measureText(subText);
        }
        if (primaryWidth > maxWidth){
            primaryText = ellipsizeText(primaryText,maxWidth,primaryPaint);
            primaryWidth = (int) primaryPaint.measureText(primaryText);
        }
    }

    /**
     * 初始化主副画笔并测量文字宽度
     */
    public final void initPaints() {
        float fontScale = context.getResources().getConfiguration().fontScale;
        int primaryFontSize = context.getResources().getDimensionPixelSize(R.dimen.coui_btn_desc_text_size);
        int subFontSize = context.getResources().getDimensionPixelSize(R.dimen.coui_btn_desc_sub_text_size);
        // Both sizes are scaled by the system font scale through FontSizeUtils before they are
        // applied to the paints.
        primaryFontSize = (int) FontSizeUtils.getScaledSize(primaryFontSize, fontScale, 2);
        subFontSize = (int) FontSizeUtils.getScaledSize(subFontSize, fontScale, 2);
        primaryPaint.setTextSize(primaryFontSize);
        primaryPaint.setColor(textColor);
        // Cloned after the primary paint is configured, so it inherits that paint's other settings
        // and only the size is changed.
        this.subPaint = new TextPaint(primaryPaint);
        subPaint.setTextSize(subFontSize);
        subPaint.setColor(textColor);
        // Widths are truncated to int; draw uses them for centering and getSize uses them for the
        // span width.
        subWidth = (int) subPaint.measureText(subText);
        primaryWidth = (int) primaryPaint.measureText(primaryText);
        topMargin = context.getResources().getDimensionPixelSize(R.dimen.coui_btn_desc_top_margin);
    }

    // 计算半个空格的宽度
    public final int getSpaceWidth() {
        // The space width is truncated to int before halving, e.g. 9.6 becomes 9 and then 4.
        return (int) primaryPaint.measureText(" ") / 2;
    }
}
