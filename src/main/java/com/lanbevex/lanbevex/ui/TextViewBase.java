/*
 * A TextView that shows HTML or plain text with emoji characters drawn as images, using EmojiUtil
 * and an ImageGetterBase bound to this view. In HTML text, each non-emoji image becomes clickable
 * and opens ImageViewActivity with that image's source. The getters turn emoji images back into
 * Unicode characters. destroy passes through to the image getter. As in the other base controls,
 * layout attributes can supply a background.
 */
package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.activity.ImageViewActivity;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.Util;

public class TextViewBase extends TextView {

	private final static String TAG = "TextViewBase";

	/**
	 * Kept so that the image click handlers can start the activity.
	 */
	private Context mContext = null;

	private ImageGetterBase mImageGetter = null;

	public TextViewBase(Context context) {
		super(context);
		init(context);
	}

	public TextViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseControl);
		int bgId = typedArray.getResourceId(1, 0);
		if (bgId != 0) {
			setBackgroundResource(bgId);
		}
		typedArray.recycle();
	}

	public TextViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseControl);
		int bgId = typedArray.getResourceId(1, 0);
		if (bgId != 0) {
			setBackgroundResource(bgId);
		}
		typedArray.recycle();
	}

	private void init(Context context) {
		mContext = context;
		mImageGetter = new ImageGetterBase(mContext, this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundResource(int resid) {
		try {
			super.setBackgroundResource(resid);
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "setBackgroundResource e[" + e.toString() + "]");
		}
	}

	public void setHtmlText(String text) {
		// Needed so that the ClickableSpan handlers set below receive clicks.
		setMovementMethod(LinkMovementMethod.getInstance());
		String content = EmojiUtil.convertEmojiUnicodeCharToImage(text);
		Spanned spanned = Util.fromHtml(content, mImageGetter, null);

		// Clickable spans produced by the HTML, such as links, are removed, so only the image
		// spans added below respond to touch.
		ClickableSpan[] click_spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);

		if (click_spans.length != 0)
		{
			for (ClickableSpan c_span : click_spans)
			{
				((Spannable)spanned).removeSpan(c_span);
			}
		}

		int i = 0;
		ImageSpan[] imageSpans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
		int oldStart = -1;
		// Walks the images from last to first. oldStart holds the start of the image handled just
		// before. When this image ends exactly there, its clickable range is shortened by one and
		// made inclusive so the two ranges do not share an edge. Example: images at 4-5 and 5-6
		// give 5-6, then 4-4 inclusive.
		for (i = imageSpans.length-1; i >= 0; i--)
		{
			ImageSpan span = imageSpans[i];
			final String imageSrc = span.getSource();
			// emoji images are not clickable
			if (Util.startsWithIgnoreCase(imageSrc, "id:///"))
			{
				continue;
			}

			int start = spanned.getSpanStart(span);
			int end = spanned.getSpanEnd(span);

			int flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
			if (oldStart == end) {
				end--;
				flag = Spannable.SPAN_INCLUSIVE_INCLUSIVE;
			}
			((Spannable)spanned).setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// Hides the cursor when an image is tapped.
					setCursorVisible(false);
					ImageViewActivity.showActivity(mContext, imageSrc);
			    }
			}, start, end, flag);

			oldStart = start;
		}

		setText(spanned, BufferType.SPANNABLE);
	}

	public String getHtmlText() {
		// Turns emoji images back into Unicode characters before converting the text to HTML, so
		// the result round-trips through setHtmlText.
		String html = Util.toHtml(EmojiUtil.replaceEmojiToUnicodeChar(getText()));
		return html;
	}

	public void setEmojiText(String text) {
        // A null value becomes an empty string. HTML-encoding first makes markup characters in
        // plain text display literally once the text passes through fromHtml.
        String content = EmojiUtil.convertEmojiUnicodeCharToImage(Util.htmlEncode(text == null ? "" : text));
		setText(Util.fromHtml(content, mImageGetter, null), BufferType.SPANNABLE);
	}

	public String getEmojiText() {
		String text = EmojiUtil.replaceEmojiToUnicodeChar(getText()).toString();
		return text;
	}

	/**
	 * Safe to call more than once from here, since the getter is created in every constructor.
	 * What happens on a repeated destroy depends on ImageGetterBase.
	 */
	public void destroy() {
		if (mImageGetter != null) {
			mImageGetter.destroy();
		}
	}
}
