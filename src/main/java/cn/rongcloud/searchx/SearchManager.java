/*
 * Coordinates a keyword search across a set of searchable modules. setupSearch must run first: it
 * replaces the module list, stamps a new attach tag, sizes a countdown latch to the module count
 * and initialises each module with this manager. search then runs each module's search on a
 * background thread. Modules report back through onModuleSearchComplete, which forwards each
 * result to the listener on the main thread and fires the all-complete callback once every module
 * has reported. shutdownSearch drops the listener, then de-initialises and clears the modules.
 */
package cn.rongcloud.searchx;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 搜索管理器，单例
 */
public class SearchManager {
  private static SearchManager searchManager;
  /**
   * Background thread whose looper backs workHandler; it is started once in init.
   */
  HandlerThread handlerThread;
  /**
   * The latest keyword searched; cancelSearch sets it to null, which makes onModuleSearchComplete
   * drop late results.
   */
  private String currentKeyword;
  private CountDownLatch countDownLatch;
  private Handler handler;
  private SearchListener searchListener;
  private List<SearchableModule> searchableModules;

  /**
   * Creation time in milliseconds of the latest setupSearch, exposed through getAttachTag.
   */
  private long tag;
  private Handler workHandler;

  private SearchManager() {

  }

  /**
   * Synchronized so that only one instance, and with it only one worker thread, is created.
   */
  public static synchronized SearchManager getInstance() {
    if (searchManager == null) {
      searchManager = new SearchManager();
      searchManager.init();
    }
    return searchManager;
  }

  private void init() {
    handlerThread = new HandlerThread("searchManager");
    handlerThread.start();
    workHandler = new Handler(handlerThread.getLooper());
    // Binds to the looper of the thread that first calls getInstance; results that arrive off the
    // main thread are posted to it.
    handler = new Handler();

    searchableModules = new ArrayList<>();
  }

  public void cancelSearch() {
    currentKeyword = null;
    for (SearchableModule module : searchableModules) {
      module.cancelSearch();
    }
  }

  public long getAttachTag() {
    return tag;
  }

  public List<SearchableModule> getSearchableModules() {
    return searchableModules;
  }

  /**
   * Returns a new list of at most count modules from the front: with 6 modules and count 3 it
   * returns the first three, and with 2 modules it returns both.
   */
  public List<SearchableModule> getTopPriorityModules(int count) {
    List<SearchableModule> searchableModules = new ArrayList<>();
    if (this.searchableModules != null) {
      for (int i = 0; i < count; i++) {
        if (i < this.searchableModules.size()) {
          searchableModules.add(this.searchableModules.get(i));
        } else {
          break;
        }
      }
    }
    return searchableModules;
  }

  public void onAllModuleSearchComplete(String keyword) {
    if (searchListener != null) {
      searchListener.onAllModulesSearchComplete(keyword);
    }
  }

  public void onModuleSearchComplete(final SearchableModule module, final String keyword, final List<?> results) {
    // Results that arrive after cancelSearch are dropped and do not count down the latch.
    if (currentKeyword == null) {
      return;
    }
    if (Looper.getMainLooper() != Looper.myLooper()) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (searchListener != null) {
            searchListener.onModuleSearchComplete(module, keyword, results);
          }
        }
      });
    } else {
      if (searchListener != null) {
        searchListener.onModuleSearchComplete(module, keyword, results);
      }
    }

    // The latch is sized to the module count in setupSearch and again in search. The all-complete
    // callback fires on the main thread, after any posted results, when the Nth report arrives.
    countDownLatch.countDown();
    if (countDownLatch.getCount() == 0) {
      if (Looper.getMainLooper() != Looper.myLooper()) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            onAllModuleSearchComplete(keyword);
          }
        });
      } else {
        onAllModuleSearchComplete(keyword);
      }
    }
  }

  public void onSearchResultItemRemoved(SearchableModule module, Object item) {
    if (searchListener != null) {
      searchListener.onModuleSearchResultRemoved(module, item);
    }
  }

  public void onSearchResultUpdate(SearchableModule module) {
    if (searchListener != null) {
      searchListener.onModuleSearchResultUpdate(module);
    }
  }

  public void search(final String keyword) {
    // With no listener no search starts, so after shutdownSearch nothing runs until
    // setSearchListener is called again.
    if (searchListener == null) {
      return;
    }
    currentKeyword = keyword;
    countDownLatch = new CountDownLatch(searchableModules.size());
    // The worker iterates over a copy, so changes to the shared list during the search do not
    // affect this round.
    final List<SearchableModule> modules = new ArrayList<>(searchableModules);
    workHandler.post(new Runnable() {
      @Override
      public void run() {
        for (SearchableModule searchableModule : modules) {
          searchableModule.search(keyword);
        }
      }
    });
  }

  public void searchByModule(SearchableModule module, String keyword) {
    if (searchListener == null) {
      return;
    }
    // The module's offset is reset when the keyword changes or when both keywords are empty. For
    // example, "ab" followed by "ab" keeps the offset, while "ab" followed by "abc" resets it.
    if (!keyword.equals(currentKeyword) || (TextUtils.isEmpty(keyword) && TextUtils.isEmpty(currentKeyword))) {
      module.resetOffset();
    }
    currentKeyword = keyword;
    // Runs on the caller's thread, unlike search, which uses the worker thread.
    module.search(keyword);
  }

  public void setSearchListener(SearchListener searchListener) {
    this.searchListener = searchListener;
  }

  public void setupSearch(Context context, SearchableModule searchableModule) {
    List<SearchableModule> modules = new ArrayList<>(1);
    modules.add(searchableModule);
    setupSearch(context,modules);
  }
  public void shutdownSearch() {
    // The listener is cleared first, so search and searchByModule return early from here on.
    searchListener = null;
    for (SearchableModule searchableModule : searchableModules) {
      searchableModule.onDeInit();
    }
    searchableModules.clear();
  }

  public void startSubSearch(SearchableModule caller, SearchableModule callee, String filter) {
    if (searchListener != null) {
      searchListener.onStartSubSearch(caller, callee, filter);
    }
  }

  public void setupSearch(Context context ,List<SearchableModule> searchableModules){
    // An empty list is rejected with the same exception as null arguments.
    if (context == null || searchableModules == null || searchableModules.isEmpty()) {
      throw new IllegalArgumentException("all args must not be null");
    }
    tag = System.currentTimeMillis();
    countDownLatch = new CountDownLatch(searchableModules.size());
    // The shared list is updated in place, so holders of getSearchableModules see the new modules.
    this.searchableModules.clear();
    this.searchableModules.addAll(searchableModules);
    for (SearchableModule searchableModule : searchableModules) {
      searchableModule.onInit(this, context);
    }
  }
}
