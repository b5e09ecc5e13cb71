/*
 * The error and success handlers write statusLiveData directly. It holds no value until the first
 * outcome, and mContext is the application, not a screen.
 */
package meet.app.core.dashboard.view.model.displayname;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

/**
 * The outcome of saving the display name: "success" or "failure".
 */
public class EditDisplayNameViewModel extends AndroidViewModel {
    public final Application mContext;
    public final MutableLiveData<String> statusLiveData = new MutableLiveData<>();

    public EditDisplayNameViewModel(@NonNull Application application) {
        super(application);
        mContext = application;
    }
}
