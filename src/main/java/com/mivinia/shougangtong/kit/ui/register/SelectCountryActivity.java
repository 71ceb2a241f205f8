/*
 * Shows a list of countries with their dialling codes, grouped and sorted by the initial letter of
 * each name's spelling, with a side letter bar and a search bar. onCreate reads the
 * country_zip_code_list string array, where each entry holds a name and a code separated by "*".
 * It turns each entry into a Country with a "+"-prefixed code and a section letter, sorts the list
 * with compare and hands it to CountryListAdapter. Searching replaces the adapter's data with a
 * filtered, re-sorted subset. The action-bar search button and the back icon in the search bar
 * swap which of the two top bars is visible.
 */
package com.mivinia.shougangtong.kit.ui.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.rongcloud.search.SearchBarAdapter;
import cn.rongcloud.search.SearchBarView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SelectCountryActivity extends BaseActivity implements Comparator<Country> {

    private ListView countryListView;
    private RelativeLayout searchTopLayout;
    private View actionBarView;
    private SideBar sideBar;
    private ImageView backIcon;
    private SearchBarView searchBarView;

    private CountryListAdapter countryAdapter;
    private ArrayList<Country> countryList;
    private CountryCodeHelper countryCodeHelper;

    /**
     * The back icon only closes search mode by swapping the bars back; it does not clear the
     * current filter.
     */
    public void initView() {
        countryListView = (ListView) findViewById(R.id.lv_select_country);
        searchTopLayout = (RelativeLayout) findViewById(R.id.rl_search_top);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        searchBarView = (SearchBarView) findViewById(R.id.search_bar);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchTopLayout.setVisibility(View.GONE);
                actionBarView.setVisibility(View.VISIBLE);
            }
        });

        searchBarView.setSearchBarListener(new SearchBarAdapter() {
            @Override
            public void onSearchStart(String keyword) {
                filterCountries(keyword);
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_select_country);
        initView();

        countryList = new ArrayList<>();
        countryCodeHelper = CountryCodeHelper.getInstance();

        String[] countriesStrings = getResources().getStringArray(R.array.country_zip_code_list);
        for (int i = 0; i < countriesStrings.length; i++) {
            // The "*" has to be escaped because split takes a regular expression; part 0 is the
            // display name and part 1 the code without its "+".
            String[] strArr = countriesStrings[i].split("\\*");
            Country country = new Country();
            country.setName(strArr[0]);
            country.setZipCode("+" + strArr[1]);

            // The section comes from the first character of the spelling returned by
            // CountryCodeHelper, upper-cased. A letter A-Z becomes the section, and anything else
            // falls into "#".
            String initialCharacter = countryCodeHelper.getSpelling(strArr[0]).substring(0, 1).toUpperCase();
            if (initialCharacter.matches("[A-Z]")) {
                country.setSection(initialCharacter.toUpperCase());
            } else {
                country.setSection("#");
            }

            countryList.add(country);
        }

        // Collections.sort is stable, so countries in the same section keep the order they have in
        // the resource array. "#" sorts before "A" because its character code is lower.
        Collections.sort(countryList, this);

        countryAdapter = new CountryListAdapter(this, countryList);
        countryListView.setAdapter(countryAdapter);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.TouchingLetterListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = countryAdapter.getPositionForSection(s.charAt(0));
                // A letter with no countries returns -1, and the list is then left where it is.
                if (position != -1) {
                    countryListView.setSelection(position);
                }
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBarController) {
        super.onCreateActionBar(actionBarController);

        // The custom bar view is kept in a field because the search toggles in initView and below
        // hide and show it.
        actionBarView = actionBarController.inflateCustomView(R.layout.rce_actionbar_option_text);
        ImageButton backImageButton = (ImageButton) actionBarView.findViewById(R.id.imgbtn_custom_nav_back);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectCountryActivity.this.finish();
            }
        });
        TextView titleTextView = actionBarView.findViewById(R.id.tv_custom_nav_title);
        titleTextView.setText(R.string.rce_register_select_country);
        actionBarView.findViewById(R.id.imgbtn_custom_nav_option).setVisibility(View.VISIBLE);
        ImageButton optionButton = actionBarView.findViewById(R.id.imgbtn_custom_nav_option);
        optionButton.setImageResource(R.drawable.rce_ic_search_focused);

        // The search button hides the action bar and shows the search bar in its place.
        actionBarView.findViewById(R.id.imgbtn_custom_nav_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchTopLayout.setVisibility(View.VISIBLE);
                actionBarView.setVisibility(View.GONE);
            }
        });

        ImageButton imageButton = (ImageButton) actionBarView.findViewById(cn.rongcloud.contact.R.id.imgbtn_custom_nav_back);

        actionBarView.findViewById(cn.rongcloud.contact.R.id.rl_actionbar)
                .setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, cn.rongcloud.contact.R.color.base_title_bg_color));
        imageButton.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, cn.rongcloud.contact.R.drawable.rce_ic_nav_back));
        titleTextView.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
    }

    /**
     * Matching is case-sensitive: a country is kept when its name contains the query, or when its
     * spelling starts with it. An empty query shows the full list again.
     */
    private void filterCountries(String queryInput) {
        ArrayList<Country> filteredCountries = new ArrayList<>();
        if (TextUtils.isEmpty(queryInput)) {
            filteredCountries = countryList;
        } else {
            filteredCountries.clear();
            for (Country country : countryList) {
                String countryName = country.getName();
                // 名称包含输入项，或其拼写以输入项开头
                if (countryName.indexOf(queryInput) != -1 || countryCodeHelper.getSpelling(countryName).startsWith(queryInput)) {
                    filteredCountries.add(country);
                }
            }
        }
        // Re-sorts the result so the filtered list keeps the section order that the side bar
        // relies on.
        Collections.sort(filteredCountries, this);
        countryAdapter.setCountries(filteredCountries);
    }

    /**
     * Compares only the section strings, so the order inside a section is left to the stable sort.
     */
    @Override
    public int compare(Country c1, Country c2) {
        String section1 = c1.getSection();
        String section2 = c2.getSection();

        return section1.compareTo(section2);
    }
}
