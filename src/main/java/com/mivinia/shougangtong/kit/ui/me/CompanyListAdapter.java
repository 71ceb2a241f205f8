/*
 * Shows a list of companies and lets the user pick one as their major company. A row whose id
 * equals the staff member's company id is labelled as the major company in gray and cannot be
 * tapped. Every other row shows a primary-colored action that reports that row's company to the
 * listener. Each view holder stores the company it currently shows and the listener, so its one
 * click listener always reports the row's current company. moveCompanyToTop reorders the list held
 * by the adapter in place and redraws every row.
 */
package com.mivinia.shougangtong.kit.ui.me;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.model.CompanyInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.List;

/**
 * 公司列表适配器
 */

class CompanyListAdapter extends RecyclerView.Adapter<CompanyListAdapter.CompanyViewHolder> {
    private List<CompanyInfo> companies;
    private StaffInfo staff;
    private OnCompanySelectedListener listener;

    CompanyListAdapter(StaffInfo staff, List<CompanyInfo> companies, OnCompanySelectedListener listener) {
        this.staff = staff;
        this.companies = companies;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CompanyViewHolder holder, int position) {
        CompanyInfo company = companies.get(position);
        holder.company = company;
        holder.nameText.setText(company.getName());

        int settingTextRes;
        int textColor;
        // The major row is chosen by comparing the staff's company id with the row's company id.
        if (staff.getCompanyId().equals(company.getId())) {
            settingTextRes = R.string.rce_major_company;
            textColor = ContextCompat.getColor(holder.itemView.getContext(), R.color.color_gray_text);
            // Holders are recycled, so a holder that once showed a selectable row would keep its
            // click listener without this reset.
            holder.settingText.setOnClickListener(null);
        } else {
            settingTextRes = R.string.rce_set_major_company;
            textColor = ContextCompat.getColor(holder.itemView.getContext(), R.color.color_primary);
            holder.settingText.setOnClickListener(holder.clickListener);
        }

        holder.settingText.setText(settingTextRes);
        holder.settingText.setTextColor(textColor);
        // The listener is copied into the holder on every bind because the holder's click listener
        // reads it only when clicked.
        holder.listener = listener;
    }

    @Override
    public int getItemCount() {
        return companies.size();
    }

    @Override
    public CompanyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rce_main_company_list_item, parent, false);
        return new CompanyViewHolder(itemView);
    }

    static class CompanyViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView settingText;
        CompanyInfo company;
        OnCompanySelectedListener listener;

        CompanyViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.company_name_tv);
            settingText = itemView.findViewById(R.id.setting_tv);
        }

        /**
         * Created once per holder; it reads company and listener at click time, so rebinding only
         * has to update those two fields.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCompanySelected(company);
            }
        };

    }

    public interface OnCompanySelectedListener {
        void onCompanySelected(CompanyInfo companyInfo);
    }


    /**
     * Reorders the adapter's own list by finding the first company with the given id and moving it
     * to index 0. For ids [A, B, C], moveCompanyToTop("C") finds pos 2 and leaves [C, A, B].
     */
    public void moveCompanyToTop(String companyId) {
        int pos = 0;
        for (int i = 0; i < companies.size(); i++) {
            if (companyId.equals(companies.get(i).getId())) {
                pos = i;
                break;
            }
        }
        // pos stays 0 both when the company is already first and when no id matches, so either
        // case leaves the list and views unchanged.
        if (pos != 0) {
            CompanyInfo temp = companies.remove(pos);
            companies.add(0, temp);
            notifyDataSetChanged();
        }
    }
}
