package com.peltevio.sdk.push.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.peltevio.sdk.push.PushModule;

import java.util.ArrayList;
import java.util.List;

import app.core.AppContext;
import app.push.PushNotifier;

/**
 * One push message as PushMessageParser reads it from an FCM data message: its id (the trigger
 * the notifications and events carry), the container it was sent from, the server's send time and
 * its items.
 */
public class PushMessage implements Parcelable {
    public final String id;
    public final String container;
    public final long sendTime;
    public final List<PushItem> items;

    public PushMessage(String id, String container, long sendTime, List<PushItem> items) {
        this.id = id;
        this.container = container;
        this.sendTime = sendTime;
        this.items = items;
    }

    protected PushMessage(Parcel in) {
        id = in.readString();
        container = in.readString();
        sendTime = in.readLong();
        items = new ArrayList<>();
        in.readTypedList(items, PushItem.CREATOR);
    }

    /**
     * Shows each item through PushNotifier, then hands the message to the app's callbacks.
     */
    public void handle() {
        for (PushItem item : items) {
            PushNotifier.handlePush(AppContext.getContext(), this, item, id, container);
        }
        PushModule.getInstance().onMessage(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(container);
        dest.writeLong(sendTime);
        dest.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel in) {
            return new PushMessage(in);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };
}
