/*
 * Checks third-party app applications, mostly by calling endpoints on the target server given in
 * the DTO. The first three methods build an endpoint URL from the DTO's target URL, send the DTO
 * through a signed request bound to the target account id, and unwrap the data or throw
 * KDBizException with the URL and the JSON result. isThirdAppOldCode sends no request.
 */
package kd.bos.open.res.plugin.service.impl;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.isc.util.misc.Hash;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.open.res.model.ThirdAppApplyDto;
import kd.bos.open.res.model.ThirdAppApplyValidateResultDto;
import kd.bos.open.res.plugin.service.ThirdAppApplyService;
import kd.bos.open.res.util.OpenApiSecurityUtil;
import kd.bos.openapi.common.constant.ResSystemType;
import kd.bos.openapi.common.result.CustomApiResult;

public class ThirdAppApplyServiceImpl implements ThirdAppApplyService {
	
	private static Log logger=LogFactory.getLog(ThirdAppApplyServiceImpl.class);

	/**
	 * Adds a slash only when one is missing, so "srv" and "srv/" with "kapi/x" both give
	 * "srv/kapi/x"; a null serverUrl throws NullPointerException.
	 */
	private String getUrl(String serverUrl, String apiUrl) {
		serverUrl = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
		return serverUrl + apiUrl;
	}
	
	@Override
	public ThirdAppApplyValidateResultDto checkThirdCodeServerValid(ThirdAppApplyDto thirdAppApplyDto) {
		String url = getUrl(thirdAppApplyDto.getTargeturl(),
				"kapi/v2/kdec/kdec_public_resource/thirdapplyserver/findThirdCodeExits");
		// The result's status flag is not checked here; only the presence of data decides success.
		CustomApiResult<ThirdAppApplyValidateResultDto> result = OpenApiSecurityUtil.sendSignApiRequest(thirdAppApplyDto, url, ThirdAppApplyValidateResultDto.class,
				thirdAppApplyDto.getTargetaccountid());
		// A null result or null data both raise the same localized error, which embeds the URL and
		// the result serialized as JSON ("null" when the result is null).
		if (result != null && result.getData() != null) {
			return result.getData();
		} else {
			throw new KDBizException(String.format(
					ResManager.loadKDString("提交失败，访问云端地址 %1$s 过程发生异常。原因：%2$s", "ThirdAppApplySubmitOpPlugin_0",
							ResSystemType.PUB_FORM_PLUGIN.getType()),
					url, JSON.toJSONString(result)));
		}
	}

	@Override
	public boolean checkEmailServerExits(ThirdAppApplyDto thirdAppApplyDto) {
		String url = getUrl(thirdAppApplyDto.getTargeturl(),
				"kapi/v2/kdec/kdec_public_resource/thirdapplyserver/checkEmailExits");
		CustomApiResult<ThirdAppApplyValidateResultDto> result = OpenApiSecurityUtil.sendSignApiRequest(thirdAppApplyDto, url, ThirdAppApplyValidateResultDto.class,
				thirdAppApplyDto.getTargetaccountid());
		if (result != null && result.getData() != null) {
			// When data is present but emailResult is false, the server's emailMessage becomes the
			// exception text, so this method returns true or throws and never returns false.
			if (!result.getData().isEmailResult()) {
				throw new KDBizException(result.getData().getEmailMessage());
			}
			return true;
		} else {
			throw new KDBizException(String.format(
					ResManager.loadKDString("提交失败，访问云端地址 %1$s 过程发生异常。原因：%2$s", "ThirdAppApplySubmitOpPlugin_0",
							ResSystemType.PUB_FORM_PLUGIN.getType()),
					url, JSON.toJSONString(result)));
		}
	}

	@Override
	public ThirdAppApplyDto findThirdApplyServerStatus(ThirdAppApplyDto thirdAppApplyDto) {
		String url = getUrl(thirdAppApplyDto.getTargeturl(),
				"kapi/v2/kdec/kdec_public_resource/thirdapplyserver/findApplyInfo");
		CustomApiResult<ThirdAppApplyDto> result = OpenApiSecurityUtil.sendSignApiRequest(thirdAppApplyDto, url, ThirdAppApplyDto.class,
				thirdAppApplyDto.getTargetaccountid());
		// Unlike the two checks above, this lookup also requires the status flag to be true, and
		// it logs the failed result at info level before throwing.
		if (result != null && result.isStatus() && result.getData() != null) {
			return result.getData();
		} else {
			logger.info("result:"+JSON.toJSONString(result));
			throw new KDBizException(String.format(
					ResManager.loadKDString("提交失败，访问云端地址 %1$s 过程发生异常。原因：%2$s", "ThirdAppApplySubmitOpPlugin_0",
							ResSystemType.PUB_FORM_PLUGIN.getType()),
					url, JSON.toJSONString(result)));
		}
	}

	@Override
	public boolean isThirdAppOldCode(ThirdAppApplyDto thirdAppApplyDto) {
		// The hash input is tenant id and account id joined by a comma, so tenant "t1" and account
		// "a1" hash "t1,a1"; a null id becomes the text "null".
		String codeHash = Hash
				.mur2digital32(thirdAppApplyDto.getTenantid() + "," + thirdAppApplyDto.getAccountid());
		String thirdcode = "KDRS_" + codeHash;
		// The comparison ignores case, and a null thirdcode on the DTO yields false.
		return thirdcode.equalsIgnoreCase(thirdAppApplyDto.getThirdcode());
	}

}
