/*
 * Hands out one shared ThirdAppApplyService and one shared ThirdAppApplyClientService, each built
 * lazily on the first getter call and then reused.
 */
package kd.bos.open.res.plugin.service;

import kd.bos.open.res.plugin.service.impl.ThirdAppApplyClientServiceImpl;
import kd.bos.open.res.plugin.service.impl.ThirdAppApplyServiceImpl;
import kd.bos.open.res.service.ThirdAppApplyClientService;

public class ServiceFacetory {

	private static ThirdAppApplyService thirdAppApplyService;
	
	public static ThirdAppApplyService getThirdAppApplyService() {
		// A null field means no call has built the instance yet, so every later call returns that
		// same object.
		if (thirdAppApplyService == null) {
			thirdAppApplyService = new ThirdAppApplyServiceImpl();
		}
		return thirdAppApplyService;
	}

	private static ThirdAppApplyClientService thirdAppApplyClientService;

	public static ThirdAppApplyClientService getThirdAppApplyClientService() {
		if (thirdAppApplyClientService == null) {
			thirdAppApplyClientService = new ThirdAppApplyClientServiceImpl();
		}
		return thirdAppApplyClientService;
	}
	
}
