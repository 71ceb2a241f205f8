/*
 * Screen where a staff member picks their major company from the companies they belong to. On
 * create it snapshots the current company id, loads the staff's companies asynchronously, moves
 * the current one to the top and binds the list. Tapping a company opens a confirmation dialog.
 * Confirming sends the update to the server, and on success updates the staff info and moves that
 * company to the top of the adapter. When the screen finishes, it compares the snapshot with the
 * staff info's company id and returns RESULT_OK only if they differ.
 */
package com.mivinia.shougangtong.kit.ui.me;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.widget.PromptDialog;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.error.ProviderConfig;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.CompanyManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.CompanyInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.List;

import skin.support.content.res.SkinCompatResources;
import cn.rongcloud.util.Utils;

public class MainCompanyActivity extends BaseActivity {

    private StaffInfo staffInfo;
    /**
     * The company id at screen start, kept so finish can tell whether the major company changed
     * during this visit.
     */
    private String currentCompanyId;
    private CompanyListAdapter companyAdapter;
    /**
     * Selection never changes anything directly; only the positive dialog button calls
     * setMajorCompany, and the negative button does nothing.
     */
    private CompanyListAdapter.OnCompanySelectedListener companyClickListener = new CompanyListAdapter.OnCompanySelectedListener() {
        @Override
        public void onCompanySelected(final CompanyInfo info) {
            String message = getString(R.string.rce_set_as_major_company, info.getName());
            PromptDialog.newInstance(MainCompanyActivity.this, message)
                    .setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            setMajorCompany(info);
                        }

                        @Override
                        public void onNegativeButtonClicked() {
                        }
                    })
                    .show();
        }
    };

    @Override
    public void finish() {
        // staffInfo's company id changes only in setMajorCompany's success callback, so RESULT_OK
        // tells the caller that the update succeeded at least once with a different company.
        if (!currentCompanyId.equals(staffInfo.getCompanyId())) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_main_company);
        staffInfo = AppSession.getInstance().getStaffInfo();
        currentCompanyId = staffInfo.getCompanyId();
        CompanyManager.getInstance().getStaffCompaniesAsync(staffInfo.getUserId(), new SimpleResultCallback<List<CompanyInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<CompanyInfo> result) {
                // Reordering happens before the adapter is built so the current company is shown
                // first from the start.
                moveCurrentCompanyFirst(result);
                RecyclerView rvCompanies = MainCompanyActivity.this.findViewById(R.id.recycle_view);
                rvCompanies.setLayoutManager(new LinearLayoutManager(rvCompanies.getContext()));
                rvCompanies.addItemDecoration(new CompanyItemSpacingDecoration());
                companyAdapter = new CompanyListAdapter(staffInfo, result, companyClickListener);
                rvCompanies.setAdapter(companyAdapter);
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBarController) {
        View actionbar = actionBarController.inflateCustomView(R.layout.rce_actionbar_option_text);
        ImageButton btnBack = actionbar.findViewById(R.id.imgbtn_custom_nav_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainCompanyActivity.this.finish();
            }
        });
        TextView tvTitle = actionbar.findViewById(R.id.tv_custom_nav_title);
        tvTitle.setText(R.string.rce_major_company);
        actionbar.findViewById(cn.rongcloud.contact.R.id.rl_actionbar).setBackgroundColor(SkinCompatResources.getColor(this, cn.rongcloud.contact.R.color.base_title_bg_color));
        btnBack.setImageDrawable(SkinCompatResources.getDrawable(this, cn.rongcloud.contact.R.drawable.rce_ic_nav_back));
        tvTitle.setTextColor(SkinCompatResources.getColor(this, cn.rongcloud.contact.R.color.base_title_text_color));
    }

    /**
     * Moves the entry whose id matches the staff's company to index 0. For example, [A, B, C] with
     * C current becomes [C, A, B]. If no entry matches, index stays 0 and the list is unchanged.
     */
    private void moveCurrentCompanyFirst(List<CompanyInfo> companyList) {
        int index = 0;
        for (int i = 0; i < companyList.size(); i++) {
            if (staffInfo.getCompanyId().equals(companyList.get(i).getId())) {
                index = i;
                break;
            }
        }
        if (index != 0) {
            CompanyInfo currentCompany = companyList.remove(index);
            companyList.add(0, currentCompany);
        }
    }

    private void setMajorCompany(final CompanyInfo company) {
        StaffManager.getInstance().updateStaffCompany(staffInfo.getUserId(), company.getId(), new BooleanCallback() {
            @Override
            public void onTrueOnUiThread() {
                // staffInfo is updated only after the server confirms, which keeps finish's
                // comparison tied to a saved change.
                staffInfo.setCompanyId(company.getId());
                companyAdapter.moveCompanyToTop(company.getId());
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                // On failure nothing local changes; the error code is turned into a readable
                // message for the toast.
                Toast.makeText(MainCompanyActivity.this, ProviderConfig.getErrorMessage(errorCode, MainCompanyActivity.this), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static class CompanyItemSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adds 20dp of space below every item, converted to pixels for the device's density.
            outRect.set(0, 0, 0, Utils.dp2px(view.getContext(), 20));
        }
    }
}
