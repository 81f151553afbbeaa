// Stand-in for the platform's list plug-in base; the host hands it its view.
package kd.bos.list.plugin;

import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;

public abstract class AbstractListPlugin {

    private IFormView view;

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public void afterDoOperation(AfterDoOperationEventArgs args) {
    }
}
