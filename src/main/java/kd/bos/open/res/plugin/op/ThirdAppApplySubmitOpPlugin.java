/*
 * Backs the submit operation of a third-party app application, sending one saved row to a remote
 * createOrUpdate endpoint as a signed request. onPreparePropertys loads the fields that are read
 * later. beforeExecuteOperationTransaction runs validate and, for the submit key, rejects a row
 * with no id before calling submit. submit builds a ThirdAppApplyDto, resolves the endpoint
 * through getServerUrl and turns an error code or a missing success status into a KDBizException.
 * Any OpenApiException raised on the way is rethrown as a KDBizException that keeps its error
 * code.
 */
package kd.bos.open.res.plugin.op;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.isc.util.dt.D;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.open.res.model.ThirdAppApplyDto;
import kd.bos.open.res.plugin.service.ServiceFacetory;
import kd.bos.open.res.util.OpenApiSecurityUtil;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.constant.ResSystemType;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.result.CustomApiResult;

/**
 * 第三方应用设置-提交 后台执行
 *
 */
public class ThirdAppApplySubmitOpPlugin extends AbstractOperationServicePlugIn {

    private static final Log LOGGER = LogFactory.getLog(ThirdAppApplySubmitOpPlugin.class);


    /**
     * Lists every field that submit and getServerUrl read from the data entity.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // 字段集合添加
        e.getFieldKeys().addAll(Arrays.asList("id", "targeturl", "targetaccountid", "thirdcode", "name", "phone", "email", "creator",
            "publickey", "accesstoken", "version", "instancenumber", "tenantid", "tenantname", "accountid","accountname", "source", "appilerusername"));
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        // 数据校验
        this.validate(e);

        // validate runs before the base call, so a wrong row count fails before anything else
        // happens.
        super.beforeExecuteOperationTransaction(e);

        DynamicObject[] objects = e.getDataEntities();
        String operationKey = e.getOperationKey();
        try {
            if ("submit".equals(operationKey)) {
                // Only the first entity is used, since validate has already required exactly one
                // valid entity.
                Long id = objects[0].getLong("id");
                // A null or zero id means the row was never saved, so submitting it is refused.
                if (id == null || id.longValue() == 0) {
                    throw new KDBizException(new ErrorCode(ApiErrorCode.Data_Invalid.getStatusCode(),
                        ResManager.loadKDString("请先保存数据后再提交。", "ThirdAppApplySubmitOpPlugin_9", ResSystemType.PUB_FORM_PLUGIN.getType())));
                }
                this.submit(objects[0]);
            }
        } catch (OpenApiException ex) {
            throw new KDBizException(ex.getErrorCode(), ex.getMessage(), ResSystemType.PUB_FORM_PLUGIN.getType());
        }
    }

    /**
     * 操作 提交
     */
    private void submit(DynamicObject obj) {

        String url = this.getServerUrl(obj);
        ThirdAppApplyDto thirdAppApplyDto = new ThirdAppApplyDto();
        thirdAppApplyDto.setThirdcode(obj.getString("thirdcode"));
        thirdAppApplyDto.setId(obj.getLong("id"));
        thirdAppApplyDto.setTargeturl(obj.getString("targeturl"));
        thirdAppApplyDto.setTargetaccountid(obj.getString("targetaccountid"));
        thirdAppApplyDto.setName(obj.getString("name"));
        thirdAppApplyDto.setPhone(obj.getString("phone"));
        thirdAppApplyDto.setEmail(obj.getString("email"));
        thirdAppApplyDto.setPublickey(obj.getString("publickey"));
        thirdAppApplyDto.setAccesstoken(obj.getString("accesstoken"));
        thirdAppApplyDto.setVersion(obj.getInt("version"));
        thirdAppApplyDto.setInstancenumber(obj.getString("instancenumber"));
        thirdAppApplyDto.setTenantid(obj.getString("tenantid"));
        thirdAppApplyDto.setTenantname(obj.getString("tenantname"));
        thirdAppApplyDto.setAccountid(obj.getString("accountid"));
        thirdAppApplyDto.setAccountname(obj.getString("accountname"));
        thirdAppApplyDto.setSource(obj.getString("source"));
        thirdAppApplyDto.setAppilerusername(obj.getString("appilerusername"));
        // isold is "1" when isThirdAppOldCode returns true for this DTO, and "0" otherwise.
        thirdAppApplyDto.setIsold(ServiceFacetory.getThirdAppApplyService().isThirdAppOldCode(thirdAppApplyDto)?"1":"0");
        // The request is signed for the targetaccountid, and the returned data is read as a Map.
        CustomApiResult<Map> result = OpenApiSecurityUtil.sendSignApiRequest(thirdAppApplyDto, url, Map.class, thirdAppApplyDto.getTargetaccountid());

        // The Data_Invalid and Data_UpdateFail codes, compared ignoring case, are rethrown with
        // the server's own code and message.
        if (result != null && (ApiErrorCode.Data_Invalid.getStatusCode().equalsIgnoreCase(result.getErrorCode())
            || ApiErrorCode.Data_UpdateFail.getStatusCode().equalsIgnoreCase(result.getErrorCode()))) {
            String message = result.getMessage();
            throw new KDBizException(new ErrorCode(result.getErrorCode(), message), result.getErrorCode(), message);
        }

        // Success needs data.status equal to "true" ignoring case. Anything else, including a null
        // result, falls through to the generic failure, which carries the url and the result as
        // JSON.
        if (result != null && result.getData() != null && "true".equalsIgnoreCase((String) result.getData().get("status"))) {
            return;
        }
        throw new KDBizException(String.format(ResManager.loadKDString("提交失败，访问云端地址 %1$s 过程发生异常。原因：%2$s", "ThirdAppApplySubmitOpPlugin_0", ResSystemType.PUB_FORM_PLUGIN.getType()), url, JSON.toJSONString(result)));
    }

    /**
     * For example, targeturl "host" with targetaccountid "123" gives
     * "host/kapi/v2/kdec/kdec_public_resource/thirdapplyserver/createOrUpdate?accountId=123".
     */
    private String getServerUrl(DynamicObject obj) {
        String domainUrl = D.s(obj.get("targeturl"));
        // When D.s yields null for targeturl, the system property public.resource.server is used
        // instead, and if both are null it throws.
        if (domainUrl == null) {
            domainUrl = System.getProperty("public.resource.server");
        }
        if (domainUrl == null) {
            throw new KDBizException(ResManager.loadKDString("请配置云端地址。", "ThirdAppApplySubmitOpPlugin_1", ResSystemType.PUB_FORM_PLUGIN.getType()));
        }
        // 域名以 / 结尾，保障拼接的格式

        domainUrl = domainUrl.endsWith("/") ? domainUrl : domainUrl + "/";
        domainUrl = domainUrl + "kapi/v2/kdec/kdec_public_resource/thirdapplyserver/createOrUpdate";

        // 增加 accountid 参数
        String serverAccountId = D.s(obj.get("targetaccountid"));
        // The accountId query parameter is appended only when targetaccountid gives a non-null
        // value.
        if (serverAccountId != null) {
            domainUrl += "?accountId=" + serverAccountId;
        }
        return domainUrl;
    }

    /**
     * 数据基本校验
     *
     * @param e - 操作校验入参
     */
    private void validate(BeforeOperationArgs e) {
        // Counts the valid extended data entities; none, or more than one, throws with its own
        // message.
        List<ExtendedDataEntity> dataEntities = e.getValidExtDataEntities();
        if (dataEntities == null || dataEntities.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("请至少选择一行进行操作。", "ThirdAppApplySubmitOpPlugin_3", ResSystemType.PUB_FORM_PLUGIN.getType()));
        }
        if (dataEntities.size() > 1) {
            throw new KDBizException(ResManager.loadKDString("不能选择多行。", "ThirdAppApplySubmitOpPlugin_2", ResSystemType.PUB_FORM_PLUGIN.getType()));
        }
    }

}
