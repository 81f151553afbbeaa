// Stand-in for the platform's parameter of a bill form to show.
package kd.bos.bill;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.OpenStyle;

public class BillShowParameter {

    public String formId;
    public Object pkId;
    public OperationStatus status;
    public final Map<String, Object> customParams = new LinkedHashMap<>();
    private final OpenStyle openStyle = new OpenStyle();

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }
}
