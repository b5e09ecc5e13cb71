/*
 * Fills userPreferences and sets the layout from getLayoutId() before a subclass continues its own
 * onCreate. userPreferences is lateinit, so reading it earlier throws.
 */
package app.core.features.auth.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.main.core.common.utils.UserPreferences

/**
 * Base of the signed-out screens: sets the screen's layout and gives it the user's preferences.
 */
abstract class AppBaseActivity : AppCompatActivity() {
    lateinit var userPreferences: UserPreferences

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userPreferences = UserPreferences(this)
        setContentView(getLayoutId())
    }
}
