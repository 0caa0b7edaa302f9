/*
 * Shows driver messages in an expandable list with four fixed groups: notices, common, personal
 * and requests. When the driver is not logged in or is offline, it shows an offline note instead.
 * notifyDataChanged reads the four message lists from the Model singleton and installs a new
 * adapter, which also serves as the child click listener. Tapping a message opens it in a dialog
 * through DialogHelper, and a long press on a message offers view and delete items in a context
 * menu. initiateDataRequest asks ActionHelper for messages only while online, and the hosting
 * MainActivity is told about this tab once the view exists.
 */
package com.fenrolix.android.driverapp.activities.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.model.Message;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.DialogHelper;

import java.util.List;

public class MessagesFragment extends TabFragment {
    private static final String LOG_TAG = "MessagesFragment";
    private MessageListAdapter listAdapter;
    private View offlineBlock;
    private ExpandableListView onlineBlock;
    private View root;

    public MessagesFragment() {
        // empty constructor required
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with no parent, so the root layout params in the XML are not resolved against
        // the container; the fragment manager attaches the returned view.
        root = inflater.inflate(R.layout.messages_fragment, null);
        offlineBlock = root.findViewById(R.id.offline_note);
        onlineBlock = (ExpandableListView) root.findViewById(R.id.messages_fragment_list);

        // Registering the list makes long presses on it call onCreateContextMenu below.
        registerForContextMenu(onlineBlock);

        // The views are filled once here to match the current model state. The cast that follows
        // requires the host to be a MainActivity.
        notifyDataChanged(null);
        ((MainActivity) getActivity()).onTabAdded(this);

        return root;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu info is cast to the expandable-list form. Menu items are inflated only when the
        // long-pressed row is a message (a child), so group headers get none.
        long pos = ((ExpandableListView.ExpandableListContextMenuInfo)menuInfo).packedPosition;
        if (ExpandableListView.getPackedPositionType(pos) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            getActivity().getMenuInflater().inflate(R.menu.message, menu);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The superclass result is ignored; this method decides its own return value.
        super.onContextItemSelected(item);
        ExpandableListView.ExpandableListContextMenuInfo info =
                (ExpandableListView.ExpandableListContextMenuInfo)item.getMenuInfo();
        boolean modified = false;
        // Group and child positions are unpacked from the packed position and used to fetch the
        // message from the current adapter. The method returns true only for the view or delete
        // items on a child row, which tells the framework the selection was handled.
        if (ExpandableListView.getPackedPositionType(info.packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
            Message msg = listAdapter.getChild(groupPos, childPos);
            switch (item.getItemId()) {
                case R.id.message_menu_view:
                    DialogHelper.showMessageDialog(msg, getActivity().getSupportFragmentManager(), true);
                    modified = true;
                    break;
                case R.id.message_menu_delete:
                    ActionHelper.requestDeleteMessage(msg, getActivity().getApplicationContext(),
                            getActivity().getSupportFragmentManager());
                    modified = true;
                    break;
            }
        }
        return modified;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void notifyDataChanged(Bundle extras) {
        // With no attached activity nothing happens, so calls that arrive after detach are
        // ignored. The extras bundle is not read.
        if (getActivity() != null) {
            Model model = Model.getInstance();
            // Showing the list needs both a login and online state; if either is missing, the
            // offline note is shown instead.
            if (model.isLoggedIn() && !model.isOffline()) {
                onlineBlock.setVisibility(View.VISIBLE);
                offlineBlock.setVisibility(View.GONE);
                // A new adapter is built on every refresh and also replaces the child click
                // listener, so clicks and the context menu always read the lists most recently
                // taken from the model.
                listAdapter = new MessageListAdapter(
                        model.getCommonMessages(),
                        model.getNoticeMessages(),
                        model.getPersonalMessages(),
                        model.getRequestMessages());


                onlineBlock.setAdapter(listAdapter);
                onlineBlock.setOnChildClickListener(listAdapter);
            } else {
                onlineBlock.setVisibility(View.GONE);
                offlineBlock.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initiateDataRequest() {
        // No request is made while the model is offline.
        if (!Model.getInstance().isOffline())
            ActionHelper.requestMessages(
                    getActivity().getApplicationContext(),
                    getActivity().getSupportFragmentManager());
    }

    /**
     * Group positions 0 to 3 map to ids 1 to 4 through convertGroupIndexToId: 0 is notices, 1
     * common, 2 personal and 3 requests. GROUP_COUNT must match the number of ids handled in the
     * switches below.
     */
    private static final int GROUP_COUNT = 4;
    private static final int GROUP_ID_NOTICES = 1;
    private static final int GROUP_ID_COMMON = 2;
    private static final int GROUP_ID_PERSONAL = 3;
    private static final int GROUP_ID_REQUESTS = 4;

    /**
     * For example, position 2 becomes id 3, which both switches treat as the personal group.
     */
    private static int convertGroupIndexToId(int index) {
        return index + 1;
    }

    /**
     * Keeps the four lists it was built with and serves them by group position. It also opens a
     * tapped message in a dialog.
     */
    private class MessageListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {
        private final List<Message> commonMessages;
        private final List<Message> noticeMessages;
        private final List<Message> personalMessages;
        private final List<Message> requestMessages;

        public MessageListAdapter(
                List<Message> commonMessages,
                List<Message> noticeMessages,
                List<Message> personalMessages,
                List<Message> requestMessages) {
            // The constructor takes the lists in the order common, notice, personal, request,
            // which differs from the display order; getListByGroupPosition does the mapping.
            this.commonMessages = commonMessages;
            this.noticeMessages = noticeMessages;
            this.personalMessages = personalMessages;
            this.requestMessages = requestMessages;
        }

        @Override
        public int getGroupCount() {
            return GROUP_COUNT;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every list must be non-null, since size() is called on it directly.
            return getListByGroupPosition(groupPosition).size();
        }

        @Override
        public String getGroup(int groupPosition) {
            String result;
            switch(convertGroupIndexToId(groupPosition)) {
                case GROUP_ID_NOTICES:
                    result = getString(R.string.messages_group_notices);
                    break;
                case GROUP_ID_COMMON:
                    result = getString(R.string.messages_group_common);
                    break;
                case GROUP_ID_PERSONAL:
                    result = getString(R.string.messages_group_personal);
                    break;
                case GROUP_ID_REQUESTS:
                    result = getString(R.string.messages_group_requests);
                    break;
                default:
                    // Any position outside 0 to 3 is rejected with an exception.
                    throw new IllegalArgumentException("Unsupported position: " + groupPosition);
            }
            return result;
        }

        @Override
        public Message getChild(int groupPosition, int childPosition) {
            return getListByGroupPosition(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids run from 1 to 4 rather than being the raw position.
            return convertGroupIndexToId(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are the messages' own ids. Because hasStableIds returns true, each id must
            // stay tied to the same message when the data changes.
            return getListByGroupPosition(groupPosition).get(childPosition).getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A view passed back by the list is reused and only a missing one is inflated. The
            // group title is set on every call.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) MessagesFragment.this.getActivity().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.msg_list_group_fragment, null);
            }
            TextView item = (TextView) convertView.findViewById(R.id.msg_list_group_textview);
            item.setText(getGroup(groupPosition));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) MessagesFragment.this.getActivity().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.msg_list_item_fragment, null);
            }
            // Child rows show only the message text.
            TextView item = (TextView) convertView.findViewById(R.id.msg_list_item_textview);
            Message msg = getChild(groupPosition, childPosition);
            item.setText(msg.getText());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private List<Message> getListByGroupPosition(int groupPosition) {
            List<Message> result;
            switch(convertGroupIndexToId(groupPosition)) {
                case GROUP_ID_NOTICES:
                    result = noticeMessages;
                    break;
                case GROUP_ID_COMMON:
                    result = commonMessages;
                    break;
                case GROUP_ID_PERSONAL:
                    result = personalMessages;
                    break;
                case GROUP_ID_REQUESTS:
                    result = requestMessages;
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported index: " + groupPosition);
            }
            return result;
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            Message msg = getChild(groupPosition, childPosition);
            DialogHelper.showMessageDialog(msg, MessagesFragment.this.getActivity().getSupportFragmentManager(), true);
            // Returning true marks the click as handled, so the list does no further default
            // processing.
            return true;
        }
    }
}
