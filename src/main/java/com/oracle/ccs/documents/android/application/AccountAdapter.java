/*
 * Shows a list of connection profiles in a spinner, giving each row the profile name. The closed
 * view and the dropdown rows both go through one private getView that differs only in the layout
 * inflated. getPosition maps an account id back to a row index so a caller can select the matching
 * profile.
 */
package com.oracle.ccs.documents.android.application;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * ListAdapter to display account profiles.
 */
public final class AccountAdapter extends BaseAdapter {

    /**
     * Both layouts must contain a TextView with id android.R.id.text1, because getView writes the
     * profile name into that view.
     */
    private static int DROP_DOWN_VIEW_RESOURCE = android.R.layout.simple_spinner_dropdown_item;

    private static int RESOURCE = R.layout.docs_form_simple_spinner_item;

    private static int TEXT_VIEW_RESOURCE_ID = android.R.id.text1;

    private final Context context;

    /**
     * Kept by reference rather than copied, so the count and rows always follow the caller's list.
     */
    private final List<ConnectionProfile> accounts;

    public AccountAdapter(Context context, List<ConnectionProfile> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids change whenever the list order changes.
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, DROP_DOWN_VIEW_RESOURCE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, RESOURCE);
    }

    private View getView(int position, View convertView, ViewGroup parent, int resource) {
        View view = convertView;
        // A recycled convertView is reused without checking which of the two layouts produced it.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(resource, parent, false);
        }

        ConnectionProfile account = (ConnectionProfile) getItem(position);

        TextView textView = view.findViewById(TEXT_VIEW_RESOURCE_ID);
        textView.setText(account.getName());

        return view;
    }

    /**
     * Scans in list order and returns the first index whose account id equals accountId, or -1 if
     * none does. StringUtils.equals treats two nulls as equal, so a null accountId matches a
     * profile with a null id.
     */
    public int getPosition(String accountId) {
        for (int i = 0; i < getCount(); i++) {

            String id = accounts.get(i).getDOCSAccountId();

            if (StringUtils.equals(accountId, id)) {
                return i;
            }
        }
        return -1;
    }
}
