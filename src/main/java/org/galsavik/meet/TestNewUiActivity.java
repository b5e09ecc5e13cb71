/*
 * Inflates a test screen with a bottom navigation bar and a button, makes the button open a
 * Material time picker, and puts a badge of 99 on the chat menu item. onCreate builds the binding,
 * which every other method reads through getBinding, and onDestroy clears it, so those methods
 * only work between the two calls. If either required view is absent from the layout, onCreate
 * throws instead of showing the screen.
 */
package org.galsavik.meet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.galsavik.rilconferences.R;

import org.jetbrains.annotations.Nullable;
import org.galsavik.meet.common.extensions.BottomNavigationViewExtensionsKt;

import kotlin.jvm.internal.Intrinsics;

import com.galsavik.rilconferences.databinding.TestNewUiBinding;

@StabilityInferred(parameters = 0)
public final class TestNewUiActivity extends AppCompatActivity {
    public static final int $stable = 8;
    @Nullable
    private TestNewUiBinding _binding;

    /**
     * Throws a NullPointerException when the binding is null, which is the case before onCreate
     * assigns it and after onDestroy clears it.
     */
    private final TestNewUiBinding getBinding() {
        TestNewUiBinding testNewUiBinding = this._binding;
        Intrinsics.checkNotNull(testNewUiBinding);
        return testNewUiBinding;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent and not attached; the root is handed to setContentView once both
        // child views are found.
        View view = LayoutInflater.from(this).inflate(R.layout.test_new_ui, null, false);
        // id of the view being looked up, reported if it is missing
        int id = R.id.bottomNavigationView;
        BottomNavigationView bottomNavigationView = ViewBindings.findChildViewById(view,
                R.id.bottomNavigationView);
        if (bottomNavigationView != null) {
            // Switching the id before the second lookup makes the final error name the button's
            // resource when the navigation view exists but the button does not.
            id = R.id.buttonShowDatePicker;
            Button buttonShowDatePicker = ViewBindings.findChildViewById(view, R.id.buttonShowDatePicker);
            if (buttonShowDatePicker != null) {
                // The cast assumes the layout's root is a CoordinatorLayout and throws a
                // ClassCastException otherwise.
                this._binding = new TestNewUiBinding((CoordinatorLayout) view, bottomNavigationView,
                        buttonShowDatePicker);
                setContentView(getBinding().getRoot());
                // The clicked view is passed along but not used; only the activity reference
                // matters.
                getBinding().buttonShowDatePicker.setOnClickListener(clicked -> {
                    TestNewUiActivity.onPickerButtonClick(this, clicked);
                });
                // Must come after the binding is assigned, because addBadge reads it through
                // getBinding.
                addBadge();
                // Returning here skips the error below, which runs only if a lookup returned null.
                return;
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the view tree; any later getBinding call throws.
        this._binding = null;
    }

    private final void showTimePicker() {
        // The builder is used with its default settings.
        MaterialTimePicker.Builder builder = new MaterialTimePicker.Builder();
        MaterialTimePicker picker = builder.build();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        picker.show(supportFragmentManager, "MaterialTimePicker");
    }

    private final void addBadge() {
        BottomNavigationView bottomNavigationView = getBinding().bottomNavigationView;
        Intrinsics.checkNotNullExpressionValue(bottomNavigationView, "bottomNavigationView");
        // Sets a count of 99 on the menu item with id chat.
        BottomNavigationViewExtensionsKt.showBadge(bottomNavigationView, R.id.chat, 99);
    }

    private static final void onPickerButtonClick(TestNewUiActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        activity.showTimePicker();
    }
}
