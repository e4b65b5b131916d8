/*
 * An EditText that holds emoji and images as spans and moves its content to and from HTML or
 * emoji-encoded strings. setHtmlText and setEmojiText switch on the mode flags, which then route
 * cut, copy and paste through custom code: a marked HTML or emoji string goes to the clipboard,
 * and paste parses clipboard text back into spans. insertImage places emoji or file images at the
 * selection through an ImageGetterBase bound to this view, and getCustomText returns the text in
 * the format of the active mode.
 */
package com.lanbevex.lanbevex.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ToastBase;
import com.lanbevex.lanbevex.util.Util;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class EditTextBase extends EditText{
	
	private static final String TAG = "EditTextBase";
	
	// 标记复制内容为HTML格式
	private static final String COPY_FLG = " \b \b";
	
	private Context mContext = null;
	
	private Html.ImageGetter mImageGetter = null;
	
	/**
	 * Set only by setHtmlText and setEmojiText; nothing in the class clears them, so a view keeps
	 * the richest mode it has entered.
	 */
	private boolean mEmojiMode = false;
	private boolean mHtmlMode = false;
	
	public EditTextBase(Context context) {
		super(context);
		
		init(context);
	}
	
	public EditTextBase(Context context, AttributeSet attrs){
		super(context, attrs);
		
		init(context);
		
		TypedArray a =
			context.obtainStyledAttributes(
				attrs, R.styleable.BaseControl);
		
		// 读取自定义属性中的背景资源
		int resValue = a.getResourceId(1, 0);
		
		// 设置背景图片
		if( resValue != 0 ){
			setBackgroundResource(resValue);
		}
		
		a.recycle();
	}
	
	public EditTextBase(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		
		init(context);
		
		TypedArray a =
			context.obtainStyledAttributes(
					attrs, R.styleable.BaseControl);
		
		// 读取自定义属性中的背景资源
		int resValue = a.getResourceId(1, 0);
		
		// 设置背景图片
		if( resValue != 0 ){
			setBackgroundResource(resValue);
		}
		
		a.recycle();
	}
	
	private void init(Context context){
		DebugBase.Log(TAG, "init context["+ context +"]");
		
		mContext = context;
		// Made once per view and passed to every fromHtml call here, so images in text and pastes
		// resolve against this view.
		mImageGetter = new ImageGetterBase(mContext, this);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		
		boolean result = true;
		
		// With neither mode on, the default menu handling applies unchanged.
		if( !mHtmlMode && !mEmojiMode ){
			result = super.onTextContextMenuItem(id);
		}else{
			int min = 0;
			int max = getText().length();
	
			// Without focus the range is the whole text; with focus the ends are ordered and
			// clamped at 0, so a backward selection 7..3 gives min 3, max 7.
			if( isFocused() ){
				final int selStart = getSelectionStart();
				final int selEnd = getSelectionEnd();
	
				min = Math.max(0, Math.min(selStart, selEnd));
				max = Math.max(0, Math.max(selStart, selEnd));
			}
	
			ClipboardManager clip =
				(ClipboardManager)getContext().getSystemService(
						Context.CLIPBOARD_SERVICE);
	
			// Without a clipboard service nothing is done, and true is still returned.
			if( clip != null ){
				switch(id){
				case android.R.id.cut:
				case android.R.id.copy:
					{
						String copyString = null;
	
						// HTML mode copies marked HTML; emoji mode copies plain text with emoji
						// spans turned back into their characters.
						if( mHtmlMode ){
							copyString =
								COPY_FLG +
								Util.toHtml(
										EmojiUtil.replaceEmojiToUnicodeChar(getText().subSequence(min, max)));
						}else{
							copyString =
								EmojiUtil.replaceEmojiToUnicodeChar(getText().subSequence(min, max)).toString();
						}
	
						DebugBase.Log(TAG, "onTextContextMenuItem cut copy copyString[" + copyString + "]");
						clip.setText(copyString);
						
						if( android.R.id.cut == id ){
							getText().delete(min, max);
							ToastBase.show(R.string.clipboard_cut);
						}else{
							// Copy keeps the content but resets it and puts the cursor at the end
							// of the copied range, ending the selection.
							setText(getText());
							setSelection(max);
							ToastBase.show(R.string.clipboard_copy);
						}
					}
					break;
	
				case android.R.id.paste:
					{
						CharSequence pasteCS = clip.getText();
	
						if( pasteCS != null ){
							String pasteString = pasteCS.toString();
	
							DebugBase.Log(TAG, "onTextContextMenuItem paste pasteString["+ pasteString +"]");
	
							// Marked text has the marker stripped and goes to EmojiUtil.decode;
							// any other text goes through Util.htmlEncode before both are parsed
							// by fromHtml.
							if( pasteString.startsWith(COPY_FLG) ){
								pasteString = EmojiUtil.decode(pasteString.substring(COPY_FLG.length()));
							}else{
								pasteString = Util.htmlEncode(pasteString);
							}
	
							DebugBase.Log(TAG, "onTextContextMenuItem paste encode pasteString[" + pasteString + "]");
	
							CharSequence paste =
								Util.fromHtml(
										EmojiUtil.convertEmojiUnicodeCharToImage(pasteString),
										mImageGetter,
										null);
	
							DebugBase.Log(TAG, "onTextContextMenuItem paste paste["+ paste +"]");
	
							// An empty parse result leaves the selected text in place instead of
							// deleting it.
							if( paste != null && paste.length() > 0 ){
								getText().delete(min, max);
								getText().insert(min, paste);
							}
						}
					}
					break;
				default :
					result = super.onTextContextMenuItem(id);
					break;
				}
			}
		}
		
        return result;
	}
	
	public void setBackgroundResource(int resid){
		try{
			// 尝试设置背景图片，
			super.setBackgroundResource(resid);
		}catch(Throwable e){
			// 设置背景图片时发生异常，
			DebugBase.Log_e(TAG, "setBackgroundResource e["+ e.toString() +"]");
		}
	}

	/**
	 * 插入表情
	 * @param id
	 */
	public boolean insertImage(int id){
		
		boolean result = true;
		
		// The selection's ends are ordered, as a selection made backwards has them reversed.
		int start = Math.min(getSelectionStart(), getSelectionEnd());
		int end = Math.max(getSelectionStart(), getSelectionEnd());
		
		getText().delete(start, end);
		
		// The id: URL is handed to mImageGetter, which supplies the drawable for the inserted
		// span.
		CharSequence cs =
				Util.fromHtml("<img src='id:///" + id + "'/>", mImageGetter, null);
		getText().insert(start, cs);
		
		return result;
	}
	
	/**
	 * 插入图片
	 * @param file
	 */
	public boolean insertImage(String file){
		
		boolean result = true;
		
		int start = Math.min(getSelectionStart(), getSelectionEnd());
		int end = Math.max(getSelectionStart(), getSelectionEnd());
		
		CharSequence enter = Util.fromHtml("<br>", null, null);
		
		DebugBase.Log(TAG, "insertImage len["+ getText().length() +"] start[" + start + "] end[" + end + "]");
		// The image must start its own line: if the character before the selection is not a
		// newline, the selection is replaced by a line break and start moves past it; at the start
		// of the text or after a newline the selection is only deleted.
		if( start > 0 ){
			char prior = getText().charAt(start - 1);
			
			DebugBase.Log(TAG, "insertImage prior["+ prior +"]");
			
			if( prior != '\n' ){
				DebugBase.Log(TAG, "insertImage prior enter");
			    getText().replace(start, end, enter);
			    
			    start += enter.length();
			}else{
				getText().delete(start, end);
			}
		}else{
			getText().delete(start, end);
		}
		
		CharSequence cs =
				Util.fromHtml("<img src='file:///" + file + "'/>", mImageGetter, null);
		getText().insert(start, cs);
		
		// end now points just past the inserted image span.
		end = start + cs.length();
		
		// The image must also end its line: a break is added unless a newline already follows, and
		// always when the image ends the text.
		if( end < getText().length() ){
			char next = getText().charAt(end);
			
			DebugBase.Log(TAG, "insertImage next["+ next +"]");
			
			if ( next != '\n' ){
				DebugBase.Log(TAG, "insertImage next enter");
				getText().insert(end, enter);
			}
		}else{
			getText().insert(end, enter);
		}
		
		return result;
	}
	
	public void setHtmlText(String text){
		// HTML mode turns emoji mode on too, so emoji spans are converted in both directions.
		mHtmlMode = true;
		mEmojiMode = true;
		
		setText(
				Util.fromHtml(
						EmojiUtil.convertEmojiUnicodeCharToImage(text),
						mImageGetter,
						null),
				TextView.BufferType.SPANNABLE);
	}
	
	public String getHtmlText(){
		String html = Util.toHtml(
				EmojiUtil.replaceEmojiToUnicodeChar(getText()));
		return html;
	}
	
	public void setEmojiText(String text){
		mEmojiMode = true;
		
		// Unlike setHtmlText, the text passes through Util.htmlEncode before the emoji conversion
		// and parsing.
		String content = EmojiUtil.convertEmojiUnicodeCharToImage(Util.htmlEncode(text));
		setText(
				Util.fromHtml(
						content,
						mImageGetter,
						null),
				TextView.BufferType.SPANNABLE);
	}
	
	public String getEmojiText(){
		String text =
				EmojiUtil.replaceEmojiToUnicodeChar(getText()).toString();
		
		return text;
	}
	
	/**
	 * get custom text
	 */
	public String getCustomText(){
		// HTML mode wins over emoji mode, and the raw text is returned only when neither is on.
		return
				mHtmlMode ? getHtmlText() : (mEmojiMode ? getEmojiText() : getText().toString());
	}
	
	public boolean isHtmlMode(){
		return mHtmlMode;
	}
	
	public boolean isEmojiMode(){
		return mEmojiMode;
	}
}
