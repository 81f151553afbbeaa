/*
 * After an operation's transaction completes, writes one res_pub_operation_log row for each
 * processed data entity. Each row copies the entity's thirdcode, name and id, and records its
 * entity type name, the current user, the current time and the operation key. Each row is saved on
 * its own, and any exception is caught and logged rather than thrown to the caller.
 */
package kd.bos.open.res.plugin.op;

import java.sql.Timestamp;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.isc.util.misc.StringUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ResourceOperationLogOp extends AbstractOperationServicePlugIn {

	private static final Log LOG = LogFactory.getLog(ResourceOperationLogOp.class);
	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs args) {
		String entity="unknown";
		try {
			DynamicObject[] entities = args.getDataEntities();
			// An exception ends the loop, so the entities after the failing one get no log row.
			for (DynamicObject object : entities) {
				String type=object.getDataEntityType().getName();
				DynamicObject opLog = BusinessDataServiceHelper.newDynamicObject("res_pub_operation_log");
				opLog.set("number", object.getString("thirdcode"));
				opLog.set("name", object.getString("name"));
				opLog.set("typeid", object.get("id"));
				opLog.set("remark", "");
				opLog.set("type", StringUtil.isEmpty(type)?entity:type);
				// The request context user id is parsed to a long; a non-numeric value throws and
				// is handled by the catch below.
				opLog.set("creatorid", Long.parseLong(RequestContext.get().getUserId()));
				opLog.set("createtime", new Timestamp(System.currentTimeMillis()));
				opLog.set("operationcode", args.getOperationKey());
				SaveServiceHelper.save(new DynamicObject[] {opLog});
			}
		} catch (Exception e) {
			LOG.error("记录操作日志失败，操作：["+args.getOperationKey()+"]，实体：["+entity+"], 原因："+StringUtil.getCascadeMessage(e),e);
		}
	}

}
