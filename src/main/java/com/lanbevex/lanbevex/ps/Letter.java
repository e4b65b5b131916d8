/*
 * Models one letter: its scalar fields live in a ContentValues keyed by the same column names the
 * Cursor constructor reads, while user display data lives in a separate UserInfo. UserId and Owner
 * are written to both stores, but nickname, portrait URL and remarks go only to the UserInfo, so
 * getValues does not contain them. setContent also builds a SystemMessageContent from the type and
 * text, which backs the content type, collection and page accessors. update merges another letter
 * field by field, and each has method reports whether that key was ever set.
 */
package com.lanbevex.lanbevex.ps;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.util.ObjectParcelable;
import com.lanbevex.lanbevex.util.Util;

public class Letter extends ObjectParcelable implements E.DataBase, E.PS
{
    public static final Parcelable.Creator<Letter> CREATOR = new Parcelable.Creator<Letter>()
    {
        @Override
        public Letter createFromParcel(Parcel parcel)
        {
            return new Letter(parcel);
        }

        @Override
        public Letter[] newArray(int i)
        {
            return new Letter[i];
        }
    };

    private Letter(Parcel in)
    {
        mValues = new ContentValues();
        mUserInfo = new UserInfo();
        mContent = null;

        // Read order matches writeToParcel: values, then user info, then content; content comes
        // back null when none was written.
        mValues = in.readParcelable(getClass().getClassLoader());
        mUserInfo = in.readParcelable(getClass().getClassLoader());
        mContent = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i)
    {
        out.writeParcelable(mValues, i);
        out.writeParcelable(mUserInfo, i);
        out.writeParcelable(mContent, i);
    }

    /**
     * Holds every stored letter column; a key is present only after its setter ran, which is what
     * the has methods test.
     */
    private ContentValues mValues;
    private UserInfo mUserInfo;
    /**
     * Stays null until setContent runs; getContentType, getContentCollection and getContentPage
     * read through it.
     */
    private SystemMessageContent mContent;

    public Letter()
    {
        mValues = new ContentValues();
        mUserInfo = new UserInfo();
        mContent = null;
    }

    public Letter(Cursor cursor)
    {
        mValues = new ContentValues();
        mUserInfo = new UserInfo();
        mContent = null;

        // A null cursor leaves an empty letter with no keys set and no content.
        if (null != cursor)
        {
            setServerId(cursor.getInt(cursor.getColumnIndex("LetterId")));

            int userId = cursor.getInt(cursor.getColumnIndex("UserId"));
            setUserId(userId);

            // Display data comes from the locally stored user record and is copied only when that
            // record has a non-empty nickname; otherwise nickname, portrait and remarks stay
            // unset.
            UserInfo userInfo = DBBase.getInstance().getUserInfo(userId);
            if (null != userInfo && !Util.isEmptyString(userInfo.getNickName()))
            {
                setNickName(userInfo.getNickName());
                setPortraitUrl(userInfo.getPortraitUrl());
                setUserRemarks(userInfo.getRemarks());
            }
            setIsSender(1 == cursor.getInt(cursor.getColumnIndex("IsSender")));
            setType(cursor.getInt(cursor.getColumnIndex("LetterType")));
            // setType runs first, so getType() here returns this row's LetterType for building the
            // SystemMessageContent.
            setContent(getType(), cursor.getString(cursor.getColumnIndex("LetterContent")));
            setTime(cursor.getString(cursor.getColumnIndex("LetterTime")));
            setReplied(1 == cursor.getInt(cursor.getColumnIndex("LetterReplied")));
            setRead(cursor.getInt(cursor.getColumnIndex("LetterRead")));
            setVersion(cursor.getString(cursor.getColumnIndex("LetterVersion")));
            setOwner(cursor.getInt(cursor.getColumnIndex("Owner")));
        }
    }

    /**
     * Copies only the fields the other letter has set and leaves the rest untouched; a null
     * argument changes nothing.
     */
    public void update(Letter letter)
    {
        if (null != letter)
        {
            if (letter.hasServerId())
            {
                setServerId(letter.getServerId());
            }
            if (letter.hasUserId())
            {
                setUserId(letter.getUserId());
            }
            if (letter.hasNickName())
            {
                setNickName(letter.getNickName());
            }
            if (letter.hasUserRemarks())
            {
                setUserRemarks(letter.getUserRemarks());
            }
            if (letter.hasPortraitUrl())
            {
                setPortraitUrl(letter.getPortraitUrl());
            }
            if (letter.hasIsSender())
            {
                setIsSender(letter.getIsSender());
            }
            if (letter.hasType())
            {
                setType(letter.getType());
            }
            if (letter.hasContent())
            {
                // The SystemMessageContent is rebuilt using the other letter's type rather than
                // this letter's.
                setContent(letter.getType(), letter.getContent());
            }
            if (letter.hasTime())
            {
                setTime(letter.getTime());
            }
            if (letter.hasReplied())
            {
                setReplied(letter.getReplied());
            }
            if (letter.hasRead())
            {
                setRead(letter.getRead());
            }
            if (letter.hasVersion())
            {
                setVersion(letter.getVersion());
            }
            if (letter.hasOwner())
            {
                // Owner is merged by bitwise OR rather than replaced: owner 1 updated with owner 2
                // becomes 3, and the result is also pushed to the UserInfo by setOwner.
                setOwner(getOwner() | letter.getOwner());
            }
        }
    }

    public void setServerId(int value)
    {
        mValues.put("LetterId", value);
    }

    public int getServerId()
    {
        return Util.getContentValueAsInteger(mValues, "LetterId");
    }

    public boolean hasServerId()
    {
        return mValues.containsKey("LetterId");
    }

    public void setUserId(int value)
    {
        mValues.put("UserId", value);

        // UserId is kept in both the values and the UserInfo so the two copies stay in step.
        mUserInfo.setUserId(value);
    }

    public int getUserId()
    {
        return Util.getContentValueAsInteger(mValues, "UserId");
    }

    public boolean hasUserId()
    {
        return mValues.containsKey("UserId");
    }

    public void setNickName(String value)
    {
        mUserInfo.setNickName(value);
    }

    public String getNickName()
    {
        return mUserInfo.getNickName();
    }

    public boolean hasNickName()
    {
        return mUserInfo.hasNickName();
    }

    public void setPortraitUrl(String value)
    {
        mUserInfo.setPortraitUrl(value);
    }

    public String getPortraitUrl()
    {
        return mUserInfo.getPortraitUrl();
    }

    public boolean hasPortraitUrl()
    {
        return mUserInfo.hasPortraitUrl();
    }

    public void setIsSender(boolean value)
    {
        // Stored as 1 or 0 so it fits an integer column; getIsSender reads it back.
        mValues.put("IsSender", value ? 1 : 0);
    }

    public boolean getIsSender()
    {
        // True only when the stored value is exactly 1.
        return 1 == Util.getContentValueAsInteger(mValues, "IsSender");
    }

    public boolean hasIsSender()
    {
        return mValues.containsKey("IsSender");
    }

    public void setType(int value)
    {
        mValues.put("LetterType", value);
    }

    public int getType()
    {
        return Util.getContentValueAsInteger(mValues, "LetterType");
    }

    public boolean hasType()
    {
        return mValues.containsKey("LetterType");
    }

    public void setContent(int type, String value)
    {
        Util.putContentValue(mValues, "LetterContent", value);

        // Each call replaces the parsed content, so the accessors always reflect the latest text
        // and type passed here.
        mContent = new SystemMessageContent(type, value);
    }

    public String getContent()
    {
        return Util.getContentValueAsString(mValues, "LetterContent");
    }

    public boolean hasContent()
    {
        return mValues.containsKey("LetterContent");
    }

    public void setTime(String value)
    {
        Util.putContentValue(mValues, "LetterTime", value);
    }

    public String getTime()
    {
        return Util.getContentValueAsString(mValues, "LetterTime");
    }

    public boolean hasTime()
    {
        return mValues.containsKey("LetterTime");
    }

    public void setReplied(boolean value)
    {
        mValues.put("LetterReplied", value ? 1 : 0);
    }

    public boolean getReplied()
    {
        return 1 == Util.getContentValueAsInteger(mValues, "LetterReplied");
    }

    public boolean hasReplied()
    {
        return mValues.containsKey("LetterReplied");
    }

    public void setRead(int value)
    {
        mValues.put("LetterRead", value);
    }

    public int getRead()
    {
        return Util.getContentValueAsInteger(mValues, "LetterRead");
    }

    public boolean hasRead()
    {
        return mValues.containsKey("LetterRead");
    }

    public void setVersion(String value)
    {
        Util.putContentValue(mValues, "LetterVersion", value);
    }

    public String getVersion()
    {
        return Util.getContentValueAsString(mValues, "LetterVersion");
    }

    public boolean hasVersion()
    {
        return mValues.containsKey("LetterVersion");
    }

    public void setOwner(int value)
    {
        mValues.put("Owner", value);

        // Mirrored into the UserInfo like UserId; update relies on this when it ORs owners
        // together.
        mUserInfo.setOwner(value);
    }

    public int getOwner()
    {
        return Util.getContentValueAsInteger(mValues, "Owner");
    }

    public boolean hasOwner()
    {
        return mValues.containsKey("Owner");
    }

    public ContentValues getValues()
    {
        return mValues;
    }

    /**
     * Copies id, nickname, portrait URL and remarks but not the owner; the argument must not be
     * null.
     */
    public void setUserInfo(UserInfo userInfo)
    {
        setUserId(userInfo.getUserId());
        setNickName(userInfo.getNickName());
        setPortraitUrl(userInfo.getPortraitUrl());
        setUserRemarks(userInfo.getRemarks());
    }

    public UserInfo getUserInfo()
    {
        return mUserInfo;
    }

    public int getContentType()
    {
        return mContent.getType();
    }

    public CollectionInfo getContentCollection()
    {
        return mContent.getCollectionInfo();
    }

    public PageInfo getContentPage()
    {
        return mContent.getPageInfo();
    }

    public void setUserRemarks(String value)
    {
        mUserInfo.setRemarks(value);
    }

    public String getUserRemarks()
    {
        return mUserInfo.getRemarks();
    }

    public boolean hasUserRemarks()
    {
        return mUserInfo.hasRemarks();
    }

    public String getUserShowName()
    {
        // Remarks win when non-empty; with empty remarks and nickname N, the result is N.
        return Util.isEmptyString(getUserRemarks()) ? getNickName() : getUserRemarks();
    }
}
