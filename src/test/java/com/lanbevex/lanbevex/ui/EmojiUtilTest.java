package com.lanbevex.lanbevex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.lanbevex.lanbevex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Text with emoji -> img tags -> image spans (as a view shows it) -> text again, and the HTML copy
 * path through decode.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiUtilTest {

	@Test
	public void emojiRoundTrip() {
		// The first id must be emoji_01, which the expected HTML below relies on.
		assertEquals(24, EmojiUtil.getEmojiIdList().size());
		assertEquals(Integer.valueOf(R.drawable.emoji_01), EmojiUtil.getEmojiIdList().get(0));

		String text = "hi \u263A!\u2764";
		String html = EmojiUtil.convertEmojiUnicodeCharToImage(text);
		assertEquals("hi <img src='id:///" + R.drawable.emoji_01 + "'/>!<img src='id:///"
				+ R.drawable.emoji_02 + "'/>", html);

		Spanned shown = Html.fromHtml(html, new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// Any drawable makes fromHtml emit an ImageSpan; only the span count is checked.
				return new ColorDrawable(0xFFFF0000);
			}
		}, null);
		assertEquals(2, shown.getSpans(0, shown.length(), ImageSpan.class).length);

		Spanned back = EmojiUtil.replaceEmojiToUnicodeChar(shown);
		assertEquals(text, back.toString());
		assertEquals(0, back.getSpans(0, back.length(), ImageSpan.class).length);

		// HTML copy: toHtml writes the emoji as character references, decode brings them back
		String copied = Html.toHtml(back);
		// The message argument prints the whole HTML on failure. 9786 is 0x263A in decimal.
		assertTrue(copied, copied.contains("&#9786;"));
		assertTrue(EmojiUtil.decode(copied).contains(text));
	}
}
