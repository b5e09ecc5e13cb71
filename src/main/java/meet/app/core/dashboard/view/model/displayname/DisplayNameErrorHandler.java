/*
 * An Rx error consumer. It shows the backend's or network's message through the application
 * context, then sets the view model's status to "failure". It must run on the main thread, since
 * setValue requires it.
 */
package meet.app.core.dashboard.view.model.displayname;

import app.main.core.common.ui.MessageUtils;
import app.main.core.network.NetworkUtility;
import io.reactivex.functions.Consumer;

/** The backend refused the name, or could not be reached: says why. */
public class DisplayNameErrorHandler<T extends Throwable> implements Consumer<T> {
    private final EditDisplayNameViewModel viewModel;

    public DisplayNameErrorHandler(EditDisplayNameViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void accept(T error) {
        MessageUtils.showMessage(viewModel.mContext, NetworkUtility.getErrorMessage(error));
        viewModel.statusLiveData.setValue("failure");
    }
}
