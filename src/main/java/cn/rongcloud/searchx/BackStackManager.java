/*
 * Keeps its own list of (fragment, container, tag) entries beside a FragmentManager and shows the
 * top entry by replacing that entry's container content. The list, not the FragmentManager's back
 * stack, decides what top, pop and backStackEntryCount report. Each change that push, pop or
 * insertAt makes to the list ends with reportBackStackChanged. That method queues the registered
 * listeners on a Handler instead of calling them inline, so listeners always see the stack after
 * the call that changed it has returned.
 */
package cn.rongcloud.searchx;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Vector;

/**
 * 管理Fragment回退栈
 */
public class BackStackManager {
    /**
     * Created lazily on the first report; a no-argument Handler binds to the Looper of the calling
     * thread, so listeners run on that thread later.
     */
    private Handler handler;
    private FragmentManager fragmentManager;
    private ArrayList<FragmentManager.OnBackStackChangedListener> onBackStackChangedListeners;
    /**
     * Entries in stack order: index 0 is the bottom, and the last element is the one on screen.
     */
    private Vector<StackEntry> fragmentVector = new Vector<>();

    public BackStackManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * The listener list is read when the posted Runnable runs, so listeners added or removed after
     * the change but before the run are included or skipped.
     */
    private void reportBackStackChanged(){
        if (onBackStackChangedListeners != null && !onBackStackChangedListeners.isEmpty()){
            if (handler == null) {
                handler = new Handler();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (FragmentManager.OnBackStackChangedListener listener : onBackStackChangedListeners) {
                        listener.onBackStackChanged();
                    }
                }
            });
        }
    }

    /**
     * Replaces the container content without adding an entry or notifying listeners, so top and
     * pop never see this fragment.
     */
    public void add(@IdRes int containerViewId, Fragment fragment) {
        fragmentManager.beginTransaction()
                .replace(containerViewId, fragment)
                .commit();
    }

    public void addOnBackStackChangedListener(FragmentManager.OnBackStackChangedListener listener) {
        if (onBackStackChangedListeners == null) {
            onBackStackChangedListeners = new ArrayList<>();
        }
        onBackStackChangedListeners.add(listener);
    }

    public int backStackEntryCount() {
        return fragmentVector == null ? 0 : fragmentVector.size();
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    /**
     * Truncates the list from the first entry whose tag and container both match, then appends the
     * new entry. Example: with [portal, history], insertAt("module", id, "module", f, true) finds
     * no match, so index stays -1, nothing is cleared and the list becomes [portal, history,
     * module]. With inclusive false and no match, index becomes 0, so the whole list is cleared
     * before the new entry goes in.
     */
    public void insertAt(String anchorPointTag, @IdRes int containerViewId,
                         String insertedTag, Fragment fragment,
                         boolean inclusive) {
        int index = -1;
        for (int i = 0; i < fragmentVector.size(); i++) {
            StackEntry stackEntry = fragmentVector.get(i);
            if (TextUtils.equals(stackEntry.tag, anchorPointTag) && stackEntry.containerViewId == containerViewId) {
                index = i;
                break;
            }
        }

        if (!inclusive) {
            index++;
        }

        if (index >= 0 && index < fragmentVector.size()) {
            fragmentVector.subList(index, fragmentVector.size()).clear();
        }

        StackEntry stackEntry = new StackEntry(fragment, containerViewId, insertedTag);
        fragmentVector.add(stackEntry);
        fragmentManager.beginTransaction().replace(containerViewId, fragment, insertedTag).commit();
        reportBackStackChanged();
    }

    /**
     * Never removes the bottom entry: with one entry or none it returns false and commits nothing.
     * Example: [portal, summary] drops summary, replaces the container with portal again and
     * returns true.
     */
    public boolean pop() {
        if (fragmentVector.size() > 1) {
            fragmentVector.removeElementAt(fragmentVector.size() - 1);
            StackEntry stackEntry = fragmentVector.get(fragmentVector.size() - 1);
            fragmentManager.beginTransaction().replace(stackEntry.containerViewId,
                    stackEntry.fragment, stackEntry.tag).commit();
            reportBackStackChanged();
            return true;
        } else {
            return false;
        }
    }

    public void push(@IdRes int containerViewId, Fragment fragment, String tag) {
        // The transaction is committed before StackEntry is built, so arguments that StackEntry
        // rejects throw after the replace has already been scheduled.
        fragmentManager.beginTransaction().replace(containerViewId, fragment, tag).addToBackStack(tag).commit();
        StackEntry entry = new StackEntry(fragment, containerViewId, tag);
        fragmentVector.addElement(entry);
        reportBackStackChanged();
    }

    public void removeOnBackStackChangedListener(FragmentManager.OnBackStackChangedListener listener) {
        if (onBackStackChangedListeners != null) {
            onBackStackChangedListeners.remove(listener);
        }
    }

    public Fragment top() {
        if (!fragmentVector.isEmpty()) {
            return fragmentVector.get(fragmentVector.size() - 1).fragment;
        } else {
            return null;
        }
    }

    /**
     * Works like insertAt but matches the tag in any container. Example: with [portal, history,
     * module], pop("history", true) leaves [portal], and inclusive false leaves [portal, history].
     * If the tag is missing and inclusive is true, nothing is removed and the current top is
     * replaced again. If the tag is missing and inclusive is false, everything is removed and
     * false is returned with no transaction.
     */
    public boolean pop(String anchorPointTag, boolean inclusive) {
        int index = -1;

        for (int i = 0; i < fragmentVector.size(); i++) {
            StackEntry stackEntry = fragmentVector.get(i);
            if (TextUtils.equals(stackEntry.tag, anchorPointTag)) {
                index = i;
                break;
            }
        }

        if (!inclusive) {
            index++;
        }

        if (index >= 0 && index < fragmentVector.size()) {
            fragmentVector.subList(index, fragmentVector.size()).clear();
        }

        if (fragmentVector.isEmpty()) {
            return false;
        }else {
            StackEntry entry = fragmentVector.get(fragmentVector.size() - 1);
            fragmentManager.beginTransaction().replace(entry.containerViewId, entry.fragment, entry.tag).commit();
            reportBackStackChanged();
            return true;
        }
    }

    /**
     * Needs a non-null fragment, a positive container id and a non-empty tag, or it throws
     * IllegalArgumentException; equality and hash use only the container id and the tag, and
     * ignore the fragment.
     */
    private static class StackEntry {
        Fragment fragment;
        @IdRes
        int containerViewId;
        String tag;

        public StackEntry(Fragment fragment, int containerViewId, String tag) {
            if (fragment == null
                    || containerViewId <= 0
                    || TextUtils.isEmpty(tag)) {
                throw new IllegalArgumentException();
            }

            this.fragment = fragment;
            this.containerViewId = containerViewId;
            this.tag = tag;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            StackEntry that = (StackEntry) o;
            return containerViewId == that.containerViewId &&
                    Objects.equals(tag, that.tag);
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public int hashCode() {
            return Objects.hash(containerViewId, tag);
        }
    }
}
