package kd.bos.open.res.model;

/**
 * 查询当前账号申请信息的入参。
 */
public class ThirdAppApplyInfoDto {
}
