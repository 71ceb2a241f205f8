/*
 * Lists the device's phone contacts for picking conference participants, with a side letter bar
 * for jumping through the list. Creating the view starts an asynchronous contacts query; when it
 * finishes, each row becomes a PhoneContact with spaces removed from its number and a one-letter
 * sort key, and a new adapter is installed. Taps toggle the contact in the shared PickManager, and
 * this fragment listens to PickManager from onCreate to onDestroy so it can redraw all checkboxes
 * whenever any selection changes.
 */
package com.mivinia.shougangtong.kit.ui.call.conference;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.picker.PickManager;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.register.CountryCodeHelper;
import com.mivinia.shougangtong.kit.ui.widget.SideBar;
import com.mivinia.shougangtong.lib.conference.model.PhoneContact;

import java.util.ArrayList;

public class PhoneContactFragment extends Fragment implements PickManager.OnCheckStatusUpdateListener, View.OnClickListener, PhoneContactAdapter.OnPhoneContactClickListener, SideBar.TouchingLetterListener {

    private RecyclerView contactList;
    private ArrayList<PhoneContact> contacts = new ArrayList<PhoneContact>();
    private PhoneContactAdapter adapter;
    private LinearLayout emptyLayout;
    private FrameLayout listContainer;
    private SideBar sideBar;
    private String keyword;
    private CountryCodeHelper countryCodeHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so the listener outlives a destroyed and
        // rebuilt view; onCheckStatusUpdate guards against the adapter not existing yet.
        PickManager.getInstance().registerOnCheckStatusUpdateListener(this);
    }

    /**
     * A new adapter is built on each query result, since PhoneContactAdapter computes its letter
     * headers only once, in its constructor.
     */
    private void setupAdapter() {
        adapter = new PhoneContactAdapter(getActivity(), contacts, this);
        contactList.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.rce_activity_phone_contacts, container, false);
        // initView starts the query. The result is delivered later through AsyncQueryHandler on
        // this thread, so countryCodeHelper, set on the next line, is ready before onQueryComplete
        // uses it.
        initView(contentView);
        countryCodeHelper = CountryCodeHelper.getInstance();
        return contentView;
    }

    @Override
    public void onCheckStatusUpdate(String itemId) {
        if (adapter != null) {
            // A full refresh is used because the update names only one item id, while any row's
            // checkbox might have changed.
            adapter.notifyDataSetChanged();
        }
    }

    private void initData() {
        Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // Cursor reads below use these positions: 1 name, 2 number, 4 contact id, 5 photo URI, 6
        // lookup key; the id at 0 and the sort key at 3 are not read.
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.PHOTO_URI, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY};
        ContentResolver resolver = getActivity().getContentResolver();
        AsyncQueryHandler queryHandler = new AsyncQueryHandler(resolver) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                // The old list is cleared only when rows came back; with an empty or null cursor
                // the empty view is shown and the list container is hidden.
                if (cursor != null && cursor.getCount() > 0) {
                    contacts.clear();
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(1);
                        String phoneNum = cursor.getString(2).trim();
                        // Spaces inside the number are dropped, so "138 1234 5678" becomes
                        // "13812345678" and can then pass the adapter's mobile-number check.
                        if (phoneNum.contains(" ")) {
                            String phones[] = phoneNum.split(" ");
                            String newPhone = "";
                            for (String str : phones) {
                                newPhone += str;
                            }
                            phoneNum = newPhone;
                        }
                        int contactId = cursor.getInt(4);
                        String photoUri = cursor.getString(5);
                        String lookup = cursor.getString(6);

                        PhoneContact contact = new PhoneContact();
                        contact.setName(name);
                        contact.setNumber(phoneNum);
                        contact.setContactId(contactId);
                        contact.setPhotoUri(photoUri);
                        contact.setLookupKey(lookup);

                        // The first letter of the name's spelling becomes the sort key; anything
                        // outside A to Z, such as a digit, is grouped under "#".
                        String firsChar = countryCodeHelper.getSpelling(contact.getDisplayName()).substring(0, 1).toUpperCase();
                        if (firsChar.matches("[A-Z]")) {
                            contact.setSortKey(firsChar.toUpperCase());
                        } else {
                            contact.setSortKey("#");
                        }
                        contacts.add(contact);
                    }
                    cursor.close();
                    setupAdapter();
                    emptyLayout.setVisibility(View.GONE);
                    listContainer.setVisibility(View.VISIBLE);
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    emptyLayout.setVisibility(View.VISIBLE);
                    listContainer.setVisibility(View.GONE);
                }
            }
        };
        // Rows come back sorted by the provider's sort key with localized collation, which keeps
        // contacts grouped for the adapter's letter headers.
        queryHandler.startQuery(0, null, phoneUri, projection, null, null, "sort_key COLLATE LOCALIZED asc");
    }

    private void initView(View contentView) {
        emptyLayout = contentView.findViewById(R.id.contacts_empty_layout);
        listContainer = contentView.findViewById(R.id.fl_list_view_phone_contact);
        contactList = contentView.findViewById(R.id.rce_list_view_phone_contact);
        contactList.setLayoutManager(new LinearLayoutManager(getActivity()));
        //侧边栏触摸功能
        sideBar = contentView.findViewById(R.id.sidrbar);
        sideBar.setOnTouchingLetterChangedListener(this);
        initData();
    }

    @Override
    public void onDestroy() {
        PickManager.getInstance().unRegisterOnCheckStatusUpdateListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Letters touched before the query finishes are ignored, since there is no adapter to
        // search yet.
        if (adapter == null) {
            return;
        }
        int position = adapter.indexOfLetter(s);
        contactList.scrollToPosition(position);
    }

    @Override
    public void onPhoneContactClick(PhoneContact contact) {
        // Toggles the contact: one already in the checked set is unchecked, and any other is
        // checked.
        boolean isChecked = !PickManager.getInstance().getCheckedPhoneContacts().contains(contact);
        PickManager.getInstance().toCheckPhoneContact(contact, isChecked);
    }
}
