/*
 * Shows the driver's messages in an expandable list with four fixed groups: notices, common,
 * personal and requests. notifyDataChanged shows the list when the model is logged in and online,
 * and the offline note otherwise. Each time it is online it builds a new MessageListAdapter over
 * the model's four message lists. Tapping a message opens it in a dialog. A long press on a
 * message opens a context menu that can view it or request its deletion through ActionHelper.
 * initiateDataRequest asks for messages only while the model is not offline.
 */
package com.fenrolix.android.driverapp.activities.fragments.logged;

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
import com.fenrolix.android.driverapp.activities.fragments.common.TabFragment;
import com.fenrolix.android.driverapp.model.Message;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.DataPopulator;
import com.fenrolix.android.driverapp.util.DialogHelper;

import java.util.List;

public class MessagesFragment extends TabFragment {
    private static final String LOG_TAG = "MessagesFragment";

    // Group ids are group indexes shifted by one (see convertGroupIndexToId)
    private static final int GROUP_ID_NOTICES = 1;
    private static final int GROUP_ID_COMMON = 2;
    private static final int GROUP_ID_PERSONAL = 3;
    private static final int GROUP_ID_REQUESTS = 4;

    /**
     * getGroupCount returns this value, so positions 0 to 3 map to ids 1 to 4. This count must
     * match the group ids above; any other position throws in getGroup and getListByGroupPosition.
     */
    private static final int GROUP_COUNT = 4;

    /**
     * Replaced with a new instance on every online notifyDataChanged. It stays null until the
     * first online refresh.
     */
    private MessageListAdapter listAdapter;

    // Message under the open context menu, taken from the adapter shown when the menu opened
    private Message contextMenuMessage;

    private View root;
    /**
     * The online block is the message list and the offline block is the note shown instead of it.
     * Exactly one of them is visible after each notifyDataChanged.
     */
    private ExpandableListView onlineBlock;
    private View offlineBlock;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.messages_fragment, null);

        offlineBlock = root.findViewById(R.id.offline_note);
        onlineBlock = root.findViewById(R.id.messages_fragment_list);
        // Registering the list makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(onlineBlock);

        // Fills the list or the offline note as soon as the view exists. The bundle argument is
        // not read by notifyDataChanged.
        notifyDataChanged(null);

        super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // The packed position holds the row type, the group index and the child index in a single
        // long.
        long menuPosition = ((ExpandableListView.ExpandableListContextMenuInfo) menuInfo).packedPosition;
        // Only message rows get menu items; a long press on a group header adds none.
        if(ExpandableListView.getPackedPositionType(menuPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            contextMenuMessage = listAdapter.getChild(ExpandableListView.getPackedPositionGroup(menuPosition),
                    ExpandableListView.getPackedPositionChild(menuPosition));
            this.getActivity().getMenuInflater().inflate(R.menu.message, menu);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The result of the superclass call is ignored, and this method decides what to return.
        super.onContextItemSelected(menuItem);
        ExpandableListView.ExpandableListContextMenuInfo menuInfo = (ExpandableListView.ExpandableListContextMenuInfo) menuItem.getMenuInfo();
        long menuPosition = menuInfo.packedPosition;
        // Group rows and unknown item ids fall through to return false, so other handlers can
        // still take the item.
        if(ExpandableListView.getPackedPositionType(menuPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            int groupPos = ExpandableListView.getPackedPositionGroup(menuPosition);
            int childPos = ExpandableListView.getPackedPositionChild(menuPosition);
            // notifyDataChanged may replace the adapter while the menu is open, so the message
            // taken when the menu opened is used.
            Message message = contextMenuMessage;
            int menuItemIndex = menuItem.getItemId();
            switch (menuItemIndex) {
                case R.id.message_menu_view:
                    DialogHelper.showMessageDialog(message,
                            this.getActivity().getSupportFragmentManager(), true);
                    return true;
                // Deletion is handed to ActionHelper together with the fragment manager, so the
                // request may go through a dialog.
                case R.id.message_menu_delete:
                    ActionHelper.requestDeleteMessage(message, this.getActivity().getApplicationContext(),
                            this.getActivity().getSupportFragmentManager());
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void notifyDataChanged(Bundle incomingBundle) {
        if(getActivity() == null) {
            // Not created yet
            return;
        }
        Model model = Model.getInstance();
        // The list is shown only when the user is logged in and online. Otherwise the list is
        // hidden, and the previous adapter stays set on it.
        if(model.isLoggedIn() && !model.isOffline()) {
            onlineBlock.setVisibility(View.VISIBLE);
            offlineBlock.setVisibility(View.GONE);

            // The constructor takes the lists in the order common, notices, personal, requests,
            // which differs from the display order. Each argument must go to its matching
            // parameter.
            listAdapter = new MessageListAdapter(model.getCommonMessages(),
                    model.getNoticeMessages(), model.getPersonalMessages(), model.getRequestMessages());
            onlineBlock.setAdapter(listAdapter);
            // The adapter is also the child click listener, so tapping a message opens the same
            // dialog as the View menu item.
            onlineBlock.setOnChildClickListener(listAdapter);
        } else {
            onlineBlock.setVisibility(View.GONE);
            offlineBlock.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initiateDataRequest() {
        // When the model is offline no request is sent and the offline note stays in place.
        if(!Model.getInstance().isOffline()) {
            ActionHelper.requestMessages(getActivity().getApplicationContext(),
                    getActivity().getSupportFragmentManager());
        }
    }

    /**
     * For example, index 0 gives id 1 (notices) and index 3 gives id 4 (requests).
     */
    private static int convertGroupIndexToId(int index) {
        return index + 1;
    }

    /**
     * Serves the four message lists as the groups of the list, and opens a dialog when a message
     * is tapped. It holds the list references it was given and copies nothing.
     */
    private class MessageListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {

        private final List<Message> commonMessages;
        private final List<Message> noticeMessages;
        private final List<Message> personalMessages;
        private final List<Message> requestMessages;

        public MessageListAdapter(List<Message> commonMessages, List<Message> noticeMessages,
                                  List<Message> personalMessages, List<Message> requestMessages) {
            this.commonMessages = commonMessages;
            this.noticeMessages = noticeMessages;
            this.personalMessages = personalMessages;
            this.requestMessages = requestMessages;
        }

        @Override
        public int getGroupCount() {
            // Always 4, even when a list is empty. An empty group shows its header with no
            // children.
            return GROUP_COUNT;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getListByGroupPosition(groupPosition).size();
        }

        @Override
        public String getGroup(int groupPosition) {
            // Example: position 2 becomes id 3, which gives the personal-messages title.
            int id = convertGroupIndexToId(groupPosition);
            switch (id) {
                case GROUP_ID_NOTICES:
                    return MessagesFragment.this.getString(R.string.messages_group_notices);
                case GROUP_ID_COMMON:
                    return MessagesFragment.this.getString(R.string.messages_group_common);
                case GROUP_ID_PERSONAL:
                    return MessagesFragment.this.getString(R.string.messages_group_personal);
                case GROUP_ID_REQUESTS:
                    return MessagesFragment.this.getString(R.string.messages_group_requests);
                default:
                    throw new IllegalArgumentException("Unsupported position: " + groupPosition);
            }
        }

        @Override
        public Message getChild(int groupPosition, int childPosition) {
            // List.get throws IndexOutOfBoundsException if the child position is beyond the list's
            // size.
            return getListByGroupPosition(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return convertGroupIndexToId(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are the message ids. Because hasStableIds returns true, the list view may
            // treat an equal id as the same message across refreshes.
            return getListByGroupPosition(groupPosition).get(childPosition).getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if(convertView == null) {
                // A new row view is inflated only when no recycled view is passed in; otherwise
                // only its text is replaced.
                LayoutInflater inflater = (LayoutInflater) MessagesFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.msg_list_group_fragment, null);
            }

            TextView textView = convertView.findViewById(R.id.msg_list_group_textview);
            textView.setText(getGroup(groupPosition));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if(convertView == null) {
                LayoutInflater inflater = (LayoutInflater) MessagesFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.msg_list_item_fragment, null);
            }

            TextView textView = convertView.findViewById(R.id.msg_list_item_textview);
            // The row text is the full message text produced by DataPopulator.populateFullMessage.
            textView.setText(DataPopulator.populateFullMessage(getChild(groupPosition, childPosition)));
            return convertView;
        }

        private List<Message> getListByGroupPosition(int groupPosition) {
            // The lookup goes by id, not by the order of the cases. For example, position 1
            // becomes id 2, which returns commonMessages.
            switch (convertGroupIndexToId(groupPosition)) {
                case GROUP_ID_COMMON:
                    return commonMessages;
                case GROUP_ID_NOTICES:
                    return noticeMessages;
                case GROUP_ID_PERSONAL:
                    return personalMessages;
                case GROUP_ID_REQUESTS:
                    return requestMessages;
                default:
                    throw new IllegalArgumentException("Unsupported index: " + groupPosition);
            }
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            DialogHelper.showMessageDialog(getChild(groupPosition, childPosition),
                        MessagesFragment.this.getActivity().getSupportFragmentManager(), true);
            // Returning true marks the click as handled.
            return true;
        }
    }
}
