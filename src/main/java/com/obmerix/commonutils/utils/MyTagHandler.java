/*
 * Turns custom tags tag0 to tag(tagCount-1) in HTML parsed by Html.fromHtml into clickable,
 * coloured spans. Html calls handleTag for each tag it does not recognize. An opening tag records
 * the current text length and the matching closing tag attaches a MySpan over the text written in
 * between. Each span colours its text according to isReply and its tag number, and reports clicks
 * to the callback with the tag number.
 */
package com.obmerix.commonutils.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.obmerix.commonutils.R;

import org.xml.sax.XMLReader;

/*
 *@Description: 如果想表示未知标签，可以自定义TagHandler
 */
public class MyTagHandler implements Html.TagHandler {
    /**
     * tagColor is a colour resource id resolved through ContextCompat when the span is drawn.
     */
    private TagClickCallback tagClickCallback;
    private Context mContext;
    private int tagCount;
    private int tagColor;
    private boolean isReply;

    public interface TagClickCallback {
        void tagClick(View v, int tagCount, int position);
    }

    /**
     * @param mContext         上下文对象
     * @param tagClickCallback 标签接口
     * @param tagCount         标签数量
     * @param tagColor         标签颜色
     * @param isReply          是否是回复
     */
    public MyTagHandler(Context mContext, TagClickCallback tagClickCallback, int tagCount, int tagColor, boolean isReply) {
        this.mContext = mContext;
        this.tagClickCallback = tagClickCallback;
        this.tagCount = tagCount;
        this.tagColor = tagColor;
        this.isReply = isReply;
    }

    /**
     * Both handlers share one sIndex, so a closing tag spans from the most recent opening of any
     * numbered tag.
     */
    private int sIndex = 0;
    private int eIndex = 0;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // The tag is lowercased first. For example, with tagCount 3, "TAG1" matches i = 1, while
        // "tag3" matches nothing and is ignored.
        for (int i = 0; i < tagCount; i++) {
            if (tag.toLowerCase().equals("tag" + i)) {
                if (opening) {
                    sIndex = output.length();
                } else {
                    eIndex = output.length();
                    // Exclusive bounds keep text inserted later at either edge out of the span.
                    output.setSpan(new MySpan(i), sIndex, eIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

    }

    private class MySpan extends ClickableSpan {
        private int index;

        public MySpan(int index) {
            this.index = index;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // super is not called, so the default link colour and underline are never applied. A
            // reply's tag 0 therefore keeps the plain text colour, tag 3 is cyan and the other
            // tags use tagColor.
            if (isReply) {
                if (index == 0) {//第0个标签不改变颜色
                    return;
                } else if (index != 3) {//使用标签颜色
                    ds.setColor(ContextCompat.getColor(mContext, tagColor));
                } else {//第3个标签为青色
                    ds.setColor(ContextCompat.getColor(mContext, R.color.cyan));
                }
            } else {
                ds.setColor(ContextCompat.getColor(mContext, tagColor));
            }
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (tagClickCallback != null) {
                // The callback receives the configured tag count and this span's tag number.
                tagClickCallback.tagClick(widget, tagCount, index);
            }
        }
    }

}
