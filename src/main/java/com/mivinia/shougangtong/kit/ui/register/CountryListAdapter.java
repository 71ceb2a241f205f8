/*
 * Feeds a list view with countries, grouped by the upper-cased first character of each country's
 * first letter, and shows a header letter only on the first row of each group. Section numbers are
 * that character's code rather than an index into getSections. getView compares a row's position
 * with the first position holding the same code to decide whether to show the header. Each letter
 * gets one header, so only a list already ordered by letter shows one header per run. Tapping a
 * row ends the hosting Activity with the country's zip value as its result.
 */
package com.mivinia.shougangtong.kit.ui.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.mivinia.shougangtong.kit.R;

import java.util.ArrayList;

/**
 * 国家列表Adapter
 */
public class CountryListAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    /**
     * Backing list, held by reference; getCount, getItem and the section lookups read it directly,
     * so it must not be null.
     */
    private ArrayList<Country> countries;
    public CountryListAdapter(Context context, ArrayList<Country> countries) {
        this.context=context;
        this.countries=countries;

    }

    public void setCountries(ArrayList<Country> countries) {
        this.countries=countries;
        notifyDataSetChanged();//刷新
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change meaning whenever setCountries swaps the
        // list.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CountryViewHolder holder;
        if (view==null){
            holder=new CountryViewHolder();
            // Inflated with a null parent, so layout params declared on the item's root element
            // are not applied.
            view=LayoutInflater.from(context).inflate(R.layout.rce_item_register_country,null);
            holder.charView=(TextView)view.findViewById(R.id.tv_register_char);//首字母
            holder.countryView=(TextView)view.findViewById(R.id.tv_register_country);//内容
            holder.firstCharLayout=(LinearLayout)view.findViewById(R.id.ll_firstchar);
            holder.countryLayout=(LinearLayout)view.findViewById(R.id.ll_country_bg);
            view.setTag(holder);
        }
        else{
            holder=(CountryViewHolder)view.getTag();
        }

        final  Country country=countries.get(i);
        // Example with first letters a, A, b at rows 0 to 2: row 1 gets section 65 and
        // getPositionForSection(65) returns 0, so its header is hidden. Row 2 gets 66, whose first
        // position is 2, so its header shows "b" as stored, not upper-cased.
        int section=getSectionForPosition(i);
        if (i==getPositionForSection(section))
        {
            holder.firstCharLayout.setVisibility(View.VISIBLE);
            holder.charView.setText(country.getFirstLetter());
        }
        else
        {
            holder.firstCharLayout.setVisibility(View.GONE);
        }
        holder.countryView.setText(country.getName());
        // A new listener is set on every bind, so a recycled row returns the country it shows now,
        // not the one it was created for.
        holder.countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the adapter to have been built with an Activity context.
                Activity chooseCountry = (Activity) context;
                Intent intent = new Intent();
                intent.putExtra("zip", country.getZipCode());
                chooseCountry.setResult(Activity.RESULT_OK, intent);//返回结果
                chooseCountry.finish();//销毁当前的Activity

            }
        });


        return view;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan for the first row whose upper-cased first character equals the code, run
        // again on every getView call. It returns -1 when no row matches. Each country needs a
        // non-empty first letter, or charAt(0) throws.
        for(int i=0;i<getCount();i++)
        {
            if(countries.get(i).getFirstLetter().toUpperCase().charAt(0) ==sectionIndex)
                return i;
        }
        return -1;
    }

    /**
     * The section number is the character code of the upper-cased first letter, so "B" or
     * "b" gives 66.
     */
    @Override
    public int getSectionForPosition(int position) {
        return countries.get(position).getFirstLetter().toUpperCase().charAt(0);
    }
    /**
     * Stored as the row's tag, so a recycled row skips the findViewById lookups.
     */
    final static class CountryViewHolder
    {
        TextView charView,countryView;
        LinearLayout countryLayout,firstCharLayout;
    }
}
