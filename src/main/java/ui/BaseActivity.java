/*
 * A base screen that puts the policy item first in the options menu and then lets the subclass add
 * its own items.
 */
package ui;

import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import com.galvolix.audioconverter.R;

/**
 * A screen of the app: its options menu offers the privacy policy (id policy) and whatever
 * createMenu adds.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Adds the screen's own menu items; returns whether it added any.
     */
    public abstract boolean createMenu(Menu menu);

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.policy, Menu.NONE, R.string.privacy_policy);
        // The boolean from createMenu is not used: true is always returned, so the menu shows even
        // when the subclass adds nothing.
        createMenu(menu);
        return true;
    }

    /**
     * A public wrapper around setTitle(CharSequence).
     */
    public void setTitleText(String text) {
        setTitle(text);
    }
}
