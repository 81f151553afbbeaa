// Stand-in for the platform's form view.
package kd.bos.form;

import kd.bos.bill.BillShowParameter;

public interface IFormView {

    void showTipNotification(String message);

    void showTipNotification(String message, int duration);

    void showForm(BillShowParameter parameter);
}
