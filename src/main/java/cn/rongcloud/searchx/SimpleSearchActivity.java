/*
 * Search screen for a single module chosen by class. startSearchActivity puts the module's class
 * name and an optional keyword into the intent, onCreate reads the class name back, and
 * onResolveSearchableModule creates the module from it by reflection.
 */
package cn.rongcloud.searchx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

public class SimpleSearchActivity extends BaseSearchActivity {

    private String searchableClazz;

    public static void startSearchActivity(
            Context context, Class<? extends SearchableModule> searchableClazz) {
        // Passes a null keyword.
        startSearchActivity(context, searchableClazz, null);
    }

    public static void startSearchActivity(
            Context context,
            Class<? extends SearchableModule> searchableClazz,
            String keyword) {
        Intent starter = new Intent(context, SimpleSearchActivity.class);
        starter.putExtra("searchableClazz", searchableClazz.getName());
        starter.putExtra("keyword", keyword);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Read before super.onCreate, so the field is already set if the base class resolves the
        // module during its own creation.
        searchableClazz = intent.getStringExtra("searchableClazz");
        super.onCreate(savedInstanceState);
    }

    @Override
    public SearchableModule onResolveSearchableModule() {
        if (TextUtils.isEmpty(searchableClazz)) {
            throw new IllegalStateException("searchableClazz must not be null");
        }
        // Class.newInstance needs an accessible no-argument constructor; a class without one ends
        // in IllegalAccessException or InstantiationException.
        try {
            Class<?> clazz = Class.forName(searchableClazz);
            Object searchableModule = clazz.newInstance();
            // A class that is not a SearchableModule fails this cast with a ClassCastException,
            // which is not caught here.
            return (SearchableModule) searchableModule;
        } catch (ClassNotFoundException e) {
            Log.e(SimpleSearchActivity.class.getSimpleName(), e.toString());
        } catch (IllegalAccessException e) {
            Log.e(SimpleSearchActivity.class.getSimpleName(), e.toString());
        } catch (InstantiationException e) {
            Log.e(SimpleSearchActivity.class.getSimpleName(), e.toString());
        }
        // Reached only after one of the caught failures has been logged, so a failed lookup ends
        // in this exception rather than returning null.
        throw new IllegalStateException("onResolveSearchModule failed");
    }
}
