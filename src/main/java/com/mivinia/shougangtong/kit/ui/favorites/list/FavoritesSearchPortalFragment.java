/*
 * Shows a panel of category tabs for favorites search and forwards the tapped tab's module to the
 * owning BaseSearchFragment. setModules must be called before the view is created, because
 * initView wires a tab's click listener only when the list is long enough to hold that tab's
 * index. onClick maps each tab id to the same fixed index and calls showModuleSearchResult on the
 * stored listener.
 */
package com.mivinia.shougangtong.kit.ui.favorites.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.rongcloud.searchx.SearchableModule;
import cn.rongcloud.widget.UnderlineTextView;

import com.mivinia.shougangtong.kit.R;

import java.util.List;

/**
 * 消息收藏搜索显示界面
 */
public class FavoritesSearchPortalFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Receives showModuleSearchResult when a tab is tapped; it arrives together with the modules
     * through setModules.
     */
    private BaseSearchFragment listener;

    private List<SearchableModule> modules;

    /**
     * Set by a tab click or by setDefaultSearchModule. A click that matches no tab id leaves the
     * previous value in place.
     */
    private SearchableModule defaultModule;

    /**
     * With a null list no tab is wired. With, say, three modules only the text, sight/image and
     * hyperlink tabs get click listeners, and the file, location and voice tabs stay inert.
     */
    private void initView(View view) {
        if (modules == null) {
            return;
        }
        if (modules.size() > 0) {
            UnderlineTextView utvText = (UnderlineTextView) view.findViewById(R.id.utv_text);
            modules.get(0);
            utvText.setOnClickListener(this);
        }

        if (modules.size() > 1) {
            UnderlineTextView utvImage = (UnderlineTextView) view.findViewById(R.id.utv_sight_image);
            modules.get(1);
            utvImage.setOnClickListener(this);
        }

        if (modules.size() > 2) {
            UnderlineTextView utvRichContent = (UnderlineTextView) view.findViewById(R.id.utv_hyperlink);
            modules.get(2);
            utvRichContent.setOnClickListener(this);
        }

        if (modules.size() > 3) {
            UnderlineTextView utvFile = (UnderlineTextView) view.findViewById(R.id.utv_file);
            modules.get(3);
            utvFile.setOnClickListener(this);
        }

        if (modules.size() > 4) {
            UnderlineTextView utvLocation = (UnderlineTextView) view.findViewById(R.id.utv_location);
            modules.get(4);
            utvLocation.setOnClickListener(this);
        }

        if (modules.size() > 5) {
            UnderlineTextView utvVoice = (UnderlineTextView) view.findViewById(R.id.utv_voice);
            modules.get(5);
            utvVoice.setOnClickListener(this);
        }
    }

    /**
     * Only stores the references and does not rebuild the tabs, so calling it after onCreateView
     * leaves the listeners exactly as initView set them.
     */
    public void setModules(List<SearchableModule> modules, BaseSearchFragment listener) {
        this.modules = modules;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.utv_text) {
            defaultModule = modules.get(0);
        } else if (v.getId() == R.id.utv_sight_image) {
            defaultModule = modules.get(1);
        } else if (v.getId() == R.id.utv_hyperlink) {
            defaultModule = modules.get(2);
        } else if (v.getId() == R.id.utv_file) {
            defaultModule = modules.get(3);
        } else if (v.getId() == R.id.utv_location) {
            defaultModule = modules.get(4);
        } else if (v.getId() == R.id.utv_voice) {
            defaultModule = modules.get(5);
        }
        // Until some module has been chosen, a click does nothing.
        if (defaultModule != null) {
            listener.showModuleSearchResult(defaultModule);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_favorites_search_fragment_portal, container, false);
        view.setOnTouchListener(this);
        initView(view);
        return view;
    }

    public void setDefaultSearchModule(SearchableModule module) {
        defaultModule = module;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Returning true consumes every touch on the panel, so touches do not pass through to views
     * underneath this fragment.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

}
