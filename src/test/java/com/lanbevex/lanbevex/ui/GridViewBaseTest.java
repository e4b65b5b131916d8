package com.lanbevex.lanbevex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Selection;
import android.view.View;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.activity.ChatActivity;
import com.lanbevex.lanbevex.io.DBBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat screen's emoji panel: the emoji button opens the grid, a tapped emoji goes into the text. */
@RunWith(RobolectricTestRunner.class)
public class GridViewBaseTest {

	@Test
	public void chatEmojiGridInsertsTheTappedEmoji() {
		// The other user is known, as after a friend list or profile reply.
		DBBase.getInstance().insertUser(10002);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("UserId", 10002);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		GridViewBase grid = chat.findViewById(R.id.chat_emoji_gridview);
		EditTextBase edit = chat.findViewById(R.id.chat_edit);
		// The emoji grid starts hidden, so the button click below is what opens it.
		assertEquals(View.GONE, grid.getVisibility());

		chat.findViewById(R.id.chat_emoji_button).performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(24, grid.getAdapter().getCount());
		// Runs the queued layout so the grid has item views; getChildAt(1) below needs at least
		// two.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(grid.getChildCount() > 1);

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("\u2764", edit.getEmojiText());

		// Text selected backwards, from its end to its start, is replaced by the next emoji.
		edit.append("ab");
		Selection.setSelection(edit.getText(), 3, 1);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("\u2764\u2764", edit.getEmojiText());

		// The same button toggles the grid, so a second click hides it again.
		chat.findViewById(R.id.chat_emoji_button).performClick();
		assertEquals(View.GONE, grid.getVisibility());
	}
}
