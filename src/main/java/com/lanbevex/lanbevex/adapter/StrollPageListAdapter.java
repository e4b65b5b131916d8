/*
 * Pages a StrollPageList through a ViewPager six entries at a time, giving pager pages one of four
 * layouts in rotation by page index. instantiateItem copies up to six StrollPageInfo entries into
 * a slot array and picks a layout plus the slot whose summary image fills the cover. It falls back
 * to the first layout when that slot is empty, then fills titles, nicknames, times and years and
 * stores each entry in its slot layout's tag. The page index goes into the view's tag, and
 * getItemPosition reads it back to decide whether the pager keeps or rebuilds the view. An empty
 * list still yields one page with an empty-list message.
 */
package com.lanbevex.lanbevex.adapter;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.interfaces.LoadImageCallback;
import com.lanbevex.lanbevex.ps.StrollPageInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.lanbevex.ui.RelativeLayoutBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ImageUtil;
import com.lanbevex.lanbevex.util.StrollPageList;
import com.lanbevex.lanbevex.util.Util;

public class StrollPageListAdapter extends PagerAdapter implements E.DataBase {
    private static final String TAG = "StrollPageListAdapter";

    /**
     * Entries per pager page, and also the number of slot views looked up by id on every layout,
     * so each layout supplies six of each.
     */
    public static final int ITEM_COUNT_PER_PAGE = 6;
    /**
     * Layouts rotate with period four: page indices 0, 1, 2, 3 use item1, item2, item3, item5, and
     * index 4 starts over at item1.
     */
    public static final int STYLE_COUNT = 4;

    private ActivityBase mActivity = null;
    private LayoutInflater mInflater = null;
    private StrollPageList mList = null;

    public StrollPageListAdapter(ActivityBase activity, StrollPageList list) {
        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
        mList = list;
    }

    @Override
    public int getCount() {
        // Ceiling division with a floor of one page: 0 entries give 1, 6 give 1, 7 give (7 + 5) /
        // 6 = 2, 13 give 3.
        int count = (0 == mList.size()) ? 1 : (mList.size() + ITEM_COUNT_PER_PAGE - 1) / ITEM_COUNT_PER_PAGE;
        return count;
    }

    /**
     * Returns POSITION_NONE for a view with no tag, for a page index now past the end of the list,
     * or when any entry of the page is null or reports getUpdateView(). Otherwise it returns
     * POSITION_UNCHANGED. After notifyDataSetChanged the pager destroys and re-creates views that
     * get POSITION_NONE.
     */
    @Override
    public int getItemPosition(Object object) {
        int result = POSITION_NONE;
        Object tag = ((View)object).getTag();
        if (null != tag) {
            // The tag holds the pager index; with 14 entries, index 2 gives start 12 and checks
            // only entries 12 and 13 before stopping at the list end.
            int position = (Integer)tag;
            int start = position * ITEM_COUNT_PER_PAGE;
            if (start >= 0 && start < mList.size()) {
                result = POSITION_UNCHANGED;
                for (int i = 0; i < ITEM_COUNT_PER_PAGE; ++i) {
                    if ((start + i) < mList.size()) {
                        StrollPageInfo pageTemp = (StrollPageInfo)mList.get(start + i);
                        // any page on the screen that needs a view update rebuilds the item
                        if (null == pageTemp || pageTemp.getUpdateView()) {
                            result = POSITION_NONE;
                            break;
                        }
                    }else {
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    /**
     * Removes the same view that instantiateItem added; the container is cast to ViewPager in both
     * places.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Slots past the end of the list stay null, and later steps treat null as an empty slot.
        StrollPageInfo page[] = new StrollPageInfo[ITEM_COUNT_PER_PAGE];
        // Selects one of the four layouts; page 5 gives 5 % 4 = 1, which inflates item2.
        int styleIndex = position % STYLE_COUNT;
        int positionTemp = position * ITEM_COUNT_PER_PAGE;
        if (positionTemp >= 0 && positionTemp < mList.size()) {
            for (int i = 0; i < ITEM_COUNT_PER_PAGE; ++i) {
                if ((positionTemp + i) < mList.size()) {
                    page[i] = (StrollPageInfo)mList.get(positionTemp + i);
                }else {
                    break;
                }
            }
        }

        View view = null;
        int index = 0;
        // index is the slot whose summary image becomes the page cover: slots 0, 1, 2 and 4 for
        // the four layouts.
        switch (styleIndex) {
            case 1: {
                    view = mInflater.inflate(R.layout.stroll_page_list_item2, null);
                    index = 1;
                    break;
                }
            case 2: {
                    view = mInflater.inflate(R.layout.stroll_page_list_item3, null);
                    index = 2;
                    break;
                }
            case 3: {
                    view = mInflater.inflate(R.layout.stroll_page_list_item5, null);
                    index = 4;
                    break;
                }
            default: {
                    view = mInflater.inflate(R.layout.stroll_page_list_item1, null);
                    index = 0;
                    break;
                }
        }
        DebugBase.Log(TAG, "instantiateItem page[" + index + "][" + page[index] + "] styleIndex[" + styleIndex + "] size[" + mList.size() + "]");
        // If the chosen cover slot is empty, layout item1 with slot 0 is used instead, or no cover
        // (-1) when slot 0 is also empty, as with an empty list. Example: with 8 entries page 1
        // holds entries 6 and 7, so slot 1 exists and item2 stays; with 7 entries slot 1 is null
        // and item1 is used.
        if (null == page[index]) {
            view = mInflater.inflate(R.layout.stroll_page_list_item1, null);
            index = (null == page[0]) ? -1 : 0;
        }

        // Final so the load callback can set its bitmap.
        final ImageViewBase cover = (ImageViewBase)view.findViewById(R.id.stroll_page_list_item_image);
        // Every slot view is looked up in whichever layout was inflated, and the loops below call
        // methods on all six of each kind without null checks.
        RelativeLayoutBase layout[] = new RelativeLayoutBase[ITEM_COUNT_PER_PAGE];
        layout[0] = (RelativeLayoutBase)view.findViewById(R.id.stroll_page_list_item_layout1);
        layout[1] = (RelativeLayoutBase)view.findViewById(R.id.stroll_page_list_item_layout2);
        layout[2] = (RelativeLayoutBase)view.findViewById(R.id.stroll_page_list_item_layout3);
        layout[3] = (RelativeLayoutBase)view.findViewById(R.id.stroll_page_list_item_layout4);
        layout[4] = (RelativeLayoutBase)view.findViewById(R.id.stroll_page_list_item_layout5);
        layout[5] = (RelativeLayoutBase)view.findViewById(R.id.stroll_page_list_item_layout6);

        final TextViewBase title[] = new TextViewBase[ITEM_COUNT_PER_PAGE];
        title[0] = (TextViewBase)view.findViewById(R.id.stroll_page_list_item_title1);
        title[1] = (TextViewBase)view.findViewById(R.id.stroll_page_list_item_title2);
        title[2] = (TextViewBase)view.findViewById(R.id.stroll_page_list_item_title3);
        title[3] = (TextViewBase)view.findViewById(R.id.stroll_page_list_item_title4);
        title[4] = (TextViewBase)view.findViewById(R.id.stroll_page_list_item_title5);
        title[5] = (TextViewBase)view.findViewById(R.id.stroll_page_list_item_title6);

        TextViewBase nick[] = new TextViewBase[ITEM_COUNT_PER_PAGE];
        nick[0] = (TextViewBase)view.findViewById(R.id.stroll_page_list_item_nick1);
        nick[1] = (TextViewBase)view.findViewById(R.id.stroll_page_list_item_nick2);
        nick[2] = (TextViewBase)view.findViewById(R.id.stroll_page_list_item_nick3);
        nick[3] = (TextViewBase)view.findViewById(R.id.stroll_page_list_item_nick4);
        nick[4] = (TextViewBase)view.findViewById(R.id.stroll_page_list_item_nick5);
        nick[5] = (TextViewBase)view.findViewById(R.id.stroll_page_list_item_nick6);

        TextViewBase time[] = new TextViewBase[ITEM_COUNT_PER_PAGE];
        time[0] = (TextViewBase)view.findViewById(R.id.stroll_page_list_item_time1);
        time[1] = (TextViewBase)view.findViewById(R.id.stroll_page_list_item_time2);
        time[2] = (TextViewBase)view.findViewById(R.id.stroll_page_list_item_time3);
        time[3] = (TextViewBase)view.findViewById(R.id.stroll_page_list_item_time4);
        time[4] = (TextViewBase)view.findViewById(R.id.stroll_page_list_item_time5);
        time[5] = (TextViewBase)view.findViewById(R.id.stroll_page_list_item_time6);

        TextViewBase year[] = new TextViewBase[ITEM_COUNT_PER_PAGE];
        year[0] = (TextViewBase)view.findViewById(R.id.stroll_page_list_item_year1);
        year[1] = (TextViewBase)view.findViewById(R.id.stroll_page_list_item_year2);
        year[2] = (TextViewBase)view.findViewById(R.id.stroll_page_list_item_year3);
        year[3] = (TextViewBase)view.findViewById(R.id.stroll_page_list_item_year4);
        year[4] = (TextViewBase)view.findViewById(R.id.stroll_page_list_item_year5);
        year[5] = (TextViewBase)view.findViewById(R.id.stroll_page_list_item_year6);

        if (index >= 0) {
            // Passes 0 where the row adapters pass a default drawable; on a miss the cover is
            // cleared rather than given a placeholder.
            Bitmap cachedCoverBitmap = ImageUtil.loadImage(mActivity,cover,0,3,page[index].getStrollPageSumImg(),cover.getWidth(),cover.getHeight(),null);
            if (null == cachedCoverBitmap) {
                cover.setImageBitmap(null);
                ImageUtil.loadImage(mActivity,cover,0,3,page[index].getStrollPageSumImg(),cover.getWidth(),cover.getHeight(),new LoadImageCallback() {
                    @Override
                    public void callback(String key, Bitmap bitmap) {
                        if (null != bitmap) {
                            cover.setImageBitmap(bitmap);
                        }

                    }
                });
            }else {
                cover.setImageBitmap(cachedCoverBitmap);
            }
        }else {
            cover.setImageBitmap(null);
        }

        // Blanks all four text fields in all six slots first, so slots with no entry show empty
        // text.
        for (int i = 0; i < ITEM_COUNT_PER_PAGE; ++i) {
            title[i].setText("");
            nick[i].setText("");
            time[i].setText("");
            year[i].setText("");
        }

        // With no entries only slot 0's title shows the empty-list string, and the view's tag
        // stays unset, so getItemPosition returns POSITION_NONE for it.
        if (0 == mList.size()) {
            title[0].setText(R.string.page_list_empty);
        }else {
            for (int i = 0; i < ITEM_COUNT_PER_PAGE; ++i) {
                if (null != page[i]) {
                    title[i].setEmojiText(page[i].getStrollPageTitle());
                    nick[i].setEmojiText(page[i].getUserShowName());
                    time[i].setText(Util.formatTimeForStrollPageList(page[i].getStrollPageEventTime()));
                    year[i].setText(Util.fromHtml(Util.formatYearForStrollPageList(page[i].getStrollPageEventTime()), null, null));
                }
                // Every slot layout gets a tag, holding its entry or null for an empty slot, so
                // code holding the layout can read the entry back from it.
                layout[i].setTag(page[i]);
            }
            // Only pages built from a non-empty list carry their index for getItemPosition.
            view.setTag(position);
        }

        ((ViewPager)container).addView(view, 0);
        return view;
    }

    /**
     * Reports whether a page has a non-empty summary image; a null page counts as having none.
     */
    protected boolean hasImage(StrollPageInfo page) {
        boolean result = true;
        if (null == page || Util.isEmptyString(page.getStrollPageSumImg())) {
            result = false;
        }

        return result;
    }
}
