// Stand-in for the platform's arguments before an operation's transaction; every row is valid.
package kd.bos.entity.plugin.args;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

public class BeforeOperationArgs extends AfterOperationArgs {

    public BeforeOperationArgs(String operationKey, DynamicObject[] dataEntities) {
        super(operationKey, dataEntities);
    }

    public List<ExtendedDataEntity> getValidExtDataEntities() {
        List<ExtendedDataEntity> valid = new ArrayList<>();
        for (DynamicObject row : getDataEntities()) {
            valid.add(new ExtendedDataEntity(row));
        }
        return valid;
    }
}
