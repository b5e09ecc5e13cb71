/*
 * An Rx success consumer. It ignores the answer and only sets the status to "success", on the main
 * thread as setValue requires.
 */
package meet.app.core.dashboard.view.model.displayname;

import io.reactivex.functions.Consumer;

/** The backend saved the name. */
public class DisplayNameSuccessHandler<T> implements Consumer<T> {
    private final EditDisplayNameViewModel viewModel;

    public DisplayNameSuccessHandler(EditDisplayNameViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void accept(T answer) {
        viewModel.statusLiveData.setValue("success");
    }
}
