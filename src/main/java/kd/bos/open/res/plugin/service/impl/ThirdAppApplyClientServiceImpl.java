/*
 * Keeps the current account's application-key request record in t_pub_res_app_apply and moves it
 * through a remote approval flow. Records are found, migrated from an older table on the ISCB
 * route, created as drafts, and updated. findThirdAppApplyInfo is the main state machine. It loads
 * the newest local record, or creates and submits one when there is none. Otherwise it asks the
 * server-side service for the current status and copies that status locally through
 * updateAppApplyStatus. The status letters used are A (staged), R (submitting), S (approved), F
 * (audit failed) and D (disabled), and all state lives in the database and the request context.
 */
package kd.bos.open.res.plugin.service.impl;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.encrypt.EncrypterFactory;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.isc.util.misc.Hash;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.open.res.model.ThirdAppApplyDto;
import kd.bos.open.res.model.ThirdAppApplyInfoDto;
import kd.bos.open.res.plugin.service.ServiceFacetory;
import kd.bos.open.res.service.ThirdAppApplyClientService;
import kd.bos.open.res.util.OpenApiSecurityUtil;
import kd.bos.open.res.util.ResourceClientUtil;
import kd.bos.openapi.base.util.ProductLineEnum;
import kd.bos.openapi.base.util.ProductLineUtil;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.constant.ResSystemType;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.util.CollectionUtil;
import kd.bos.openapi.common.util.EncryptUtil;
import kd.bos.openapi.common.util.RandomUtil;
import kd.bos.openapi.common.util.StringUtil;
import kd.bos.service.authorize.model.ApiCommonResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.util.AESUtils;

public class ThirdAppApplyClientServiceImpl implements ThirdAppApplyClientService {

    /**
     * Shared static logger; only findThirdAppApply writes to it, just before it rethrows.
     */
    private static Log logger = LogFactory.getLog(ThirdAppApplyClientServiceImpl.class);


    /**
     * 获取客户端中声明周期状态为审核通过的记录。
     */
    public ThirdAppApplyDto findThirdAppApply(String accountId) {
        // Lazy migration: if there is no approved record in the new table, one old record is
        // copied in and the query runs again. If there is no old record either, null is returned.
        try{
            ThirdAppApplyDto result = this.findNewThirdAppApply(accountId);
            //如果新数据不存在，则从旧的云集成数据中复制后再查询。
            if(result != null) {
                return result;
            }
            this.copyOldDataToThirdAppApply(accountId);
            result = this.findNewThirdAppApply(accountId);
            return result;
        }catch (Exception e){
            String message = "ThirdAppApplyClientService.findThirdAppApply error:"+e.getMessage();
            logger.error(message,e);
            throw new KDBizException(new ErrorCode("",message));
        }
    }

    /**
     * 返回最新审核通过的数据
     */
    private ThirdAppApplyDto findNewThirdAppApply(String accountId)
    {
        // Limits the result to approved ("S") rows.
        return findNewThirdAppApply(accountId,"S");
    }

    /**
     * Returns the row with the highest fversion for the account, or null. A null or empty
     * billStatus drops the status filter. For example, with version 1 in "S" and version 2 in "R",
     * passing "S" gives version 1 and passing null gives version 2.
     */
    private ThirdAppApplyDto findNewThirdAppApply(String accountId,String billStatus)
    {
        String base_sql = "SELECT TOP 1 fid as id,fbillstatus as billstatus,fthirdcode as thirdcode,fbillno as billno,ftenantid as tenantid,faccountid as accountid, fversion as version,fname as name, fphone as phone, femail as email, fpublickey as publickey, faccesstoken as accesstoken, ftargetaccountid as targetaccountid, ftargeturl as targeturl,finstancenumber as instancenumber, fapplier as applier,fappilerusername as appilerusername, ffileserver as fileserver, fsecretkey as secretkey  FROM t_pub_res_app_apply where faccountid=? ";
        // The status condition and its parameter are added under the same test, so placeholders
        // and parameters stay in step.
        if (StringUtil.isNotEmpty(billStatus)) base_sql+=" and fbillstatus=? ";
        String sql = base_sql + " order by fversion desc ";
        // Holds one or two parameters, added in the same order as the ? placeholders in the SQL.
        List<SqlParameter> parameterList = new ArrayList(2);
        parameterList.add(new SqlParameter(":Faccountid", Types.VARCHAR, accountId));
        if (StringUtil.isNotEmpty(billStatus)) parameterList.add(new SqlParameter(":fbillstatus", Types.VARCHAR,  billStatus));
        // The column aliases in the SELECT are the labels read here. Because of TOP 1 the loop
        // sees at most one row, and the callback returns it or null.
        ThirdAppApplyDto result = DB.query(DBRoute.basedata, sql, parameterList.toArray(), rs -> {
            List<ThirdAppApplyDto> resultList = new ArrayList(10);
            while (rs.next()){
                ThirdAppApplyDto thirdAppApplyDto = new ThirdAppApplyDto();
                thirdAppApplyDto.setAccesstoken(rs.getString("accesstoken"));
                thirdAppApplyDto.setPublickey(rs.getString("publickey"));
                thirdAppApplyDto.setId(rs.getLong("id"));
                thirdAppApplyDto.setAccountid(rs.getString("accountid"));
                thirdAppApplyDto.setTenantid(rs.getString("tenantid"));
                thirdAppApplyDto.setBillno(rs.getString("billno"));
                thirdAppApplyDto.setBillstatus(rs.getString("billstatus"));
                thirdAppApplyDto.setName(rs.getString("name"));
                thirdAppApplyDto.setPhone(rs.getString("phone"));
                thirdAppApplyDto.setEmail(rs.getString("email"));
                thirdAppApplyDto.setTargetaccountid(rs.getString("targetaccountid"));
                thirdAppApplyDto.setTargeturl(rs.getString("targeturl"));
                thirdAppApplyDto.setThirdcode(rs.getString("thirdcode"));
                thirdAppApplyDto.setVersion(rs.getInt("version"));
                thirdAppApplyDto.setInstancenumber(rs.getString("instancenumber"));
                thirdAppApplyDto.setApplier(rs.getLong("applier"));
                thirdAppApplyDto.setAppilerusername(rs.getString("appilerusername"));
                thirdAppApplyDto.setFileserver(rs.getString("fileserver"));
                thirdAppApplyDto.setSecretKey(rs.getString("secretkey"));
                resultList.add(thirdAppApplyDto);
            }
            if (resultList.size()>0) {
                return resultList.get(0);
            }
            return null;
        });
        return result;
    }

    /**
     * Copies the most recently modified old record with status B or C from the ISCB route into the
     * new table. It is written as approved, version 1, source "1". With no old record it returns
     * without writing anything.
     */
    private void copyOldDataToThirdAppApply(String accountId)
    {
        // fpublickey_enp is selected twice, so the old encrypted key fills both publickey and
        // accesstoken in the new row.
        String sql = "SELECT TOP 1 fid as id,fstatus as billstatus,fapp_number as thirdcode,ftenantid as tenantid,faccountid as accountid, fapp_name as name, fphone as phone, femail as email, fpublickey_enp as publickey, fpublickey_enp as accesstoken, fserver_accountid as targetaccountid, fserver_url as targeturl, fmodifier as applier,ffileserver as fileserver,fcreator,fcreatetime,fmodifier,fmodifytime  FROM T_ISCR_APP_APPLY where faccountid=? and fstatus in ('B','C') order by fmodifytime desc ";
        SqlParameter[] params = new SqlParameter[]{new SqlParameter(":Faccountid", Types.VARCHAR, accountId)};
        ThirdAppApplyDto result = DB.query(DBRoute.of("ISCB"), sql, params, rs -> {
            List<ThirdAppApplyDto> resultList = new ArrayList(10);
            while (rs.next()){
                ThirdAppApplyDto thirdAppApplyDto = new ThirdAppApplyDto();
                thirdAppApplyDto.setAccesstoken(rs.getString("accesstoken"));
                thirdAppApplyDto.setPublickey(rs.getString("publickey"));
                thirdAppApplyDto.setId(rs.getLong("id"));
                thirdAppApplyDto.setAccountid(rs.getString("accountid"));
                thirdAppApplyDto.setTenantid(rs.getString("tenantid"));
                thirdAppApplyDto.setBillstatus(rs.getString("billstatus"));
                thirdAppApplyDto.setName(rs.getString("name"));
                thirdAppApplyDto.setPhone(rs.getString("phone"));
                thirdAppApplyDto.setEmail(rs.getString("email"));
                thirdAppApplyDto.setTargetaccountid(rs.getString("targetaccountid"));
                thirdAppApplyDto.setTargeturl(rs.getString("targeturl"));
                thirdAppApplyDto.setThirdcode(rs.getString("thirdcode"));
                thirdAppApplyDto.setApplier(rs.getLong("applier"));
                thirdAppApplyDto.setFileserver(rs.getString("fileserver"));
                thirdAppApplyDto.setCreatorid(rs.getLong("fcreator"));
                thirdAppApplyDto.setCreatetime(rs.getTimestamp("fcreatetime"));
                thirdAppApplyDto.setModifierid(rs.getLong("fmodifier"));
                thirdAppApplyDto.setModifytime(rs.getTimestamp("fmodifytime"));
                resultList.add(thirdAppApplyDto);
            }
            if (resultList.size()>0) {
                return resultList.get(0);
            }
            return null;
        });
        // No old data means nothing to migrate, and the caller's second query then also returns
        // null.
        if (result==null) return;
        // The 25 values below are built in the same order as the column list.
        sql = "INSERT INTO t_pub_res_app_apply(fid,fbillstatus,fthirdcode,fbillno,ftenantid,faccountid,fversion,fname,fphone,femail,fpublickey,faccesstoken,ftargetaccountid,ftargeturl,finstancenumber,fapplier,fappilerusername,ffileserver,fsource,fcreatorid,fmodifierid,fmodifytime,fcreatetime,ftenantname,faccountname) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
        params = new SqlParameter[25];
        // A new id is generated, while creator, modifier and both timestamps are carried over from
        // the old row.
        params[0] = new SqlParameter(":fid", Types.BIGINT, DB.genLongId("t_pub_res_app_apply"));
        params[1] = new SqlParameter(":fbillstatus",Types.VARCHAR,"S");
        params[2] = new SqlParameter(":fthirdcode",Types.VARCHAR,result.getThirdcode());
        // Bill number is the third code plus the version, for example code "X" gives billno "X1".
        // This matches the format saveAppApply uses.
        params[3] = new SqlParameter(":fbillno",Types.VARCHAR,result.getThirdcode() + "1");
        params[4] = new SqlParameter(":ftenantid",Types.VARCHAR,result.getTenantid());
        params[5] = new SqlParameter(":faccountid",Types.VARCHAR,result.getAccountid());
        params[6] = new SqlParameter(":fversion",Types.BIGINT,1);
        params[7] = new SqlParameter(":fname",Types.VARCHAR,result.getName());
        params[8] = new SqlParameter(":fphone",Types.VARCHAR,result.getPhone());
        params[9] = new SqlParameter(":femail",Types.VARCHAR,result.getEmail());
        params[10] = new SqlParameter(":fpublickey",Types.VARCHAR,result.getPublickey());
        params[11] = new SqlParameter(":faccesstoken",Types.VARCHAR,result.getAccesstoken());
        params[12] = new SqlParameter(":ftargetaccountid",Types.VARCHAR,result.getTargetaccountid());
        params[13] = new SqlParameter(":ftargeturl",Types.VARCHAR,result.getTargeturl());
        // The instance number is the prodInstCode of the first licensed product, or "" when the
        // license service returns no product info.
        List<Map<String, String>> licenseProductInfos = LicenseServiceHelper.getProductInfos();
        String instanceNumberNew = "";
        if(CollectionUtil.isNotEmpty(licenseProductInfos))
            instanceNumberNew = licenseProductInfos.get(0).get("prodInstCode");
        params[14] = new SqlParameter(":finstancenumber",Types.VARCHAR,instanceNumberNew);
        params[15] = new SqlParameter(":fapplier",Types.BIGINT,result.getApplier());
        // The applier is loaded as a bos_user so that its name in the current language ("name."
        // plus the language name) can be stored.
        DynamicObject user = BusinessDataServiceHelper.loadSingle(result.getApplier(),"bos_user","phone,email,username");
        params[16] = new SqlParameter(":fappilerusername",Types.VARCHAR,user.get("name."+ Lang.get().name()));
        params[17] = new SqlParameter(":ffileserver",Types.VARCHAR,result.getFileserver());
        params[18] = new SqlParameter(":fsource",Types.VARCHAR,"1");
        params[19] = new SqlParameter(":fcreatorid",Types.BIGINT,result.getCreatorid());
        params[20] = new SqlParameter(":fmodifierid",Types.BIGINT,result.getModifierid());
        params[21] = new SqlParameter(":fmodifytime",Types.TIMESTAMP,result.getModifytime());
        params[22] = new SqlParameter(":fcreatetime",Types.TIMESTAMP,result.getCreatetime());
        Account currentCenter = AccountUtils.getAccountById(accountId);
        // Tenant name comes from the current request context, and the account name comes from
        // looking up the accountId argument.
        params[23] = new SqlParameter(":ftenantname",Types.VARCHAR,RequestContext.get().getTenantInfo().getName());
        params[24] = new SqlParameter(":faccountname",Types.VARCHAR,currentCenter.getAccountName());
        DB.execute(DBRoute.basedata,sql,params);
    }

    /**
     * 查询当前账号的申请信息（查询申请表的数据），根据单据状态返回不同的结果。
     */
    public ApiCommonResult<ThirdAppApplyDto> findThirdAppApplyInfo(ThirdAppApplyInfoDto thirdAppApplyInfoDto) {
        // The argument is not read. The record is always looked up for the account in the current
        // request context.
        ApiCommonResult apiCommonResult = null;
        // A null status fetches the newest record of any status, so a pending R version above an
        // older S version is seen as R.
        ThirdAppApplyDto thirdAppApplyDto = this.findNewThirdAppApply(RequestContext.get().getAccountId(),null);

        // No record at all: a staged record is saved, sent to the target URL with a signed
        // request, and moved to R only if the server confirms.
        if(thirdAppApplyDto == null){
            ThirdAppApplyDto appApplyDto = this.saveAppApply(null);
            appApplyDto.setIsold("0");
            CustomApiResult<Map> result = OpenApiSecurityUtil.sendSignApiRequest(appApplyDto,appApplyDto.getTargeturl(),Map.class,appApplyDto.getTargetaccountid());
            boolean submitStatus = false;
            String message = "";
            // Data_Invalid or Data_UpdateFail error codes count as failure with the server's
            // message. A data map whose "status" is "true" counts as success. Anything else fails,
            // using "result is null." when there was no response.
            if(result!=null && ( ApiErrorCode.Data_Invalid.getStatusCode().equalsIgnoreCase(result.getErrorCode()) || ApiErrorCode.Data_UpdateFail.getStatusCode().equalsIgnoreCase(result.getErrorCode()))){
                message = result.getMessage();
                submitStatus = false;
            } else if(result!=null && result.getData()!=null && "true".equalsIgnoreCase((String)result.getData().get("status"))){
                submitStatus = true;
            } else {
                message = result==null ? "result is null." : result.getMessage();
            }

            // A success result (APPLY01) is built first and turned into a failure (APPLY03 with
            // the reason) when submission did not succeed. On failure the saved record stays in
            // status A.
            apiCommonResult = ApiCommonResult.getSuccessResult("APPLY01", ResManager.loadKDString("账号申请提交成功，请等待云端审核后再次查询。","ThirdAppApplyClientServiceImpl_1", ResSystemType.PUB_FORM_PLUGIN.getType()));
            if(!submitStatus) {
                apiCommonResult.setStatus(false);
                apiCommonResult.setErrorCode("APPLY03");
                apiCommonResult.setMessage(String.format(ResManager.loadKDString("账号申请提交失败，原因：%1$s。","ThirdAppApplyClientServiceImpl_0",ResSystemType.PUB_FORM_PLUGIN.getType()),message));
            } else {
                // Only a confirmed submission moves the local record to R, so the next call takes
                // the polling branch.
                appApplyDto.setBillstatus("R");
                this.updateAppApplyStatus(appApplyDto);
            }
            return apiCommonResult;
        } else if("S".equals(thirdAppApplyDto.getBillstatus())) {
            if(StringUtil.isEmpty(thirdAppApplyDto.getSecretKey())){
                ThirdAppApplyDto result = ServiceFacetory.getThirdAppApplyService().findThirdApplyServerStatus(thirdAppApplyDto);
                this.updateAppApplyStatus(result);
                // The key is copied into the local DTO so that the returned data carries it
                // without another query.
                thirdAppApplyDto.setSecretKey(result.getSecretKey());
            }
            apiCommonResult = ApiCommonResult.getSuccessResult("0","");
            // Each record returned as data first goes through ResourceClientUtil.updateKey.
            ResourceClientUtil.updateKey(thirdAppApplyDto);
            apiCommonResult.setData(thirdAppApplyDto);
        } else if("R".equals(thirdAppApplyDto.getBillstatus())) {
            //提交中，向服务端查询审核状态。
            ThirdAppApplyDto result = ServiceFacetory.getThirdAppApplyService().findThirdApplyServerStatus(thirdAppApplyDto);
            // Server reports approved: the local bill number is set on the server result so the
            // update matches the local row by fbillno. The row is then re-read so the returned
            // data reflects the stored state.
            if("S".equals(result.getBillstatus())){
                //审核通过。
                result.setBillno(thirdAppApplyDto.getBillno());
                this.updateAppApplyStatus(result);
                apiCommonResult = ApiCommonResult.getSuccessResult("0","");
                ThirdAppApplyDto theNewApply = this.findNewThirdAppApply(RequestContext.get().getAccountId(),"S");
                ResourceClientUtil.updateKey(theNewApply);
                apiCommonResult.setData(theNewApply);
            } else if("R".equals(result.getBillstatus())){
                //提交中，如果存在已存在审核通过的数据，返回给调用端。
                ThirdAppApplyDto theNewApply = this.findNewThirdAppApply(RequestContext.get().getAccountId(),"S");
                // Still pending on the server: an older approved version, if any, is returned.
                // Otherwise the caller gets APPLY02 and should poll again later.
                if(theNewApply != null) {
                    apiCommonResult = ApiCommonResult.getSuccessResult("0", "");
                    ResourceClientUtil.updateKey(theNewApply);
                    apiCommonResult.setData(theNewApply);
                } else {
                    //提示审核中。
                    apiCommonResult = ApiCommonResult.getFailResult("APPLY02", ResManager.loadKDString("账号申请审核中，请等待一段时间后再次查询。","ThirdAppApplyClientServiceImpl_2", ResSystemType.PUB_FORM_PLUGIN.getType()));
                }
            } else if("F".equals(result.getBillstatus())){
                //审核失败，如果存在审核通过的数据，返回给调用端。
                thirdAppApplyDto = this.findNewThirdAppApply(RequestContext.get().getAccountId(), "S");
                // Audit failed on the server: an earlier approved version still wins. Only when
                // none exists is the local row marked F and APPLY04 returned.
                if (thirdAppApplyDto != null){
                    ResourceClientUtil.updateKey(thirdAppApplyDto);
                    apiCommonResult = ApiCommonResult.getSuccessResult("0","");
                    apiCommonResult.setData(thirdAppApplyDto);
                } else {
                    //审核失败，同步本地状态。
                    this.updateAppApplyStatus(result);
                    apiCommonResult = ApiCommonResult.getFailResult("APPLY04", ResManager.loadKDString("账号申请审核失败，请前往【集成服务云-资源中心-应用密钥申请】页面重新申请。","ThirdAppApplyClientServiceImpl_3", ResSystemType.PUB_FORM_PLUGIN.getType()));
                }
            } else if("D".equals(result.getBillstatus())){
                //失效，禁用状态，提示禁用。
                apiCommonResult = ApiCommonResult.getFailResult("APPLY03", ResManager.loadKDString("账号申请提交失败，原因：服务端状态禁用。","ThirdAppApplyClientServiceImpl_10", ResSystemType.PUB_FORM_PLUGIN.getType()));
                // Disabled on the server: the local row takes status D, so later calls take the
                // local D branch.
                this.updateAppApplyStatus(result);
            } else if("A".equals(result.getBillstatus())){
                //暂存状态。
                apiCommonResult = ApiCommonResult.getFailResult("APPLY03", ResManager.loadKDString("账号申请提交失败，原因：服务端状态暂存。","ThirdAppApplyClientServiceImpl_9", ResSystemType.PUB_FORM_PLUGIN.getType()));
                // Staged on the server: the local row goes back to A, which later calls report
                // through the final else branch.
                this.updateAppApplyStatus(result);
            }
        } else if("F".equals(thirdAppApplyDto.getBillstatus())){
            // A locally failed record still yields data if any approved version exists for the
            // account.
            thirdAppApplyDto = this.findNewThirdAppApply(RequestContext.get().getAccountId(), "S");
            if (thirdAppApplyDto != null){
                ResourceClientUtil.updateKey(thirdAppApplyDto);
                apiCommonResult = ApiCommonResult.getSuccessResult("0","");
                apiCommonResult.setData(thirdAppApplyDto);
            } else {
                apiCommonResult = ApiCommonResult.getFailResult("APPLY04", ResManager.loadKDString("账号申请审核失败，请前往【集成服务云-资源中心-应用密钥申请】页面重新申请。","ThirdAppApplyClientServiceImpl_3", ResSystemType.PUB_FORM_PLUGIN.getType()));
            }
        } else if("D".equals(thirdAppApplyDto.getBillstatus())) {
            // Local D and any status other than S, R, F and D both return APPLY03 and differ only
            // in the reason text.
            apiCommonResult = ApiCommonResult.getFailResult("APPLY03", ResManager.loadKDString("账号申请提交失败，原因：状态禁用。","ThirdAppApplyClientServiceImpl_7", ResSystemType.PUB_FORM_PLUGIN.getType()));
        } else {
            apiCommonResult = ApiCommonResult.getFailResult("APPLY03", ResManager.loadKDString("账号申请提交失败，原因：状态暂存。","ThirdAppApplyClientServiceImpl_8", ResSystemType.PUB_FORM_PLUGIN.getType()));
        }
        return apiCommonResult;
    }

    /**
     * 更新单据数据的状态。
     */
    private void updateAppApplyStatus(ThirdAppApplyDto thirdAppApplyDto) {
        // Both statements match rows by fbillno, so every row sharing that bill number is updated.
        String sql_update_status = "UPDATE  t_pub_res_app_apply SET fbillstatus=?,fmodifierid=?,fmodifytime=? WHERE fbillno=? ";
        String sql_update_secretKey_status = "UPDATE  t_pub_res_app_apply SET fbillstatus=?,fsecretkey=?,fmodifierid=?,fmodifytime=?,ffileserver=? WHERE fbillno=? ";
        List<SqlParameter> parameterList = new ArrayList(10);
        String sql = sql_update_status;
        Timestamp now = new Timestamp(new Date().getTime());
        // A non-empty secret key selects the wider statement, which also stores the key and file
        // server. Otherwise only status, modifier and time change, and an existing secret key is
        // left unchanged.
        if (StringUtil.isNotEmpty(thirdAppApplyDto.getSecretKey())){
            sql = sql_update_secretKey_status;
            parameterList.add(new SqlParameter(":fbillstatus", Types.VARCHAR, thirdAppApplyDto.getBillstatus()));
            parameterList.add(new SqlParameter(":fsecretkey", Types.VARCHAR, thirdAppApplyDto.getSecretKey()));
            // The modifier id is written as 0 rather than the current user.
            parameterList.add(new SqlParameter(":fmodifierid", Types.BIGINT, 0L ));
            parameterList.add(new SqlParameter(":fmodifytime", Types.TIMESTAMP, now));
            parameterList.add(new SqlParameter(":ffileserver", Types.VARCHAR, thirdAppApplyDto.getFileserver()));
            // The bill number is added last because it fills the WHERE placeholder in both
            // statements.
            parameterList.add(new SqlParameter(":fbillno", Types.VARCHAR, thirdAppApplyDto.getBillno()));
        } else {
            parameterList.add(new SqlParameter(":fbillstatus", Types.VARCHAR, thirdAppApplyDto.getBillstatus()));
            parameterList.add(new SqlParameter(":fmodifierid", Types.BIGINT,  0L));
            parameterList.add(new SqlParameter(":fmodifytime", Types.TIMESTAMP, now));
            parameterList.add(new SqlParameter(":fbillno", Types.VARCHAR, thirdAppApplyDto.getBillno()));
        }
        DB.execute(DBRoute.basedata, sql, parameterList.toArray());
    }
    /**
     * 按环境类型（默认 PRD）生成并保存新的应用申请记录，状态为暂存。
     */
    private ThirdAppApplyDto saveAppApply(String parEnvType){
        // Builds the DTO and inserts a matching row with status A. Any failure, including an
        // unknown environment type or a false return from DB.execute, comes out as an
        // OpenApiException with HTTP_INTERNAL_ERROR.
        ThirdAppApplyDto thirdAppApplyDto = new ThirdAppApplyDto();
        try{
            // A null or empty type means "PRD". Each of the four known types picks a base URL and
            // a target account id.
            String envType = StringUtil.isEmpty(parEnvType) ? "PRD" : parEnvType;
            String domainUrl = "";
            long currentUserId = RequestContext.get().getCurrUserId();
            DynamicObject user = BusinessDataServiceHelper.loadSingle(currentUserId,"bos_user","phone,email,username");
            String targetAccountId = "";
            switch (envType){
                case "PRD":
                    domainUrl = "https://resource.vendor.example/";
                    targetAccountId = "<PRD_TARGET_ACCOUNT_ID>";
                    break;
                case "SDX":
                    domainUrl = "https://resource.vendor.example/";
                    targetAccountId = "<SDX_TARGET_ACCOUNT_ID>";
                    break;
                case "TE":
                    domainUrl = "https://devtest.vendor.example:2024/resource_cloud/";
                    targetAccountId = "<TE_TARGET_ACCOUNT_ID>";
                    break;
                case "DEV":
                    domainUrl = "http://203.0.113.6/ierp/";
                    targetAccountId = "<DEV_TARGET_ACCOUNT_ID>";
                    break;
                default:
                    // This Data_Invalid error is caught by the outer catch and rethrown as
                    // HTTP_INTERNAL_ERROR with this message appended.
                    throw new OpenApiException(ApiErrorCode.Data_Invalid, "invalid envType, envType is only PRD, SDX, TE, DEV.");
            }
            // The public.resource.server system property, when set, replaces the base URL for
            // every environment type.
            domainUrl = System.getProperty("public.resource.server", domainUrl);
            // Ensures exactly one trailing slash before the API path is appended, for example a
            // base without "/" gets one added.
            domainUrl = domainUrl.endsWith("/") ? domainUrl : domainUrl+"/";
            String targetUrl = domainUrl +"kapi/v2/kdec/kdec_public_resource/thirdapplyserver/createOrUpdate";
            thirdAppApplyDto.setTargeturl(targetUrl);
            thirdAppApplyDto.setTargetaccountid(targetAccountId);
            thirdAppApplyDto.setBillstatus("A");
            int version = 1;
            //由租户、账号和版本的哈希值加随机串生成第三方编码。
            String codeHash = Hash.mur2digital32(RequestContext.get().getTenantId() + ',' +RequestContext.get().getAccountId() + ',' + version);
            String thirdCode = "KDRS_" + codeHash + RandomUtil.getRandomString(2);
            // For example, third code "KDRS_" plus hash plus two random characters, with version
            // 1, gives that code followed by "1".
            String billno = thirdCode + version ;
            String randomString = RandomUtil.getRandomString(3);
            // The email is built from the bill number plus three random characters and a fixed
            // suffix.
            String email = billno + randomString + "@test.vendor.example";
            thirdAppApplyDto.setThirdcode(thirdCode);
            String name = String.format(ResManager.loadKDString("云资源_%s","ThirdAppApplyFormPlugin_21",ResSystemType.PUB_FORM_PLUGIN.getType()),thirdCode);
            thirdAppApplyDto.setName(name);
            thirdAppApplyDto.setEmail(email);
            thirdAppApplyDto.setPhone(user.getString("phone"));

            // A freshly generated base64 AES key and a generated password code are each encoded
            // through the platform encrypter before storage.
            thirdAppApplyDto.setPublickey(EncrypterFactory.getEncrypter().encode(AESUtils.getBase64EncodeKey()));
            thirdAppApplyDto.setAccesstoken(EncrypterFactory.getEncrypter().encode(EncryptUtil.generatePwCode()));
            thirdAppApplyDto.setAppilerusername(user.getString("name." + Lang.get().name()));
            thirdAppApplyDto.setVersion(1);
            thirdAppApplyDto.setBillno(billno);
            List<Map<String, String>> licenseProductInfos = LicenseServiceHelper.getProductInfos();
            String instanceNumber = "";
            // Same instance number rule as in the migration: the first licensed product's
            // prodInstCode, or "".
            if(CollectionUtil.isNotEmpty(licenseProductInfos))
                instanceNumber = licenseProductInfos.get(0).get("prodInstCode");
            thirdAppApplyDto.setInstancenumber(instanceNumber);
            // Tenant id, account id and account name come from the account of the current request,
            // and the tenant name comes from the request context.
            Account account = AccountUtils.getAccountById(RequestContext.get().getAccountId());
            thirdAppApplyDto.setTenantid(account.getTenantId());
            thirdAppApplyDto.setTenantname(RequestContext.get().getTenantInfo().getName());
            thirdAppApplyDto.setAccountid(account.getAccountId());
            thirdAppApplyDto.setAccountname(account.getAccountName());
            // Source is taken from the product line the platform reports.
            thirdAppApplyDto.setSource(ProductLineEnum.getProductLineByCode(ProductLineUtil.getProductLine()).getSource());
            String sql = "INSERT INTO t_pub_res_app_apply(fid,fbillstatus,fthirdcode,fbillno,ftenantid,faccountid,fversion,fname,fphone,femail,fpublickey,faccesstoken,ftargetaccountid,ftargeturl,finstancenumber,fapplier,fappilerusername,ffileserver,fsource,fcreatorid,fmodifierid,fmodifytime,fcreatetime,ftenantname,faccountname) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
            Timestamp now = new Timestamp(new Date().getTime());
            SqlParameter[] params = new SqlParameter[25];
            // The generated id is also put on the DTO, so the caller can refer to the inserted
            // row.
            Long id = DB.genLongId("t_pub_res_app_apply");
            thirdAppApplyDto.setId(id);
            params[0] = new SqlParameter(":fid", Types.BIGINT, id);
            params[1] = new SqlParameter(":fbillstatus",Types.VARCHAR,thirdAppApplyDto.getBillstatus());
            params[2] = new SqlParameter(":fthirdcode",Types.VARCHAR,thirdAppApplyDto.getThirdcode());
            params[3] = new SqlParameter(":fbillno",Types.VARCHAR,thirdAppApplyDto.getBillno());
            params[4] = new SqlParameter(":ftenantid",Types.VARCHAR,thirdAppApplyDto.getTenantid());
            params[5] = new SqlParameter(":faccountid",Types.VARCHAR,thirdAppApplyDto.getAccountid());
            params[6] = new SqlParameter(":fversion",Types.BIGINT,thirdAppApplyDto.getVersion());
            params[7] = new SqlParameter(":fname",Types.VARCHAR,thirdAppApplyDto.getName());
            params[8] = new SqlParameter(":fphone",Types.VARCHAR," ");
            params[9] = new SqlParameter(":femail",Types.VARCHAR,thirdAppApplyDto.getEmail());
            params[10] = new SqlParameter(":fpublickey",Types.VARCHAR,thirdAppApplyDto.getPublickey());
            params[11] = new SqlParameter(":faccesstoken",Types.VARCHAR,thirdAppApplyDto.getAccesstoken());
            params[12] = new SqlParameter(":ftargetaccountid",Types.VARCHAR,thirdAppApplyDto.getTargetaccountid());
            params[13] = new SqlParameter(":ftargeturl",Types.VARCHAR,domainUrl);
            params[14] = new SqlParameter(":finstancenumber",Types.VARCHAR,thirdAppApplyDto.getInstancenumber());
            params[15] = new SqlParameter(":fapplier",Types.BIGINT,currentUserId);
            params[16] = new SqlParameter(":fappilerusername",Types.VARCHAR,thirdAppApplyDto.getThirdcode());
            params[17] = new SqlParameter(":ffileserver",Types.VARCHAR," ");
            params[18] = new SqlParameter(":fsource",Types.VARCHAR,thirdAppApplyDto.getSource());
            params[19] = new SqlParameter(":fcreatorid",Types.BIGINT,currentUserId);
            params[20] = new SqlParameter(":fmodifierid",Types.BIGINT,currentUserId);
            params[21] = new SqlParameter(":fmodifytime",Types.TIMESTAMP,now);
            params[22] = new SqlParameter(":fcreatetime",Types.TIMESTAMP,now);
            params[23] = new SqlParameter(":ftenantname",Types.VARCHAR,thirdAppApplyDto.getTenantname());
            params[24] = new SqlParameter(":faccountname",Types.VARCHAR,thirdAppApplyDto.getAccountname());
            // A false result from the insert is turned into an exception here, which the catch
            // below wraps again.
            boolean result = DB.execute(DBRoute.basedata, sql, params);
            if (!result){
                throw new OpenApiException(ApiErrorCode.HTTP_INTERNAL_ERROR, "saveAppApply error.");
            }
        } catch (Exception ex){
            throw new OpenApiException(ApiErrorCode.HTTP_INTERNAL_ERROR, "saveAppApply error:" + ex.getMessage(), ex);
        }
        return thirdAppApplyDto;
    }

    /**
     * Public entry for creating a staged record for a given environment type. The created DTO is
     * discarded, and an unknown type ends in an OpenApiException.
     */
    public void createThirdAppApplyByEnvType(String envType){
        this.saveAppApply(envType);
    }
}
