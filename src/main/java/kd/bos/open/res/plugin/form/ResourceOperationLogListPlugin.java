/*
 * Handles the view operation on the operation-log list by opening the record that a log row refers
 * to. After the operation runs, it requires exactly one selected row and loads that
 * res_pub_operation_log record. The log's type.number gives the form id and its typeid gives the
 * primary key. objIsNotDeleted first queries that form for the id; if the record exists, it opens
 * in view mode on a new main tab, otherwise a tip is shown.
 */
package kd.bos.open.res.plugin.form;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.constant.ResSystemType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 公共池 操作日志界面插件
 *
 */
public class ResourceOperationLogListPlugin extends AbstractListPlugin {

    private static final Log LOG = LogFactory.getLog(ResourceOperationLogListPlugin.class);

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // The base handling runs first, and only the "view" key triggers the logic below.
        super.afterDoOperation(args);
        String operationKey = args.getOperateKey();

        if ("view".equals(operationKey)) {
            IListView listView = (IListView) this.getView();
            ListSelectedRowCollection listSelectedRows = listView.getSelectedRows();
            // Exactly one row is required: an empty selection and a multi-row selection each show
            // their own tip and stop.
            if (listSelectedRows.isEmpty()) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("必须选择一行。", "ResourceOperationLogListPlugin_0", ResSystemType.PUB_FORM_PLUGIN.getType()));
                return;
            } else if (listSelectedRows.size() > 1) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("只能选择一行。", "ResourceOperationLogListPlugin_1", ResSystemType.PUB_FORM_PLUGIN.getType()));
                return;
            }
            // The single selected row's primary key identifies the log record to load.
            Object selectedId = listSelectedRows.getPrimaryKeyValues()[0];
            if(selectedId == null){
                return;
            }

            DynamicObject log = BusinessDataServiceHelper.loadSingle(selectedId, "res_pub_operation_log");
            // type.number names the form of the logged record, and typeid holds that record's id.
            String entity = log.getString("type.number");
            if (objIsNotDeleted(entity, log.get("typeid"))) {
                BillShowParameter param = new BillShowParameter();
                param.setFormId(entity);
                param.setPkId(log.get("typeid"));
                // The opened form receives oplog=1 and, under MUTEX_OBJ_ID, the record id as a
                // string.
                param.setCustomParam("oplog", "1");
                param.getOpenStyle().setShowType(getShowType(entity));
                param.setCustomParam("MUTEX_OBJ_ID", String.valueOf(log.get("typeid")));
                param.setStatus(OperationStatus.VIEW);
                this.getView().showForm(param);
            }

        }
    }

    /**
     * Returns MainNewTabPage whatever entity is passed.
     */
    private ShowType getShowType(String entity) {
        return ShowType.MainNewTabPage;
    }

    /**
     * Queries only the id column of the given form for a matching row. A null result shows a tip,
     * and the method returns true only when the row exists.
     */
    private boolean objIsNotDeleted(String type, Object id) {
        QFilter qFilter = new QFilter("id", "=", id);
        DynamicObject obj = QueryServiceHelper.queryOne(type, "id", new QFilter[] {qFilter});
        if (obj == null) {
            this.getView().showTipNotification(ResManager.loadKDString("关联单据已经不存在，无法查看。", "ResourceOperationLogListPlugin_2", ResSystemType.PUB_FORM_PLUGIN.getType()),
                1500);
        }
        return obj != null;

    }

}
