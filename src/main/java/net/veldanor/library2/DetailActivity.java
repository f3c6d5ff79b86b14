package net.veldanor.library2;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import net.veldanor.common.BaseActivity;
import net.veldanor.library.fragment.DetailFragment;

/**
 * One book's detail screen: shows {@link DetailFragment} for the book id it is given and ends when
 * the fragment is backed out of.
 */
public class DetailActivity extends BaseActivity {

    private static final String KEY_BOOK_ID = "bookId";

    /**
     * Starts the detail screen for bookId.
     */
    public static void display(Activity activity, String bookId) {
        activity.startActivity(new Intent(activity, DetailActivity.class).putExtra(KEY_BOOK_ID, bookId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DetailFragment reads the book id from its host's intent.
        getIntent().putExtra(DetailFragment.KEY_BOOK_ID, getIntent().getStringExtra(KEY_BOOK_ID));
        final FragmentManager fragmentManager = getFragmentManager();
        // The fragment is the only back-stack entry, so backing out of it empties the stack and
        // ends the activity instead of leaving a blank screen.
        fragmentManager.addOnBackStackChangedListener(() -> {
            if (fragmentManager.getBackStackEntryCount() == 0) {
                finish();
            }
        });
        // After recreation the fragment manager brings back the fragment, so adding it again would
        // stack a second one.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(android.R.id.content, new DetailFragment()).addToBackStack(null).commit();
        }
    }

    @Override
    @NonNull
    public String getMobclickAgentTag() {
        return "library2 detail activity";
    }

    @Override
    @Nullable
    public View getStatusbarSimulate() {
        return null;
    }
}
