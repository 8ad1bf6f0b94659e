/*
 * Holds the arguments for the discover screen (selected tab, chat-tab arguments, an enabled flag
 * and a focus resource id) and flattens them into a Parcel so they can travel inside an Intent or
 * Bundle. Builder.fromBundle fills values from a Bundle in this order: chat-tab fields through
 * ChatTabDTO's own builder, then the tab from "screen", the focus id from a nested bundle, and
 * finally an "ACTION_TAB_INDEX" extra that can replace the tab. build() copies the gathered values
 * into a new instance.
 */
package com.garbenor.migraineapp.view.activity.parcels;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.garbenor.android.common.IntentExtrasReader;
import com.garbenor.migraineapp.util.TabHelper;
import com.garbenor.migraineapp.view.activity.DiscoverActivity;
import com.garbenor.migraineapp.view.adapter.TabType;

import java.util.Map;

/**
 * These are the arguments passed to the DiscoverActivity
 */
public class DiscoverActivityDTO implements Parcelable {

    /**
     * Android calls this to rebuild instances from a Parcel; createFromParcel delegates to the
     * protected parcel constructor.
     */
    public static final Creator<DiscoverActivityDTO> CREATOR = new Creator<DiscoverActivityDTO>() {
        @Override
        public DiscoverActivityDTO createFromParcel(Parcel in) {
            return new DiscoverActivityDTO(in);
        }

        @Override
        public DiscoverActivityDTO[] newArray(int size) {
            return new DiscoverActivityDTO[size];
        }
    };
    public static final String CLASS_NAME = DiscoverActivityDTO.class.getName();
    private boolean enabled;
    private TabType tab;
    private ChatTabDTO chatTab;
    private String focusResourceId;

    /**
     * Reads must match writeToParcel in order and type (tab int, chat-tab parcelable, enabled
     * byte, focus string); changing one side alone shifts every later field.
     */
    protected DiscoverActivityDTO(Parcel in) {
        int tmpTab = in.readInt();
        // -1 stands for no tab, and any other value is an ordinal, so reordering TabType constants
        // changes which tab an already written parcel restores; 2 restores SLEEPS.
        tab = tmpTab == -1 ? null : TabType.values()[tmpTab];
        chatTab = in.readParcelable(ChatTabDTO.class.getClassLoader());
        enabled = in.readByte() != 0;
        focusResourceId = in.readString();
    }

    public DiscoverActivityDTO() {
    }

    public ChatTabDTO getChatTab() {
        return this.chatTab;
    }

    public String getFocusResourceId() {
        return focusResourceId;
    }

    public void setChatTab(ChatTabDTO chatTab) {
        this.chatTab = chatTab;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTab(TabType tab) {
        this.tab = tab;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The tab is stored by ordinal, not by name, and null is written as -1.
        parcel.writeInt(tab == null ? -1 : tab.ordinal());
        parcel.writeParcelable(chatTab, i);
        // enabled is stored as a byte, 1 or 0.
        parcel.writeByte((byte) (enabled ? 1 : 0));
        parcel.writeString(focusResourceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class Builder {
        private TabType tab;
        private ChatTabDTO chatTab;
        private String focusResourceId;

        private Builder() {
        }

        public static Builder create() {
            return new Builder();
        }

        /**
         * The new instance keeps enabled at its default of false, since the builder has no field
         * for it.
         */
        public DiscoverActivityDTO build() {
            DiscoverActivityDTO dto = new DiscoverActivityDTO();
            dto.setTab(tab);
            dto.setChatTab(chatTab);
            dto.focusResourceId = focusResourceId;
            return dto;
        }

        public Builder fromBundle(Bundle b) {
            // chatTab is always replaced by whatever the chat builder produces from this bundle.
            ChatTabDTO.ChatTabBuilder chatTabBuilder = ChatTabDTO.ChatTabBuilder.create();
            chatTabBuilder.fromBundle(b);
            this.chatTab = chatTabBuilder.build();
            if (b.get("screen") != null) {
                this.tab = TabHelper.getTabType(b.get("screen").toString(), DiscoverActivity.class.getSimpleName());
            }
            // The focus id is set only when the nested bundle exists and holds a non-null entry;
            // otherwise the earlier value stays, and a non-String entry makes the cast throw
            // ClassCastException.
            Bundle extras = b.getBundle("LaunchOptionsIntentName");
            if (extras != null && extras.get("focusResourceId") != null) {
                this.focusResourceId = (String) extras.get("focusResourceId");
            }
            // The bundle is wrapped in a fresh Intent so IntentExtrasReader can turn its extras
            // into a map.
            Intent intent = new Intent();
            intent.putExtras(b);
            Map<String, Object> map = (Map<String, Object>) new IntentExtrasReader(intent).read();
            // Whenever the extras map carries an index, this replaces the tab taken from "screen".
            // A negative or too-large index leaves the tab null.
            if (map != null && map.get("ACTION_TAB_INDEX") != null) {
                // The index is an enum ordinal, not a position within the discover screen: 3
                // selects PROGRAMS and 6 selects BUDDIES, with 0 to 12 valid for the 13 constants.
                // Any Number is accepted and intValue truncates, so 1.9 selects MIGRAINES.
                Number index = (Number) map.get("ACTION_TAB_INDEX");
                this.tab = (index != null) && index.intValue() > -1 && index.intValue() < TabType.values().length ? TabType.values()[index.intValue()] : null;
            }
            return this;
        }

        public Builder setTab(TabType tab) {
            this.tab = tab;
            return this;
        }
    }
}
