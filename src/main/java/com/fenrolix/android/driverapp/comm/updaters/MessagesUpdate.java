/*
 * Bundles several message lists, a list of Long values for deleted messages and one single
 * Message, with a request id, and moves them through a Parcel. writeToParcel writes the request
 * id, then the lists in the order common, notice, request, personal, deleted, then the single
 * message; the Parcel constructor reads them in exactly that sequence. The parcel order differs
 * from the field declaration order, so adding or moving a field means editing both methods at the
 * same position. Lists go through ParcelUtil, while the single message uses writeParcelable and
 * readParcelable.
 */
package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.Message;
import com.fenrolix.android.driverapp.util.ParcelUtil;

import java.util.List;

public class MessagesUpdate extends ModelUpdate {

    /**
     * Any of these fields may be left null; each setter stores the given reference without
     * copying.
     */
    private List<Message> commonMessages;
    private List<Message> personalMessages;
    /**
     * Holds Long values rather than Message objects, which is why the constructor reads this list
     * with Long.class.
     */
    private List<Long> deletedMessages;
    private List<Message> noticeMessages;
    private List<Message> requestMessages;
    /**
     * A single Message rather than a list, written last with writeParcelable so a null value is
     * kept as a marker.
     */
    private Message updateMessage;

    public MessagesUpdate(int requestId) {
        super(TYPE_MESSAGES, requestId);
    }

    public MessagesUpdate(Parcel parcel) {
        // The request id is read first; after it the reads follow the same list order as
        // writeToParcel, not the field order above.
        this(parcel.readInt());
        commonMessages = ParcelUtil.readNullableList(parcel, Message.class);
        noticeMessages = ParcelUtil.readNullableList(parcel, Message.class);
        requestMessages = ParcelUtil.readNullableList(parcel, Message.class);
        personalMessages = ParcelUtil.readNullableList(parcel, Message.class);
        // Fifth read, matching the fifth write in writeToParcel; moving it would pair the Long
        // list with a Message list.
        deletedMessages = ParcelUtil.readNullableList(parcel, Long.class);
        // Last value in the stream, read after all five lists.
        updateMessage = parcel.readParcelable(Message.class.getClassLoader());
    }

    public List<Message> getCommonMessages() {
        return commonMessages;
    }

    public void setCommonMessages(List<Message> commonMessages) {
        this.commonMessages = commonMessages;
    }

    public List<Message> getPersonalMessages() {
        return personalMessages;
    }

    public void setPersonalMessages(List<Message> personalMessages) {
        this.personalMessages = personalMessages;
    }

    public List<Long> getDeletedMessages() {
        return deletedMessages;
    }

    public void setDeletedMessages(List<Long> deletedMessages) {
        this.deletedMessages = deletedMessages;
    }

    public Message getUpdateMessage() {
        return updateMessage;
    }

    public void setUpdateMessage(Message updateMessage) {
        this.updateMessage = updateMessage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
        // Order here defines the parcel layout: common, notice, request, personal, deleted, then
        // the single message.
        ParcelUtil.writeNullableList(dest, commonMessages);
        ParcelUtil.writeNullableList(dest, noticeMessages);
        ParcelUtil.writeNullableList(dest, requestMessages);
        ParcelUtil.writeNullableList(dest, personalMessages);
        ParcelUtil.writeNullableList(dest, deletedMessages);
        dest.writeParcelable(updateMessage, flags);
    }

    /**
     * Android finds this by the name CREATOR; createFromParcel rebuilds through the Parcel
     * constructor.
     */
    public static Parcelable.Creator<MessagesUpdate> CREATOR = new Parcelable.Creator<MessagesUpdate>() {
        @Override
        public MessagesUpdate[] newArray(int size) {
            return new MessagesUpdate[size];
        }

        @Override
        public MessagesUpdate createFromParcel(android.os.Parcel source) {
            return new MessagesUpdate(source);
        }
    };

    /**
     * Notice and request message lists live here after CREATOR but are parceled second and third,
     * right after commonMessages.
     */
    public List<Message> getNoticeMessages() {
        return noticeMessages;
    }

    public void setNoticeMessages(List<Message> noticeMessages) {
        this.noticeMessages = noticeMessages;
    }

    public List<Message> getRequestMessages() {
        return requestMessages;
    }

    public void setRequestMessages(List<Message> requestMessages) {
        this.requestMessages = requestMessages;
    }
}
