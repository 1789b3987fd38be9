/*
 * Immutable value holding one notification's fields, made Parcelable so it can travel in intents
 * and bundles. writeToParcel and the Parcel constructor must keep the same nine fields in the same
 * order and with the same types. CREATOR rebuilds an item through that constructor.
 */
package com.peltevio.sdk.push.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One notification of a push message. Display type 1 shows the picture (imageUrl, with iconUrl as
 * the large icon), 2 the text, 3 nothing.
 */
public class PushItem implements Parcelable {
    private final int type;
    private final int displayType;
    private final String title;
    private final String summary;
    private final String content;
    private final String url;
    private final String imageUrl;
    private final String iconUrl;
    private final int priority;

    public PushItem(int type, int displayType, String title, String summary, String content, String url,
                    String imageUrl, String iconUrl, int priority) {
        this.type = type;
        this.displayType = displayType;
        this.title = title;
        this.summary = summary;
        this.content = content;
        this.url = url;
        this.imageUrl = imageUrl;
        this.iconUrl = iconUrl;
        this.priority = priority;
    }

    /**
     * Reads in exactly the order writeToParcel writes: two ints, six strings, then one int. Adding
     * or reordering a field in one place but not the other shifts every later read.
     */
    protected PushItem(Parcel in) {
        this(in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readInt());
    }

    public int getType() {
        return type;
    }

    public int getDisplayType() {
        return displayType;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * String fields may be null; writeString and readString carry null through, so a missing URL
     * comes back as null rather than an empty string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(displayType);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeString(imageUrl);
        dest.writeString(iconUrl);
        dest.writeInt(priority);
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    public static final Creator<PushItem> CREATOR = new Creator<PushItem>() {
        @Override
        public PushItem createFromParcel(Parcel in) {
            return new PushItem(in);
        }

        @Override
        public PushItem[] newArray(int size) {
            // Returns an array of the given size with every slot null, for the framework to fill
            // when it unparcels several items.
            return new PushItem[size];
        }
    };
}
