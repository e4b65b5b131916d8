/*
 * Shows a LetterList as popup rows with a formatted time and a text body. Letters of type 7 get a
 * body assembled from string resources. It starts with a prefix chosen by getIsSender, and adds
 * the other user's name and id when the letter is not the sender's. A middle part follows, then
 * the title of a page or collection in 《》 brackets according to content type, and a suffix chosen
 * by the same sender test. Every other type shows the letter's own content unchanged.
 */
package com.lanbevex.lanbevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.ps.Letter;
import com.lanbevex.lanbevex.ps.PageInfo;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.util.LetterList;
import com.lanbevex.lanbevex.util.Util;

public class PopupMedalAdapter extends BaseAdapter implements E.PS, E.DataBase {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private LetterList mList = null;

    public PopupMedalAdapter(Context context, LetterList list) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.popup_medal_item, null);
            holder = new ViewHolder();
            holder.mTime = (TextViewBase) convertView.findViewById(R.id.popup_medal_item_time);
            holder.mContent = (TextViewBase) convertView.findViewById(R.id.popup_medal_item_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Reads straight from the list rather than through getItem, so no cast from Object is
        // needed.
        Letter letter = mList.get(position);
        holder.mTime.setText(Util.formatTime(letter.getTime()));

        // Only type 7 gets a composed body; every other value, including unknown ones, falls to
        // the default branch.
        switch (letter.getType()) {
        case 7: {
                // Example: a letter not from the sender side, with show name N and user id 42 and
                // content type 0, gives other-prefix + "N(42)" + middle + page label + 《title》 +
                // other-suffix.
                String content = "";
                if (letter.getIsSender()) {
                    content += Util.getResString(R.string.system_message_chosen_my_prefix);
                } else {
                    content += Util.getResString(R.string.system_message_chosen_other_prefix);
                    content += letter.getUserShowName() + "(" + letter.getUserId() + ")";
                }

                content += Util.getResString(R.string.system_message_chosen_middle);
                // Content type 0 reads the attached page and 1 the attached collection. Any other
                // type, or a null page or collection, adds nothing between the middle part and the
                // suffix.
                if (0 == letter.getContentType()) {
                    PageInfo page = letter.getContentPage();
                    if ( null != page) {
                        content += Util.getResString(R.string.system_message_page);
                        content += "《" + page.getTitle() + "》";
                    }
                } else {
                    if (1 == letter.getContentType()) {
                        CollectionInfo collection = letter.getContentCollection();
                        if (null != collection) {
                            content += Util.getResString(R.string.system_message_collection);
                            content += "《" + collection.getName() + "》";
                        }
                    }
                }

                // The suffix uses the same sender test as the prefix, so a my-prefix is always
                // paired with a my-suffix.
                if (letter.getIsSender()) {
                    content += Util.getResString(R.string.system_message_chosen_my_suffix);
                } else {
                    content += Util.getResString(R.string.system_message_chosen_other_suffix);
                }
                holder.mContent.setEmojiText(content);

                break;
            }
        default:
            // Non-type-7 letters show their stored content, still passed through setEmojiText.
            holder.mContent.setEmojiText(letter.getContent());
            break;
        }
        return convertView;
    }

    static class ViewHolder {
        TextViewBase mTime;
        TextViewBase mContent;
    }
}
