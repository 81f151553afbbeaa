/*
 * Declares the checks for a third-party app application: remote code and email validation, remote
 * status lookup, and a local test of the code against a derived old-style code.
 */
package kd.bos.open.res.plugin.service;

import kd.bos.open.res.model.ThirdAppApplyDto;
import kd.bos.open.res.model.ThirdAppApplyValidateResultDto;

public interface ThirdAppApplyService {

	/**
	 * 校验应用编码是否可用
	 */
	public ThirdAppApplyValidateResultDto checkThirdCodeServerValid(ThirdAppApplyDto thirdAppApplyDto);

	public boolean checkEmailServerExits(ThirdAppApplyDto thirdAppApplyDto);
	
	public ThirdAppApplyDto findThirdApplyServerStatus(ThirdAppApplyDto thirdAppApplyDto);
	
	public boolean isThirdAppOldCode(ThirdAppApplyDto thirdAppApplyDto);

}
