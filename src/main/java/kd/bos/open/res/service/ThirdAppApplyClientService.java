/*
 * Client side of application bills: find one account's bill, report the current account's
 * application state and create a draft bill for an environment type.
 */
package kd.bos.open.res.service;

import kd.bos.open.res.model.ThirdAppApplyDto;
import kd.bos.open.res.model.ThirdAppApplyInfoDto;
import kd.bos.service.authorize.model.ApiCommonResult;

public interface ThirdAppApplyClientService {

	public ThirdAppApplyDto findThirdAppApply(String accountId);

	public ApiCommonResult<ThirdAppApplyDto> findThirdAppApplyInfo(ThirdAppApplyInfoDto thirdAppApplyInfoDto);

	public void createThirdAppApplyByEnvType(String envType);

}
